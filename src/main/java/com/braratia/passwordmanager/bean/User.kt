/*
 * Immutable record of id, name, phone and an is_vip value typed as Int rather than Boolean.
 */
package com.braratia.passwordmanager.bean

data class User (
    val id: Int,
    val is_vip: Int,
    val name: String,
    val phone: String
)
