/*
 * Shows the last onboarding page. As soon as its view exists, it stores false under the
 * ConfigUtils.isFirstOpen() key in the private userPreferences file. Tapping the enter layout
 * starts MainActivity and finishes the hosting activity.
 */
package com.braratia.passwordmanager.ui.fragment.FirstOpenFragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.braratia.passwordmanager.MainActivity
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.base.BaseFragment
import com.braratia.passwordmanager.utils.ConfigUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class FirstOpenStupThreeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_yindao_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //存储一下数据
        //获取
        val sharedPreference =
            activity!!.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        // This runs in onViewCreated, not on the tap, so reaching this page is enough to record
        // that the first open is done.
        editor.putBoolean(ConfigUtils.isFirstOpen(), false)
        // apply() updates memory at once and writes to disk in the background.
        editor.apply()
        val enter = requireView().findViewById<LinearLayout>(R.id.enter)
        enter.onClick {
            startActivity(Intent(activity, MainActivity::class.java))
            // Finishing this activity removes the onboarding screens from the back stack.
            activity!!.finish()
        }
    }


}
