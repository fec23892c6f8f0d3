/*
 * Envelope of an integer code, a msg string and a LoginData payload.
 */
package com.braratia.passwordmanager.bean

data class LoginBean(
    val code: Int,
    val data: LoginData,
    val msg: String
)
