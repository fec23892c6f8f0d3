package com.braratia.passwordmanager

import android.view.View
import androidx.test.core.app.ActivityScenario
import com.braratia.passwordmanager.ui.fragment.AllPassWordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun startsOnTheHomeTabWithTheFastLoginViewWhenLoggedOut() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            waitUntil("home tab") { activity.supportFragmentManager.fragments.any { it is AllPassWordFragment && it.isVisible } }
            val home = activity.supportFragmentManager.fragments.first { it is AllPassWordFragment }
            assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.fast_login_lay).visibility)
            assertTrue(home.requireView().findViewById<View>(R.id.empty_password).isShown)
        }
    }
}
