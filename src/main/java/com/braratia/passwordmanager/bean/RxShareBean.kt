/*
 * Wraps one URL string in an immutable value with field-based equality.
 */
package com.braratia.passwordmanager.bean

data class RxShareBean (
    val url: String
)
