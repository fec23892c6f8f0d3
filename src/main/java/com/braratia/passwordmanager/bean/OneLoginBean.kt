/*
 * Wraps an integer code, a nested OneLoginData token holder and a message.
 */
package com.braratia.passwordmanager.bean

data class OneLoginBean(
    val code: Int,
    val data: OneLoginData,
    val msg: String
)
