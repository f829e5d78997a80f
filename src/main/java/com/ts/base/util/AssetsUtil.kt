package com.ts.base.util

import android.content.Context

object AssetsUtil {

    /**
     * The asset's text as UTF-8, or null when it cannot be read.
     */
    fun getContentByPath(context: Context, path: String): String? {
        return try {
            IOUtil.inputStream2String(context.assets.open(path), "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
