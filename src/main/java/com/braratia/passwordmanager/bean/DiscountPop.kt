/*
 * Pairs a discount_mobile_url string with an integer is_index_pop value.
 */
package com.braratia.passwordmanager.bean

data class DiscountPop(
    val discount_mobile_url: String,
    val is_index_pop: Int
)
