package com.braratia.passwordmanager.utils

import java.security.MessageDigest

object MD5Utils {

    // lower-case hex of the MD5 of the UTF-8 text: 32 characters
    @JvmStatic
    fun MD5Encoder(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    // the muid sent at login: the MD5 of the device id, empty when there is none
    @JvmStatic
    fun ImeiMd5(imei: String): String = if (imei.isEmpty()) "" else MD5Encoder(imei)
}
