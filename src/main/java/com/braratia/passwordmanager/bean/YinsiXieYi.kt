/*
 * Wraps one agreement string, carried as the data field of YinsiBean.
 */
package com.braratia.passwordmanager.bean

data class YinsiXieYi(val agreement: String)
