package com.braratia.passwordmanager.bean

/**
 * The order string that the Alipay SDK pays.
 */
data class AliPayBean(val ali_pay_pre: String)
