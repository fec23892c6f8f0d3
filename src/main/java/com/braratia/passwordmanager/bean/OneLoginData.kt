/*
 * Carries one token string, nested as the data field of OneLoginBean.
 */
package com.braratia.passwordmanager.bean

data class OneLoginData(
    val token: String
)
