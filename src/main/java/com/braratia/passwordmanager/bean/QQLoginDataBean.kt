/*
 * Holds fourteen non-null login values as a data class, so two instances are equal only when every
 * field matches.
 */
package com.braratia.passwordmanager.bean

data class QQLoginDataBean(
    val expiresIn: Int,
    val expiresTime: Long,
    val gender: String,
    val icon: String,
    val iconQzone: String,
    val nickname: String,
    val pay_token: String,
    val pf: String,
    val pfkey: String,
    val secret: String,
    val secretType: String,
    val token: String,
    val unionid: String,
    val userID: String
)
