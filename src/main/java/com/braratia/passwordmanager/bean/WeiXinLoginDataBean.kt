/*
 * Immutable holder of thirteen profile and token fields; expiresIn is an Int while expiresTime is
 * a Long, and the generated equals compares all thirteen.
 */
package com.braratia.passwordmanager.bean

data class WeiXinLoginDataBean(
		val city: String,
		val country: String,
		val expiresIn: Int,
		val expiresTime: Long,
		val gender: String,
		val icon: String,
		val nickname: String,
		val openid: String,
		val province: String,
		val refresh_token: String,
		val token: String,
		val unionid: String,
		val userID: String
)
