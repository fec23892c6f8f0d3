/*
 * Holds three required strings, share_no, url and view_code, as one value.
 */
package com.braratia.passwordmanager.bean

data class RxMutiShareBean(
    val share_no: String,
    val url: String,
    val view_code: String
)
