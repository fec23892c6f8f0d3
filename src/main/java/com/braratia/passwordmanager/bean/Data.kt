/*
 * Wraps a single tp_key string; data class gives value equality.
 */
package com.braratia.passwordmanager.bean

data class Data(
    val tp_key: String
)
