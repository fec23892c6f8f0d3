/*
 * Groups app name, user, password and URL with extra PassField title-value pairs.
 */
package com.braratia.passwordmanager.bean

data class PassWordDetilBean(
    val app_name: String,
    val app_pwd: String,
    val app_user: String,
    val app_url: String,
    val pass_field: List<PassField>,
    val pass_no: String,
    val uid: Int,
    val update_time: String
)
