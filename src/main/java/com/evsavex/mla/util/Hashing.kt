/*
 * Turns a string into the lowercase hex text of its MD5 digest, two characters per byte.
 */
package com.evsavex.mla.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class Hashing {

    companion object {
        fun md5(s: String): String {
            val md: MessageDigest
            try {
                md = MessageDigest.getInstance("MD5")
                val digest = md.digest(s.toByteArray())
                val md5 = StringBuilder()
                for (aDigest in digest) {
                    // Masking with 0xFF drops sign extension, so byte -1 becomes "ff" and byte 10
                    // becomes "a", which the loop below pads to "0a".
                    var h = Integer.toHexString(0xFF and aDigest.toInt())
                    while (h.length < 2)
                        h = "0" + h
                    md5.append(h)
                }
                return md5.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            return ""
        }
    }

}
