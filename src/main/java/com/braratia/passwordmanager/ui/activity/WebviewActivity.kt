/*
 * Shows a web page chosen by the caller: the intent extra "title" fills the title bar and "url" is
 * loaded into the WebView, with JavaScript, DOM storage and zoom turned on, while the back button
 * closes the screen.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.qmuiteam.qmui.kotlin.onClick

import kotlinx.android.synthetic.main.activity_webview.*

class WebviewActivity : BaseActivity() {

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initView()
    }


    private fun initView() {
        initImmersionBar()
        title_text.text=intent.getStringExtra("title")
        back.onClick {
            finish()
        }
        //加载Html
        webview.loadUrl(intent.getStringExtra("url"))
        webview.settings.javaScriptEnabled = true//开启JavaScript支持

        //开启本地DOM存储
        webview.settings.domStorageEnabled = true
        //开启缩放功能
        webview.settings.setSupportZoom(true)
    }

}
