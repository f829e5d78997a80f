/*
 * Holds a single mutable Long monthDate, set at construction.
 */
package com.ts.wordly.common.model.event

class TrophyMonthClickEvent(var monthDate: Long)
