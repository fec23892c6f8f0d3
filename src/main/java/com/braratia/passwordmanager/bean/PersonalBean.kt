/*
 * Holds name, grade name, integer uid, and registration and expiry times as strings.
 */
package com.braratia.passwordmanager.bean

data class PersonalBean(
    val expire_time: String,
    val grade_name: String,
    val name: String,
    val reg_time: String,
    val uid: Int
)
