/*
 * Holds one integer price; data-class equality compares by that value.
 */
package com.braratia.passwordmanager.bean

data class PriceBean(
    val price: Int
)
