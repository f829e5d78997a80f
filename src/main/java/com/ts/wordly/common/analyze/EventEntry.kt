package com.ts.wordly.common.analyze

import android.os.Bundle

/**
 * Pairs an event name with its Bundle of parameters; both properties are mutable.
 */
class EventEntry(var eventName: String, var params: Bundle)
