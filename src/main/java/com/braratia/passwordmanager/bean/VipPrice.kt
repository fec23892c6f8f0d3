/*
 * Immutable price entry pairing level_id and level_name with a price kept as a String, not a
 * number.
 */
package com.braratia.passwordmanager.bean

data class VipPrice(
    val level_id: Int,
    val level_name: String,
    val price: String
)
