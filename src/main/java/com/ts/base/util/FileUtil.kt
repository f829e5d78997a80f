package com.ts.base.util

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtil {

    /**
     * The object saved as JSON in that file of filesDir, or a new one when the file is missing or
     * unreadable.
     */
    fun <T> createFromLocalFile(context: Context, fileName: String, clazz: Class<T>): T {
        val file = File(context.filesDir, fileName)
        if (file.isFile) {
            try {
                val result: T? = GsonUtil.fromJson(IOUtil.inputStream2String(FileInputStream(file), "UTF-8"), clazz)
                if (result != null) {
                    return result
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return clazz.newInstance()
    }

    fun saveToLocalFile(context: Context, fileName: String, text: String) {
        try {
            IOUtil.stringToOutputStream(text, FileOutputStream(File(context.filesDir, fileName)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
