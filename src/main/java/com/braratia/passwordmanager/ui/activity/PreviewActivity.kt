/*
 * Shows one image full screen, with a back arrow and a fixed title. The image path comes from the
 * "photo" intent extra and is loaded by Glide.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.LogUtil
import com.qmuiteam.qmui.kotlin.onClick

class PreviewActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        initView()
    }

    private fun initView() {
        initImmersionBar()
        findViewById<ImageView>(R.id.back).onClick { finish() }
        findViewById<TextView>(R.id.title_text).text = "图片预览"

        Glide.with(applicationContext).load("content://media" + intent.getStringExtra("photo"))
            .into(findViewById<ImageView>(R.id.img))

        // Logs the raw extra, so a malformed URI can be compared with what the caller sent.
        LogUtil.e("photo", intent.getStringExtra("photo"))
    }
}
