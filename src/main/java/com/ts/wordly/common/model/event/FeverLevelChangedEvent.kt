/*
 * Holds a single mutable Int level, set at construction.
 */
package com.ts.wordly.common.model.event

class FeverLevelChangedEvent(var level: Int)
