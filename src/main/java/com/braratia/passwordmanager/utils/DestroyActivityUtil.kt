package com.braratia.passwordmanager.utils

import android.app.Activity

// Screens registered under one key, finished together once the flow they belong to ends
object DestroyActivityUtil {
    private val activities = HashMap<String, MutableList<Activity>>()

    @JvmStatic
    fun addDestoryActivityToMap(activity: Activity, key: String) {
        activities.getOrPut(key) { ArrayList() }.add(activity)
    }

    @JvmStatic
    fun destoryActivity(key: String) {
        // The key is removed first, so a second call does nothing; screens already finishing are
        // skipped.
        activities.remove(key)?.forEach { if (!it.isFinishing) it.finish() }
    }
}
