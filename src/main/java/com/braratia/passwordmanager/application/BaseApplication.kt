package com.braratia.passwordmanager.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * The manifest's application class: holds the application context that the toast, preference
 * and image helpers use from anywhere.
 */
class BaseApplication : Application() {

    companion object {
        /**
         * Holds only the application context, which lives as long as the process, so keeping it
         * static holds on to no activity.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
