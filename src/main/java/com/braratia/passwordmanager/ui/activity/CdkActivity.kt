/*
 * Shows the activity_pay_result layout and gives its back and yes views one shared exit: call
 * DestroyActivityUtil.destoryActivity with "vip", open MainActivity with extra "code" set to 100,
 * then finish.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import com.braratia.passwordmanager.MainActivity
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.DestroyActivityUtil
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_pay_result.*
import org.jetbrains.anko.startActivity

class CdkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, since the synthetic back and yes references look up views in
        // this content layout.
        setContentView(R.layout.activity_pay_result)
        initView()
    }

    private fun initView() {
        initImmersionBar()
        back.onClick {
            DestroyActivityUtil.destoryActivity("vip")
            startActivity<MainActivity>("code" to 100)
            finish()
        }
        // Repeats the back handler exactly, so both buttons leave the screen the same way.
        yes.onClick {
            DestroyActivityUtil.destoryActivity("vip")
            startActivity<MainActivity>("code" to 100)
            finish()
        }
    }
}
