/*
 * Holds a single mutable String keycode, set at construction.
 */
package com.ts.wordly.common.model.event

class KeyboardClickEvent(var keycode: String)
