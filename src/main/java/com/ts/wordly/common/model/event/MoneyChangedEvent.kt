/*
 * Holds a mutable Int offset, which defaults to 0 when omitted.
 */
package com.ts.wordly.common.model.event

class MoneyChangedEvent(var offset: Int = 0)
