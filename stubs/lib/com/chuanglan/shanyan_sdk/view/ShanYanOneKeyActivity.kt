// Part of a stand-in for the Shanyan one-key login service (com.chuanglan.shanyan_sdk): the
// authorisation screen, built in code. It shows the device's number, the app's custom views and
// the privacy check box; its login button answers with the number as token once the box is ticked.
package com.chuanglan.shanyan_sdk.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import org.json.JSONObject

/**
 * Reads the manager's config, or a default built one, and lays out the logo, number, privacy box,
 * login button and the config's custom views, first detaching each custom view from any earlier
 * parent. It registers itself as the manager's authActivity and clears that on destroy only if it
 * is still this one. The open callback fires only on a fresh create, not after recreation.
 */
class ShanYanOneKeyActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = OneKeyLoginManager.getInstance()
        val config = manager.config ?: ShanYanUIConfig.Builder().build()
        val root = RelativeLayout(this)
        root.setBackgroundColor(Color.WHITE)

        if (config.logo != null) {
            val logo = ImageView(this)
            logo.setImageDrawable(config.logo)
            val params = RelativeLayout.LayoutParams(dp(70), dp(70))
            params.topMargin = dp(60)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            root.addView(logo, params)
        }

        val number = TextView(this)
        number.text = OneKeyLoginManager.PHONE_NUMBER
        number.setTextColor(Color.BLACK)
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.numberSize.toFloat())
        val numberParams = wrap()
        numberParams.topMargin = dp(config.numFieldOffsetY)
        numberParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        root.addView(number, numberParams)

        val privacy = CheckBox(this)
        privacy.text = config.privacyText
        privacy.isChecked = config.privacyState
        privacy.setOnCheckedChangeListener { _, checked ->
            manager.actionListener?.action(2, if (checked) 1 else 0, if (checked) "checked" else "unchecked")
        }
        val privacyParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        privacyParams.setMargins(dp(15), 0, dp(15), dp(config.privacyOffsetBottomY))
        privacyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        root.addView(privacy, privacyParams)

        val login = Button(this)
        login.text = "本机号码一键登录"
        login.setTextColor(Color.WHITE)
        if (config.logBtnImg != null) login.background = config.logBtnImg
        login.setOnClickListener {
            if (privacy.isChecked) {
                val result = JSONObject().put("token", OneKeyLoginManager.PHONE_NUMBER).toString()
                manager.oneKeyLoginListener?.getOneKeyLoginStatus(1000, result)
            } else {
                Toast.makeText(this, config.privacyToastText, Toast.LENGTH_SHORT).show()
            }
        }
        val loginParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45))
        loginParams.setMargins(dp(40), dp(config.logBtnOffsetY), dp(40), 0)
        root.addView(login, loginParams)

        for ((view, finishOnClick, customInterface) in config.customViews) {
            (view.parent as? ViewGroup)?.removeView(view)
            if (customInterface != null || finishOnClick) view.setOnClickListener {
                customInterface?.onClick(this, it)
                if (finishOnClick) finish()
            }
            root.addView(view)
        }

        setContentView(root)
        manager.authActivity = this
        if (savedInstanceState == null) manager.openLoginAuthListener?.getOpenLoginAuthStatus(1000, "opened")
    }

    override fun onDestroy() {
        val manager = OneKeyLoginManager.getInstance()
        if (manager.authActivity === this) manager.authActivity = null
        super.onDestroy()
    }

    private fun wrap() = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()
}
