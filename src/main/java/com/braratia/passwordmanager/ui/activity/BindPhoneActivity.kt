/*
 * Binds a phone number to the current login. The user requests an SMS code, then submits phone and
 * code together with identifiers from ConfigUtils and LoginDataUtils. A 201 reply either shows the
 * lock dialog or stores the returned token in shared preferences and ConfigUtils.token, then
 * closes. A 200 reply to the code request starts a 60-second countdown on the code button.
 */
package com.braratia.passwordmanager.ui.activity

import android.content.Context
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
import kotlinx.android.synthetic.main.activity_bindphone.*
import rxhttp.wrapper.param.RxHttp

class BindPhoneActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bindphone)
        initView()
    }

    private fun initView() {
        ImmersionBar.with(this).titleBar(R.id.view).statusBarDarkFont(true, 0.2f).init()
        Bindback.onClick {
            finish()
        }

        // Only emptiness is checked, and the phone number is sent as typed.
        huoqu_yanzhengma.onClick {
            //获取验证码
            if (url_edit_phone_num_bind.text.toString().isNotEmpty()) {
                GetSmsCode(url_edit_phone_num_bind.text.toString())
            } else {
                showToast("请输入正确的手机号码！")
            }
        }

        bind.onClick {
            if (url_edit_phone_num_bind.text.toString().isNotEmpty()) {
                if (url_yanzhengma_bind.text.toString().isNotEmpty()) {
                    // muid is MD5Utils.ImeiMd5 applied to the IMEI data.
                    // System.getProperty("http.agent") can be null, which is why the property
                    // parameter is nullable.
                    BindToServer(
                        url_edit_phone_num_bind.text.toString(),
                        url_yanzhengma_bind.text.toString(),
                        MD5Utils.ImeiMd5(
                            LoginDataUtils.GetImeiData(
                                this, applicationContext
                            )
                        ),
                        System.getProperty("http.agent")
                    )
                } else {
                    showToast("请输入正确的验证码！")
                }
            } else {
                showToast("请输入正确的手机号码！")
            }

        }
    }

    private fun BindToServer(
        phone: String,
        yanzhengma: String,
        ImeiMd5: String,
        property: String?
    ) {
        RxHttp.postJson(NetWorkUtils.getBindPhone())
            .add("openid", ConfigUtils.openid)
            .add("type_id", ConfigUtils.login_type)
            .add("nickname", ConfigUtils.nickname)
            .add("phone", phone)
            .add("sms_code", yanzhengma)
            .add("imei", LoginDataUtils.GetImeiData(this, applicationContext))
            .add("idfa", "")
            .add("muid", ImeiMd5)
            .add("brand", ConfigUtils.brand)
            .add("oaid", "")
            .add("oaid_md5", "")
            .add("os", "0")
            .add("ip", ConfigUtils.ip)
            .add("user_agent", property)
            .asClass(LoginBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                // 201 means the bind succeeded. A locked account gets the lock dialog and keeps no
                // token.
                if (it.code == 201) {
                    if (it.data.is_lock) {
                        showLockDialog()
                    } else {
                        // The token is written to preferences and to ConfigUtils.token, so
                        // requests that read ConfigUtils.token get it in this process and later
                        // launches can reload it.
                        val userDate = getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE).edit()
                        userDate.putString("token", it.data.token)
                        userDate.apply()
                        ConfigUtils.token = it.data.token
                        finish()
                    }
                } else {
                    showToast(it.msg)
                }
            }, {
                showToast("请求失败，请重试")
            })
    }

    /**
     * Overriding finish means the back button and a successful bind both dismiss the keyboard for
     * the two fields.
     */
    override fun finish() {
        super.finish()
        hideInput(this, url_edit_phone_num_bind)
        hideInput(this, url_yanzhengma_bind)
    }

    //获取短信验证码
    private fun GetSmsCode(phone: String) {
        RxHttp.postJson(NetWorkUtils.getGet_SmsCode())
            .add("phone", phone)
            .asClass(SmsCodeBean::class.java)
            .lifeOnMain(this)
            .subscribe(
                {
                    if (it.code == 200) {
                        // The countdown spans 60 * 1000 = 60000 ms with 1000 ms ticks and is given
                        // the code button. onTick is called once by hand with the full span before
                        // start().
                        val timeCountUtils =
                            TimeCountUtils(this, 60 * 1000L, 1000L, huoqu_yanzhengma)
                        timeCountUtils.onTick(60000)
                        timeCountUtils.start()
                        LogUtil.e("login", "执行了")
                        // Focus moves to the code field so that the user can type the SMS code
                        // straight away.
                        url_yanzhengma_bind.setFocusable(true)
                        url_yanzhengma_bind.setFocusableInTouchMode(true)
                        url_yanzhengma_bind.requestFocus()
                    } else {
                        showToast(it.msg)
                    }
                }, {
                    showToast("请求失败，请重试")
                }
            )
    }
}
