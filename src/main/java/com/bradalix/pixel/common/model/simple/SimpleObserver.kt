/*
 * Gives every RxJava Observer callback an empty open body, so subclasses override only what they
 * need, and errors are dropped unless onError is overridden.
 */
package com.bradalix.pixel.common.model.simple

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

open class SimpleObserver<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {

    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

}
