package com.ts.base.util

import android.os.Handler
import android.os.Looper

object MainHandlerUtil {
    /**
     * Runnables posted through this handler always run on the main thread, whatever thread calls
     * post.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun post(runnable : Runnable?)
    {
        // A null runnable throws NullPointerException here.
        handler.post(runnable!!)
    }

    // A zero delay on the main thread runs the runnable at once; from any other thread it is posted
    fun postDelayed(runnable: Runnable, delay : Long)
    {
        if(delay == 0L && Looper.myLooper() == Looper.getMainLooper())
            runnable.run()
        else
            handler.postDelayed(runnable, delay)
    }

    fun cancel(runnable: Runnable?) {
        handler.removeCallbacks(runnable!!)
    }
}
