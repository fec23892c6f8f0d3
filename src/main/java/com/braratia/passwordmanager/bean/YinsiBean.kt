/*
 * Holds a response with an integer code, a YinsiXieYi payload and a message.
 */
package com.braratia.passwordmanager.bean

data class YinsiBean(val code: Int, val data: YinsiXieYi, val msg: String)
