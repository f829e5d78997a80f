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

    // A zero delay runs the runnable at once on the calling thread
    fun postDelayed(runnable: Runnable, delay : Long)
    {
        if(delay == 0L)
            runnable.run()
        else
            handler.postDelayed(runnable, delay)
    }

    fun cancel(runnable: Runnable?) {
        handler.removeCallbacks(runnable!!)
    }
}
