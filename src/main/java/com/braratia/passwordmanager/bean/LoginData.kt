/*
 * Pairs an is_lock boolean with a token string, compared by value.
 */
package com.braratia.passwordmanager.bean

data class LoginData(
    val is_lock: Boolean,
    val token: String
)
