/*
 * Envelope of an integer code, a msg string and an islogindata payload.
 */
package com.braratia.passwordmanager.bean

data class IsLoginBean(
    val code: Int,
    val data: islogindata,
    val msg: String
)
