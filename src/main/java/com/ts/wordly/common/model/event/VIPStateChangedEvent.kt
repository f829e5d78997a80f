/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.ts.wordly.common.model.event

class VIPStateChangedEvent
