/*
 * Pairs an integer code with a message, and both must be supplied.
 */
package com.braratia.passwordmanager.bean

data class ResponseBean(
    val code: Int,
    val msg: String
)
