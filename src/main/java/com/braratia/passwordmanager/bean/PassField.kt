/*
 * Pairs a title with a value; PassWordDetilBean keeps a list of these.
 */
package com.braratia.passwordmanager.bean

data class PassField(
    val title: String,
    val value: String
)
