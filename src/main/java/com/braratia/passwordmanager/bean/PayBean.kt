/*
 * Wraps a single WxPayPre value under the wx_pay_pre property.
 */
package com.braratia.passwordmanager.bean

data class PayBean(
    val wx_pay_pre: WxPayPre
)
