/*
 * Hashes a string to the lowercase hex of its MD5 digest and keeps no state between calls.
 */
package com.obrador.wanvetools.utils

import java.security.MessageDigest
import kotlin.jvm.JvmStatic

object Md5Util {
    /**
     * MD5 digest of the string's UTF-8 bytes, as 32 lowercase hex digits.
     */
    @JvmStatic
    fun encoder(content: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
        // Each byte takes two digits: 10 gives "0a", and a negative byte such as -1 gives "ff".
        return digest.joinToString("") { "%02x".format(it) }
    }
}
