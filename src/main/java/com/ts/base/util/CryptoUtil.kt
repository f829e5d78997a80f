package com.ts.base.util

import java.security.MessageDigest

object CryptoUtil {

    /**
     * Lowercase hex MD5 of the UTF-8 text, 32 characters.
     */
    fun getMD5Text(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
