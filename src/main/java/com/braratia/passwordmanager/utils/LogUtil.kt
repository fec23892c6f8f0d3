/*
 * Writes error-level log lines under a fixed tag or a given one; a null message is logged as
 * "null".
 */
package com.braratia.passwordmanager.utils

import android.util.Log

object LogUtil {
    private const val TAG = "PasswordManager"

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }
}
