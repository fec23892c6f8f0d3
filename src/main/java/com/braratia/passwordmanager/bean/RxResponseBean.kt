/*
 * Has the same code and message fields as ResponseBean but is a separate type, so the two never
 * compare equal.
 */
package com.braratia.passwordmanager.bean

data class RxResponseBean(
    val code: Int,
    val msg: String
)
