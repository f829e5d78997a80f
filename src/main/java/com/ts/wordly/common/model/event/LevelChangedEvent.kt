/*
 * Holds a mutable isDaily flag and an Int level together.
 */
package com.ts.wordly.common.model.event

class LevelChangedEvent(var isDaily: Boolean, var level: Int)
