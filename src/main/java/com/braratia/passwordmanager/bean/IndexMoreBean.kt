/*
 * Holds a list of Str items; equality compares the lists' elements.
 */
package com.braratia.passwordmanager.bean

data class IndexMoreBean(
    val str: List<Str>
)
