/*
 * Immutable holder for a bank card entry's details, such as card number, expiry and codes, plus
 * PassField items.
 */
package com.braratia.passwordmanager.bean

data class BankPassWordDetilBean(
    val app_name: String,
    val app_pwd: String,
    val card_expire_time: String,
    val card_no: String,
    val opening_bank: String,
    val pass_field: List<PassField>,
    val pass_no: String,
    val phone_no: String,
    val safe_code: String,
    val type_id: Int,
    val uid: Int,
    val update_time: String
)
