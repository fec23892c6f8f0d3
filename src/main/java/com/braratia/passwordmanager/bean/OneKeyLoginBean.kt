/*
 * Holds a single token string as an immutable data-class value.
 */
package com.braratia.passwordmanager.bean

data class OneKeyLoginBean(
    val token: String
)
