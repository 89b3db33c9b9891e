package com.solrarix.mall.liquor

import java.security.MessageDigest

object MD5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    fun string2MD5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { String.format("%02x", it) }
}
