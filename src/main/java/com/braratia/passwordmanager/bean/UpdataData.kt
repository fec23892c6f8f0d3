/*
 * Immutable holder of two Boolean flags, auto and status, plus the down_url string.
 */
package com.braratia.passwordmanager.bean

data class UpdataData(
    val auto: Boolean,
    val down_url: String,
    val status: Boolean
)
