/*
 * Holds a single mutable Int, num, set at construction.
 */
package com.ts.wordly.common.model.event

class FeverAnimationFinishEvent(var num: Int)
