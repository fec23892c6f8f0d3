/*
 * Immutable holder of eight String fields; the property `package` needs backticks because package
 * is a Kotlin keyword.
 */
package com.braratia.passwordmanager.bean

data class WxPayPre(
    val appid: String,
    val noncestr: String,
    val order_no: String,
    val `package`: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String
)
