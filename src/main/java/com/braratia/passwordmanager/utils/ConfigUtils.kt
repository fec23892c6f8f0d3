package com.braratia.passwordmanager.utils

/**
 * The app's shared state for the running process; what must outlive it is also written to the
 * preferences file named by userPreferences.
 */
object ConfigUtils {
    const val APP_ID = "wx0000000000000000"
    var userPreferences = "userPreferences"
    /**
     * Empty until login; requests send it as the token header.
     */
    var token = ""
    var ip = ""
    var brand = ""
    var yuquhao = false
    var yinSi = true
    var yinsichecked = false
    var nickname = ""
    var openid = ""
    var login_type = 0
    var isVip = false
    var vip_Level = 0
    // the home list must reload on its next resume
    var state = true
    var showElseDialog = 1
    var code_no = ""
    /**
     * Coupon price; it is set back to 0.0, together with code_no, once an order check answers 200.
     */
    var youhuiPrice = 0.0
    var wx_order_no = ""
    var price = 0

    // the preference key of the first-open flag
    fun isFirstOpen(): String = "isFirstOpen"
}
