/*
 * Holds a mutable reference to the FeverTextView it was given.
 */
package com.ts.wordly.common.model.event

import com.ts.wordly.business.fever.widget.FeverTextView

class FeverKeyboardClickEvent(var textView: FeverTextView)
