/*
 * Checks Hashing.md5 against known MD5 digests of the empty string and "abc", as 32 lowercase hex
 * characters.
 */
package com.evsavex.mla.util

import org.junit.Assert.assertEquals
import org.junit.Test

class HashingTest {

    @Test
    fun md5IsTheLowercaseHexDigestWithLeadingZerosKept() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Hashing.md5(""))
        // Its second byte is 0x01.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hashing.md5("abc"))
    }
}
