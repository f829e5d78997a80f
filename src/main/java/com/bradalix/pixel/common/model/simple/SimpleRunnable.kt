/*
 * Offers one open run hook with an untyped parameter that does nothing unless overridden.
 */
package com.bradalix.pixel.common.model.simple

open class SimpleRunnable {

    open fun run(param: Any) {

    }
}
