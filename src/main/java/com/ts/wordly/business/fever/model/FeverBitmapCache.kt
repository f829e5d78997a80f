/*
 * Keeps blank ARGB_8888 bitmaps in a process-wide LRU cache. Entries are keyed by size plus a
 * number the caller chooses, and the total is limited to a sixth of the maximum heap.
 */
package com.ts.wordly.business.fever.model

import android.graphics.Bitmap

import androidx.collection.LruCache

object FeverBitmapCache {
    /**
     * The budget and sizeOf both count kilobytes, so an entry weighs its byte count divided by
     * 1024.
     */
    private val memoryCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(
        (Runtime.getRuntime().maxMemory() / 1024).toInt() / 6
    ) {
        override fun sizeOf(key: String, bitmap: Bitmap): Int {
            return bitmap.byteCount / 1024
        }
    }

    /**
     * Calls with the same width, height and key share one bitmap instance until it is evicted.
     */
    fun getBitmap(width: Int, height: Int, key: Int): Bitmap {
        val cacheKey = "${width}_${height}_$key"
        var bitmap: Bitmap? = memoryCache.get(cacheKey)
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            memoryCache.put(cacheKey, bitmap)
        }
        return bitmap!!
    }

    fun clearCache() {
        memoryCache.evictAll()
    }
}
