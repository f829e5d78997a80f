/*
 * Stores the given list by reference; later changes remain visible.
 */
package com.ts.wordly.common.model.event

class FeverRemoveKeycodeEvent(var keycodeList: ArrayList<String>)
