package com.braratia.passwordmanager.bean

/**
 * One saved entry as the list answers it; checked is the list's own multi-select mark.
 */
data class App(
    val app_name: String,
    val app_user: String,
    val app_pwd: String,
    val pass_no: String,
    val type_id: Int,
    var checked: Boolean = false
)
