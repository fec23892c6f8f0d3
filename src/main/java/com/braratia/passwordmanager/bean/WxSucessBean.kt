/*
 * Immutable single-field wrapper around an Int pay_status; equality compares only that value.
 */
package com.braratia.passwordmanager.bean

data class WxSucessBean(
		val pay_status: Int
)
