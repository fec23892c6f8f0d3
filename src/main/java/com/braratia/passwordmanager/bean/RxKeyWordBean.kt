/*
 * Carries an integer code and a message with a Data object as payload.
 */
package com.braratia.passwordmanager.bean

data class RxKeyWordBean(
    val code: Int,
    val data: Data,
    val msg: String
)
