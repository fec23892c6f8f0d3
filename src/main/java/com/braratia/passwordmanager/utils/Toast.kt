/*
 * Shows toasts with the application context from BaseApplication, so callers need no Context; the
 * Int forms take a string resource id.
 */
package com.braratia.passwordmanager.utils

import android.widget.Toast

import com.braratia.passwordmanager.application.BaseApplication

fun String.showToast(duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(BaseApplication.context, this, duration).show()
}

fun Int.showToast(duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(BaseApplication.context, this, duration).show()
}

fun showToast(msg: String?) {
    Toast.makeText(BaseApplication.context, msg, Toast.LENGTH_SHORT).show()
}

fun showToast(resId: Int) = resId.showToast()
