// Part of a stand-in for the Shanyan one-key login service (com.chuanglan.shanyan_sdk): the
// callbacks through which the stand-in answers the app.
package com.chuanglan.shanyan_sdk.listener

import android.content.Context
import android.view.View

fun interface GetPhoneInfoListener {
    fun getPhoneInfoStatus(code: Int, msg: String?)
}

fun interface OpenLoginAuthListener {
    fun getOpenLoginAuthStatus(code: Int, result: String)
}

fun interface OneKeyLoginListener {
    fun getOneKeyLoginStatus(code: Int, result: String)
}

fun interface ActionListener {
    fun action(type: Int, code: Int, message: String)
}

fun interface ShanYanCustomInterface {
    fun onClick(context: Context, view: View)
}
