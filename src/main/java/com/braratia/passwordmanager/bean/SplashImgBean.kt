/*
 * Pairs a code and a message with a data payload of type img.
 */
package com.braratia.passwordmanager.bean

data class SplashImgBean (
    val code: Int,
    val data: img,
    val msg: String
)
