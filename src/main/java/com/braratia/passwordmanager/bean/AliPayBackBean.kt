package com.braratia.passwordmanager.bean

/**
 * The result JSON of a paid Alipay order; out_trade_no is the back end's order number.
 */
data class AliPayBackBean(val alipay_trade_app_pay_response: AliPayTradeResponse)

/**
 * Field names match the JSON keys, because Gson maps them by name.
 */
data class AliPayTradeResponse(val out_trade_no: String)
