/*
 * Holds a use type id, an integer status and a discount price kept as a String.
 */
package com.braratia.passwordmanager.bean

data class YouhuiPriceBean(
    val use_type_id: Int,
    val status: Int,
    val discount_price: String
)
