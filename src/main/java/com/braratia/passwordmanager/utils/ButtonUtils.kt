package com.braratia.passwordmanager.utils

object ButtonUtils {
    private const val INTERVAL = 1000L
    private var lastId = 0
    private var lastTime = 0L

    // true when the same view was clicked less than a second ago
    @JvmStatic
    fun isFastDoubleClick(id: Int): Boolean {
        val now = System.currentTimeMillis()
        val fast = id == lastId && now - lastTime < INTERVAL
        // Every call restarts the window, so taps 600 ms apart keep counting as fast.
        lastId = id
        lastTime = now
        return fast
    }
}
