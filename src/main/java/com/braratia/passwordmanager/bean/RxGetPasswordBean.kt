/*
 * Wraps one non-null string, new_pwd, in a single-field data class.
 */
package com.braratia.passwordmanager.bean

data class RxGetPasswordBean(
    val new_pwd: String
)
