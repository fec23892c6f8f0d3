package com.braratia.passwordmanager.utils

import android.content.Context

import com.braratia.passwordmanager.application.BaseApplication

/**
 * Reads this string as a key; a missing key gives "" because of the default, so the result is
 * never null.
 */
fun String.getSharedPreferencesString(): String{
    val sp = BaseApplication.context.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE)
    return sp.getString(this, "").toString()
}

/**
 * A missing key reads as true, so flags stored here default to enabled until written false.
 */
fun String.getSharedPreferencesBoolean(): Boolean{
    val sp = BaseApplication.context.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE)
    return sp.getBoolean(this@getSharedPreferencesBoolean, true)
}
