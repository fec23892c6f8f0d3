/*
 * Carries an integer code, a message and a single string payload.
 */
package com.braratia.passwordmanager.bean

data class RxDateBean(
    val code: Int,
    val data: String,
    val msg: String
)
