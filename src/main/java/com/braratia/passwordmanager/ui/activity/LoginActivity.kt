/*
 * Handles phone login with an SMS code. The user requests a code, toggles agreement to the service
 * and privacy terms, then submits. Each request is posted as JSON through RxHttp, bound to this
 * activity's lifecycle, with results handled on the main thread. A successful code request starts
 * a countdown on the request button and focuses the code field. A successful login either shows a
 * lock dialog or saves the returned token in shared preferences and in ConfigUtils, then closes.
 * Input checks only test that fields are non-empty and that agreement is on.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.LoginBean
import com.braratia.passwordmanager.bean.SmsCodeBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.LoginDataUtils
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.TimeCountUtils
import com.braratia.passwordmanager.utils.showToast
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

//登录页
class LoginActivity : BaseActivity() {

    /**
     * Set only by clicks on the agreement text and required before login is sent.
     */
    private var agreed = false
    /**
     * Counts agreement clicks; its parity decides whether the next click selects or clears.
     */
    private var num_code = 0
    private var type = ""
    private var imei = ""           //手机唯一序列号
    private var ip_str = ""         //ip地址

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
    }

    private fun initView() {
        ImmersionBar.with(this).titleBar(R.id.view).statusBarDarkFont(true, 0.2f).init()

        type = intent.getStringExtra("type")
        huoqu_yanzhengma.onClick {
            if (url_edit_phone_num.text.toString().isNotEmpty()) {
                GetSmsCode(url_edit_phone_num.text.toString())
            } else {
                showToast("请输入正确的手机号码！")
            }
        }
        text.onClick {
            when {
                // Example: the first click sees 0, which is even, and selects; the second sees 1
                // and clears; the third sees 2 and selects again.
                num_code % 2 == 0 -> {
                    choose.setImageResource(R.mipmap.xuanzhong)
                    agreed = true
                }
                else -> {
                    choose.setImageResource(R.mipmap.weixuanzhong)
                    agreed = false
                }
            }
            num_code++
        }
        login.onClick {
            if (url_edit_phone_num.text.toString().isNotEmpty()) {
                if (url_yanzhengma.text.toString().isNotEmpty()) {
                    if (agreed) {
                        // The MD5 of the device identifier is sent as muid, while the raw
                        // identifier is fetched again inside LoginToServer for the imei field. The
                        // http.agent system property may be null, which the nullable parameter
                        // accepts.
                        LoginToServer(
                            url_edit_phone_num.text.toString(),
                            url_yanzhengma.text.toString(),
                            MD5Utils.ImeiMd5(LoginDataUtils.GetImeiData(this,applicationContext)),
                            System.getProperty("http.agent") )
                    } else {
                        showToast("请同意“服务协议”和“隐私协议”")
                    }
                } else {
                    showToast("请输入正确的验证码！")
                }
            } else {
                showToast("请输入正确的手机号码！")
            }
        }
        back.onClick { finish() }
        yinsixieyi.onClick {
            startActivity<WebviewActivity>("title" to "隐私协议", "url" to NetWorkUtils.agreement_privacy)
        }
        fuwuxieyi.onClick {
            startActivity<WebviewActivity>("title" to "服务协议", "url" to NetWorkUtils.agreement_service)
        }
    }

//登录
    private fun LoginToServer(
        phone: String,
        yanzhengma: String,
        imeiMd5: String,
        useragent: String?
    ) {
        RxHttp.postJson(NetWorkUtils.login)
            .add("phone", phone)
            .add("sms_code", yanzhengma)
            .add("imei", LoginDataUtils.GetImeiData(this, applicationContext))
            .add("idfa", "")
            .add("muid", imeiMd5)
            .add("oaid", "")
            .add("oaid_md5", "")
            .add("brand", ConfigUtils.brand)
            .add("os", "0")
            .add("ip", ConfigUtils.ip)
            .add("user_agent", useragent)
            .asClass(LoginBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                // Only code 200 counts as success; is_lock then picks between the lock dialog and
                // storing the token.
                if (it.code == 200) {
                    if (it.data.is_lock) {
                        showLockDialog()
                    }else{
                        // The token goes to preferences with apply, an asynchronous write, and to
                        // ConfigUtils.token so later code in this process can read it directly.
                        val preferences =
                            getSharedPreferences(ConfigUtils.userPreferences, MODE_PRIVATE)
                        val editor = preferences.edit()
                        editor.putString("token", it.data.token)
                        editor.apply()
                        ConfigUtils.token = it.data.token
                        finish()
                    }
                } else {
                    // Any code other than 200 shows the server message.
                    showToast(it.msg)
                }
            }, {
                // Network or parsing failures reach this handler and get a generic retry toast.
                showToast("请求失败，请重试")
            })
    }

    /**
     * Hides the keyboard for both input fields on every finish, whether after login or after back.
     */
    override fun finish() {
        super.finish()
        hideInput(this, url_edit_phone_num)
        hideInput(this, url_yanzhengma)
    }

    private fun GetSmsCode(phonenum: String) {
        RxHttp.postJson(NetWorkUtils.get_SmsCode)
            .add("phone", phonenum)
            .asClass(SmsCodeBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code == 200) {
                    // 每隔一秒执行一次onTick()方法。 ,每步计时一秒
                    val timeCount = TimeCountUtils(this, 60000, 1000, huoqu_yanzhengma)
                    timeCount.onTick(60000)
                    timeCount.start()
                    LogUtil.e("login","执行了")

                    // Makes the code field focusable and focuses it so the user can type the
                    // received code.
                    url_yanzhengma.isFocusable = true
                    url_yanzhengma.isFocusableInTouchMode = true
                    url_yanzhengma.requestFocus()

                } else {
                    showToast(it.msg)
                }
            }, {
                showToast("请求失败，请重试")
            })
    }

}
