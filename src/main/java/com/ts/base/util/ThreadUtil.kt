/*
 * Runs a task on the RxJava io scheduler, then a completion callback on the Android main thread.
 * The work runs inside map so that it executes on the io thread. The emitted empty string only
 * carries the finished signal across threads.
 */
package com.ts.base.util

import com.bradalix.pixel.common.model.simple.SimpleObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object ThreadUtil {
    @JvmOverloads
    fun doBackgroundThread(doingCallback: Runnable, finishCallback : Runnable? = null) {
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map {
                doingCallback.run()
                return@map ""
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<String>() {
                override fun onNext(result: String) {
                    finishCallback?.run()
                }

                // If doingCallback throws, the error arrives here and is dropped, so
                // finishCallback never runs.
                override fun onError(e: Throwable) {
                }
            })
    }
}
