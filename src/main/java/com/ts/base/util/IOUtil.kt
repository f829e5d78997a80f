package com.ts.base.util

import android.database.Cursor
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset

object IOUtil {

    /**
     * Copies everything, then closes both streams, so callers may hand in fresh streams.
     */
    @JvmStatic
    fun inputStream2OutputStream(input: InputStream, output: OutputStream) {
        try {
            input.copyTo(output)
            output.flush()
        } finally {
            close(input)
            close(output)
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    fun inputStream2String(input: InputStream, charset: String): String {
        return input.use { String(it.readBytes(), Charset.forName(charset)) }
    }

    /**
     * Writes the text as UTF-8 and closes the stream.
     */
    fun stringToOutputStream(text: String, output: OutputStream) {
        output.use { it.write(text.toByteArray(Charsets.UTF_8)) }
    }

    fun closeCursor(cursor: Cursor?) {
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
