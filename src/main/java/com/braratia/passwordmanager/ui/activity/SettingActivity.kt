/*
 * Shows the settings layout with its title, applies the immersion bar setup inherited from
 * BaseActivity, and closes the screen when the back view is tapped.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initImmersionBar()
        title_text.text = "设置"
        back.onClick {
            finish()
        }
    }
}
