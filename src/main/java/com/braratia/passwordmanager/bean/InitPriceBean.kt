/*
 * Groups nickname, phone, top_app_tag, user_vip_level and a VipPrice list together.
 */
package com.braratia.passwordmanager.bean

data class InitPriceBean(
    val nickname: String,
    val phone: String,
    val top_app_tag: String,
    val user_vip_level: Int,
    val vip_price: List<VipPrice>
)
