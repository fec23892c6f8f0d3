package com.braratia.passwordmanager.utils

import android.content.Context

import com.braratia.passwordmanager.application.BaseApplication

/**
 * Reads the given key; a missing key gives "" because of the default, so the result is
 * never null.
 */
fun getSharedPreferencesString(key: String): String{
    val sp = BaseApplication.context.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE)
    return sp.getString(key, "").toString()
}

/**
 * A missing key reads as true, so flags stored here default to enabled until written false.
 */
fun getSharedPreferencesBoolean(key: String): Boolean{
    val sp = BaseApplication.context.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE)
    return sp.getBoolean(key, true)
}
