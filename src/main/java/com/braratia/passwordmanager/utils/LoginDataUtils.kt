package com.braratia.passwordmanager.utils

import android.content.Context

import androidx.fragment.app.FragmentActivity

object LoginDataUtils {

    // No device identifier is collected; always returns an empty string.
    fun GetImeiData(activity: FragmentActivity,context: Context): String {
        // Neither argument is read here.
        val imei: String = ""
        return imei
    }
}
