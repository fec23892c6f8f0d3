/*
 * Shows a static beginner-guide screen, applies the base class's immersion bar setup, sets its
 * title and closes when the back view is clicked.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_greenhand.*

class GreenHandActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_greenhand)
        initImmersionBar()
        title_text.text = "新手引导"
        back.onClick {
            finish()
        }
    }
}
