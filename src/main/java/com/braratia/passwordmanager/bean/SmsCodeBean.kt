/*
 * Pairs an integer code with a message string as one immutable value.
 */
package com.braratia.passwordmanager.bean

data class SmsCodeBean (
    val code: Int,
    val msg: String
)
