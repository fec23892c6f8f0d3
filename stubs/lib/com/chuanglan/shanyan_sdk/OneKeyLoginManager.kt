// A stand-in for the Shanyan one-key login service (com.chuanglan.shanyan_sdk): the device always
// has the number PHONE_NUMBER, and openLoginAuth shows ShanYanOneKeyActivity, whose login button
// hands that number back as the login token.
package com.chuanglan.shanyan_sdk

import android.content.ActivityNotFoundException
import android.content.Intent
import com.braratia.passwordmanager.application.BaseApplication
import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity

class OneKeyLoginManager private constructor() {
    var config: ShanYanUIConfig? = null
        private set
    var actionListener: ActionListener? = null
        private set
    var openLoginAuthListener: OpenLoginAuthListener? = null
        private set
    var oneKeyLoginListener: OneKeyLoginListener? = null
        private set
    internal var authActivity: ShanYanOneKeyActivity? = null

    // 1022: the device has a number, so one-key login is available.
    fun getPhoneInfo(listener: GetPhoneInfoListener) {
        listener.getPhoneInfoStatus(1022, "phone info ready")
    }

    /**
     * Only the portrait config is kept; the real SDK uses the landscape one in landscape.
     */
    fun setAuthThemeConfig(portraitConfig: ShanYanUIConfig, landscapeConfig: ShanYanUIConfig?) {
        config = portraitConfig
    }

    fun setActionListener(listener: ActionListener) {
        actionListener = listener
    }

    // The screen reports 1000 to openListener once it has opened.
    fun openLoginAuth(isFinish: Boolean, openListener: OpenLoginAuthListener, loginListener: OneKeyLoginListener) {
        openLoginAuthListener = openListener
        oneKeyLoginListener = loginListener
        val context = BaseApplication.context
        try {
            context.startActivity(
                Intent(context, ShanYanOneKeyActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            openListener.getOpenLoginAuthStatus(1001, e.toString())
        }
    }

    fun finishAuthActivity() {
        authActivity?.finish()
        authActivity = null
    }

    companion object {
        const val PHONE_NUMBER = "13800000000"
        private val instance = OneKeyLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
