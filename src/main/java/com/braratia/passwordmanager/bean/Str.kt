/*
 * Pairs a title string with an integer value, compared field by field.
 */
package com.braratia.passwordmanager.bean

data class Str (
    val title : String,
    val value : Int
)
