/*
 * Holds a single immutable Int step, set at construction.
 */
package com.ts.wordly.common.model.event

class GuideFinishEvent(val step: Int)
