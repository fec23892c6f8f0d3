/*
 * Drives sign-in for the app through a one-key phone-number authorization page, with WeChat and QQ
 * as alternatives. OneKeyLogin builds the page from OneKeyLoginUiConfig and opens it. A carrier
 * token then goes to the backend through OneKenLogin. The page's custom WeChat/QQ buttons run
 * Login through ShareSDK, and the returned openid goes to ElseLogin. All paths share ConfigUtils
 * state: yinsichecked gates the third-party buttons, and a successful login stores the token both
 * in ConfigUtils.token and under "token" in the userPreferences SharedPreferences.
 */
package com.braratia.passwordmanager.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.LoginBean
import com.braratia.passwordmanager.bean.LoginData
import com.braratia.passwordmanager.bean.OneKeyLoginBean
import com.braratia.passwordmanager.bean.QQLoginDataBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.WeiXinLoginDataBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.activity.BindPhoneActivity
import com.braratia.passwordmanager.ui.activity.LoginActivity
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.lifeOnMain
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/**
 * Stateless singleton; all state it reads or writes lives in ConfigUtils and the SDK singletons.
 */
object OneLoginUiUtils {
    /**
     * Entry point; the theme config must be set before openLoginAuth so the page is built with
     * these views and listeners.
     */
    fun OneKeyLogin(context: Context) {
        // Resets the agreement flag so each opening of the page starts unchecked, matching
        // setPrivacyState(false) in the config.
        ConfigUtils.yinsichecked = false
        LogUtil.e("YinsiChecked",ConfigUtils.yinsichecked.toString()+"")
        //设置授权页配置
        OneKeyLoginManager.getInstance().setAuthThemeConfig(OneKeyLoginUiConfig(context,ConfigUtils.yinsichecked), null)
        // Any open result other than 1000 falls back to the ordinary LoginActivity with type
        // "normal", so the user still gets a login screen.
        OneKeyLoginManager.getInstance().openLoginAuth(false, OpenLoginAuthListener { code, result ->
            if (code != 1000) {
                context.startActivity<LoginActivity>("type" to "normal")
            }
        }, OneKeyLoginListener { code, result ->
            LogUtil.e("eeeeee", "$code=i")
            // Only code 1000 carries a JSON body with a token; other codes are only logged and
            // nothing else happens.
            if (code == 1000) {
                val oneKeyLoginBean = Gson().fromJson(result, OneKeyLoginBean::class.java)
                val token: String = oneKeyLoginBean.token
                LogUtil.e("token", "received")
                // The context is cast to FragmentActivity here, so callers must pass a
                // FragmentActivity or this throws ClassCastException.
                OneKenLogin(
                    token,
                    LoginDataUtils.GetImeiData(context as FragmentActivity, context),
                    context
                )
            }

        })
    }

    /**
     * Exchanges the carrier token for an app session token; the request is bound to the activity's
     * lifecycle on the main thread via lifeOnMain.
     */
    internal fun OneKenLogin(token: String, imei: String, context: FragmentActivity) {
        LogUtil.e("imei+ip",""+ConfigUtils.ip+"+++++"+imei)
        // muid is the MD5 of the IMEI produced by MD5Utils; user_agent comes from the http.agent
        // system property.
        RxHttp.postJson(NetWorkUtils.oneKeyLogin)
            .add("token", token)
            .add("imei", imei)
            .add("idfa", "")
            .add("muid", MD5Utils.ImeiMd5(imei))
            .add("oaid", "")
            .add("brand", ConfigUtils.brand)
            .add("oaid_md5", "")
            .add("os", "0")
            .add("ip", ConfigUtils.ip)
            .add("user_agent", System.getProperty("http.agent"))
            .asClass(LoginBean::class.java)
            .lifeOnMain(context)
            .subscribe {
                // Any code other than 200 only shows the server message, and the authorization
                // page stays open.
                if (it.code == 200) {
                    // A locked account gets the dialog and no token is saved, so the user stays
                    // signed out.
                    if (it.data.is_lock == true) {
                        showLockDialog(context)
                    } else {
                        LogUtil.e("token", "received")
                        ConfigUtils.token = it.data.token
                        val preferences: SharedPreferences =
                            context.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE)
                        val editor: SharedPreferences.Editor = preferences.edit()
                        editor.putString("token", it.data.token)
                        editor.apply()
                        // The authorization page is closed only after the token is stored, so code
                        // reacting to its closing can rely on ConfigUtils.token.
                        OneKeyLoginManager.getInstance().finishAuthActivity()
                    }
                } else {
                    it.msg.showToast()
                }
            };
    }

    /**
     * Builds the authorization page look: logo, number, slogan and button offsets, a custom "other
     * number" link, the privacy checkbox and agreement texts, and the inflated bottom layout
     * holding the WeChat/QQ buttons.
     */
    private fun OneKeyLoginUiConfig(
        context: Context,
        yinsiChecked: Boolean
    ): ShanYanUIConfig {
        LogUtil.e("YinsiChecked","${ConfigUtils.yinsichecked}")
        val shape = context.resources
            .getDrawable(R.drawable.shape_login_btn_bg)
        val logo = context.resources
            .getDrawable(R.mipmap.logo_icon)
        val ischecked: Drawable =
            context.resources.getDrawable(R.mipmap.xuanzhong)
        val isunchecked: Drawable =
            context.resources.getDrawable(R.mipmap.weixuanzhong)
        val inflater = LayoutInflater.from(context)
        //获取自定义布局
        var commonBottomLayout =
            inflater.inflate(
                R.layout.layout_login_onekey,
                null
            ) as RelativeLayout
        var commonBottomLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Bottom margin is converted from dp; for example, at density 2.0, 140 dp gives
        // 140*2.0+0.5 = 280.5, truncated to 280 px.
        val margin = dp2px(context, 140)
        commonBottomLayoutParams.setMargins(0, 0, 0, margin)
        commonBottomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        commonBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        commonBottomLayout.setLayoutParams(commonBottomLayoutParams)

        // Click handlers are attached before the layout is handed to the builder, since the
        // builder only receives the finished view.
        thirdLogin(context, commonBottomLayout)
        // The SDK reports UI actions here; this listener is registered every time the config is
        // built, and the newest registration is the one that stays in effect.
        OneKeyLoginManager.getInstance()
            .setActionListener(ActionListener { action, value, message ->
                if (action == 2) {
                    LogUtil.e("eeeee", "$value")
                    // Action 2 reports the privacy checkbox; a nonzero value means checked. The
                    // custom WeChat/QQ buttons read this flag themselves before starting a
                    // third-party login.
                    ConfigUtils.yinsichecked = value != 0
                }
            })
        val txt_other_login = TextView(context)
        txt_other_login.text = "其他手机号码登录"
        txt_other_login.setTextColor(Color.parseColor("#018589"))
        txt_other_login.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        var phoneparms = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The link sits 350 dp from the top of the page, centered horizontally.
        phoneparms.setMargins(0, dp2px(context, 350), 0, 0)
        phoneparms.addRule(RelativeLayout.CENTER_HORIZONTAL)
        txt_other_login.setLayoutParams(phoneparms)

        var privacy = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dp2px(context, 100)
        )
        privacy.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Offsets and sizes given to the builder are plain numbers passed to the SDK, unlike the
        // custom views above, which are placed with px margins from dp2px.
        return ShanYanUIConfig.Builder()
            .setNavText("").setLogoImgPath(logo)
            .setNumFieldOffsetY(150)
            .setNumberSize(20)
            .setSloganOffsetY(190)
            .setLogBtnOffsetY(250)
            .setLogBtnImgPath(shape)
            .addCustomView(txt_other_login, true, false,
                ShanYanCustomInterface { context, view ->
                    val intent = Intent()
                    intent.setClass(context, LoginActivity::class.java)
                    intent.putExtra("type", "normal")
                    // Starting an activity from a non-Activity context needs NEW_TASK; the flag
                    // keeps the start working whatever context the callback supplies.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                })
            .setCheckBoxHidden(false)
            .setPrivacyOffsetBottomY(70)
            .setCheckedImgPath(ischecked)
            .setUncheckedImgPath(isunchecked)
            .setCheckBoxWH(15, 15)
            .setPrivacyTextSize(10)
            .setPrivacyState(false)
            .setCheckBoxMargin(15, 15, 10, 15)
            .setPrivacyOffsetGravityLeft(false)
            .setOperatorPrivacyAtLast(true)
            .setPrivacyCustomToastText("请同意“服务协议”和“隐私协议”")
            .setAppPrivacyColor(Color.parseColor("#292929"), Color.parseColor("#018589"))
            .setAppPrivacyOne("用户隐私协议", NetWorkUtils.agreement_privacy)
            .setAppPrivacyTwo("用户服务协议", NetWorkUtils.agreement_service)
            .setPrivacyText("同意", "和", "", "", "并授权获取本机号码")
            .addCustomView(commonBottomLayout, false, false, null)
            .build()
    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 so the truncation in toInt rounds
     * to the nearest pixel.
     */
    private fun dp2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * Wires the two buttons in the inflated layout; both require the agreement flag set by the
     * action listener, otherwise they show the same prompt the SDK uses.
     */
    private fun thirdLogin(context: Context, thirdRelativeLayout: RelativeLayout) {
        var weixinBt: RelativeLayout? = null;
        var qQBt: RelativeLayout? = null;
        weixinBt = thirdRelativeLayout.findViewById<RelativeLayout>(R.id.shanyan_demo_weixin_bt);
        qQBt = thirdRelativeLayout.findViewById(R.id.shanyan_demo_qq_bt);

        // Type 0 selects WeChat in Login.
        weixinBt!!.onClick {
            LogUtil.e("YinsiChecked","${ConfigUtils.yinsichecked}")
            if (ConfigUtils.yinsichecked) {
                Login(0, context);
            } else {
                "请同意“服务协议”和“隐私协议”".showToast()
            }
        }

        // Type 1 selects QQ in Login; any value other than 0 would also select QQ.
        qQBt!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ConfigUtils.yinsichecked) {
                    Login(1, context);
                } else {
                    "请同意“服务协议”和“隐私协议”".showToast()
                }
            }
        });
    }

    /**
     * Starts a ShareSDK authorization for WeChat (0) or QQ (anything else) and forwards the
     * resulting id to ElseLogin.
     */
    internal fun Login(loginType: Int, context: Context) {
        var platform: Platform? = null
        try {
            if (loginType == 0) {
                platform = ShareSDK.getPlatform(Wechat.NAME);
            } else {
                platform = ShareSDK.getPlatform(QQ.NAME);
            }
        } catch (e: Throwable) {
            e.printStackTrace();
        }
        // Clears a still-valid earlier authorization so the user is asked to authorize again
        // instead of reusing a cached account.
        if (platform!!.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.SSOSetting(false);
        // Callbacks only log errors and cancellations; only onComplete moves the login forward.
        platform.platformActionListener = object : PlatformActionListener {
            override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                throwable.printStackTrace();
                LogUtil.e("ShareSDK", "===========================登录失败" + throwable)
            }

            // The platform database is exported as JSON and parsed into the platform's bean to
            // read the nickname and id.
            override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>) {
                platform.db.exportData()
                // WeChat maps to backend type_id and ConfigUtils.login_type 2, and QQ to 1, so
                // type 0 here becomes 2 on the server.
                if (loginType == 0) {
                    val wxLogin = Gson().fromJson(
                        platform.db.exportData(),
                        WeiXinLoginDataBean::class.java
                    )
                    ConfigUtils.nickname = wxLogin.nickname
                    ConfigUtils.openid = wxLogin.openid
                    ConfigUtils.login_type = 2
                    OneLoginUiUtils.ElseLogin(context,wxLogin.openid,2)
                } else {
                    val qqLogin = Gson().fromJson(
                        platform.db.exportData(),
                        QQLoginDataBean::class.java
                    )
                    ConfigUtils.nickname = qqLogin.nickname
                    // For QQ the stored openid is the bean's userID, not a field named openid.
                    ConfigUtils.openid = qqLogin.userID
                    ConfigUtils.login_type = 1
                    OneLoginUiUtils.ElseLogin(context,qqLogin.userID,1)
                }
                LogUtil.e("ShareSDK", "==========================登录gra2" + res);
                LogUtil.e("ShareSDK", "==========================登录gra1")
            }

            override fun onCancel(platform: Platform, action: Int) {
                LogUtil.e("ShareSDK", "===========================登录取消")
            }
        }

        // showUser starts authorization and user-info retrieval, and the listener above receives
        // the result.
        platform.showUser(null); //启动登录授权

    }
    /**
     * Logs in with a third-party id; the response data is a JSON string parsed separately into
     * LoginData.
     */
    internal fun ElseLogin(
        context: Context,
        openid:String,
        typeId: Int
    ) {
        RxHttp.postJson(NetWorkUtils.elseLogin)
            .add("openid",openid)
            .add("type_id",typeId)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(context as FragmentActivity)
            .subscribe {
                // On 200 the authorization page is closed before the lock check, so a locked user
                // sees the dialog with the page already gone.
                if (it.code == 200) {
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                    // is_lock is compared with true, so a null value is treated as unlocked.
                    val loginData = Gson().fromJson(it.data, LoginData::class.java)
                    if (loginData.is_lock == true) {
                        showLockDialog(context)
                    } else {
                        val preferences: SharedPreferences = context.getSharedPreferences(
                            ConfigUtils.userPreferences,
                            Context.MODE_PRIVATE
                        )
                        val editor: SharedPreferences.Editor = preferences.edit()
                        editor.putString("token", loginData.token)
                        editor.apply()
                        ConfigUtils.token = loginData.token
                    }
                } else if(it.code == 402){
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                    context.startActivity<BindPhoneActivity>()
                }else{
                    it.msg.showToast()
                }
            }
    }
    /**
     * Shows a dismiss-only message dialog; it changes no login state.
     */
    internal fun showLockDialog(context: Context){
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("您的账号已被锁定，请联系客服：000-00000000")
            .addAction(
                "确定"
            ) { dialog, index ->
                dialog.dismiss()
            }.show()
    }
}
