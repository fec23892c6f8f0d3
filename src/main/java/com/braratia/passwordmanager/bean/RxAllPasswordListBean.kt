/*
 * Groups a list of App entries with one DiscountPop and one User.
 */
package com.braratia.passwordmanager.bean

data class RxAllPasswordListBean(
    val app_list: List<App>,
    val discount_pop: DiscountPop,
    val user: User
)
