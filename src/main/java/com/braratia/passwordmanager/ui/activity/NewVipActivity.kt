/*
 * Runs the VIP purchase screen: it loads NetWorkUtils.vip_url into a WebView, lets the user pick a
 * plan and a payment channel, and starts a WeChat or Alipay order. Every server request is
 * preceded by a post to get_KeyWord, whose tp_key is digested with MD5Utils into the shared
 * Keyword field and then used to AES-encrypt the JSON body or is handed to a response consumer.
 * The plan lives in level and the channel in payType; the click listeners keep the two consistent,
 * and confirm reads both to choose WechatSign, WechatPay or Alipay. initView runs from onResume,
 * so prices, colours and listeners are rebuilt on every return to the screen. The discount and
 * code_no kept in ConfigUtils are cleared in onDestroy.
 */
package com.braratia.passwordmanager.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ButtonUtils
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.DestroyActivityUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.getSharedPreferencesBoolean
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.functions.Consumer

import kotlinx.android.synthetic.main.activity_vip_recharge.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class NewVipActivity : BaseActivity() {
    private val uiHandler: Handler? = Handler()

    /**
     * Prices shown after a "¥" prefix: month_money_num for level 4, yeay_money_num for 3,
     * lianxu_money_num for 2 and life_money_num for 1. None of the shown methods assign them, so
     * until they are set elsewhere the money text reads "¥" or "¥0.0".
     */
    var month_money_num: String = ""
    var yeay_money_num: String = ""
    var lianxu_money_num: String = ""
    /**
     * Kept as a Double because the life plan's shown price is this value minus
     * ConfigUtils.youhuiPrice.
     */
    var life_money_num: Double = 0.0
    var Ali_Pay = 0
    val Wx_Pay = -1
    val Wx_Sign = -2
    /**
     * lateinit, so it must not be touched before onCreate has created and registered it.
     */
    lateinit var api: IWXAPI
    /**
     * Selected plan code sent as vip_level: 1 is life, 2 is month with lianxu checked, 3 is year,
     * 4 is month without lianxu. It starts at 2 to match the default month choice.
     */
    var level: Int = 2

    var vip_level: Int = -1

    //是1就是支付宝
    //是0就是微信
    private var payType = 0
    /**
     * Overwritten by every successful key fetch, so it holds the key from the most recent
     * get_KeyWord response.
     */
    private var Keyword: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_recharge)
        webview.loadUrl(NetWorkUtils.vip_url)
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.setSupportZoom(true)
        webview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // The API is created and registered with the same ConfigUtils.APP_ID.
        api = WXAPIFactory.createWXAPI(this, ConfigUtils.APP_ID)

        api.registerApp(ConfigUtils.APP_ID)

        getNoMoreThanTwoDigits(0.18)

    }


    /**
     * First step of the Alipay order: a fresh key is fetched, and only a 200 reply goes on to
     * InitAlipay.
     */
    private fun Alipay() {


        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(object : Consumer<RxKeyWordBean> {
                @SuppressLint("CheckResult")
                @Throws(Throwable::class)
                override fun accept(bean: RxKeyWordBean) {

                    // A 401 sends the user to LoginActivity with type "normal". Any other code
                    // leaves the screen unchanged.
                    if (bean.code == 200) {
                        Keyword = MD5Utils.MD5Encoder(bean.data.tp_key)
                        InitAlipay(Keyword)

                    } else if (bean.code == 401) {
                        startActivity<LoginActivity>("type" to "normal")

                    }

                }

            }, AlipayKeyWordErrorConsumer)

    }

    /**
     * Builds the order body from the current level and discount code. For example, level 3 with an
     * empty code_no gives {"code_no":"","vip_level":3}, because mapOf keeps insertion order and
     * Gson writes entries in that order.
     */
    private fun InitAlipay(keyword: String) {
        val data = mapOf(
            "code_no" to ConfigUtils.code_no,
            "vip_level" to level
        )
        val json = Gson().toJson(data)
        LogUtil.e("json", json)
        // The same string serves as AES key and IV. It reads the Keyword field, which on this path
        // equals the keyword argument just assigned by Alipay.
        val encrypt = AESCBCUtil.encrypt(json, Keyword, Keyword)

        RxHttp.postJson(NetWorkUtils.alipay)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .add("data", encrypt)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe(AlipayOrderConsumer(this, keyword), AlipayOrderErrorConsumer)

    }


    /**
     * Same two-step flow as Alipay, but for the one-off WeChat order, and a non-200, non-401 reply
     * is shown as a toast of bean.msg.
     */
    private fun WechatPay() {

        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(object : Consumer<RxKeyWordBean> {
                @SuppressLint("CheckResult")
                @Throws(Throwable::class)
                override fun accept(bean: RxKeyWordBean) {

                    if (bean.code == 200) {
                        Keyword = MD5Utils.MD5Encoder(bean.data.tp_key)
                        InitWechatPay(Keyword)


                    } else if (bean.code == 401) {

                        startActivity<LoginActivity>("type" to "normal")

                    } else {
                        showToast(bean.msg)
                    }

                }

            }, WechatPayKeyWordErrorConsumer)

    }

    /**
     * Sends the same code_no and vip_level body as InitAlipay, but to wXPay.
     */
    private fun InitWechatPay(keyword: String) {
        val data = mapOf(
            "code_no" to ConfigUtils.code_no,
            "vip_level" to level
        )
        val json = Gson().toJson(data)
        LogUtil.e("json", json)
        val encrypt = AESCBCUtil.encrypt(json, Keyword, Keyword)

        RxHttp.postJson(NetWorkUtils.wXPay)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .add("data", encrypt)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe(WechatPayOrderConsumer(this, keyword), WechatPayOrderErrorConsumer)

    }

    /**
     * Clears the shared discount and code so that the next visit to the screen shows the life plan
     * without a discount.
     */
    override fun onDestroy() {
        super.onDestroy()
        ConfigUtils.youhuiPrice = 0.0
        ConfigUtils.code_no = ""

    }


    /**
     * Runs on every onResume, so each return refetches prices and reassigns every click listener.
     */
    private fun initView() {

        initPriceData()


        // After finishing, the "vip" key is passed to DestroyActivityUtil. It is the same key that
        // confirm registers this activity under.
        unback.onClick {

            finish()

            DestroyActivityUtil.destoryActivity("vip")
        }

        alback.onClick {
            finish()
            DestroyActivityUtil.destoryActivity("vip")

        }



        // The saved "vip" flag picks one of two layout variants, with their own header, confirm
        // button and text colours. Only the false branch binds the status bar to view1.
        if (getSharedPreferencesBoolean("vip")) {

            top.visibility = View.VISIBLE
            top_un.visibility = View.GONE
            untop.visibility = View.GONE
            ready.visibility = View.VISIBLE

            confirm.visibility = View.VISIBLE
            confirm_un.visibility = View.GONE

            month_money.setTextColor(resources.getColor(R.color.color_0D0D40))
            life_money.setTextColor(resources.getColor(R.color.color_0D0D40))
            year_money.setTextColor(resources.getColor(R.color.color_0D0D40))
            quanyititle.setTextColor(resources.getColor(R.color.color_DDA440))
            initImmersionBar()

        } else {
            top.visibility = View.GONE
            top_un.visibility = View.VISIBLE
            untop.visibility = View.VISIBLE
            ready.visibility = View.GONE

            confirm.visibility = View.GONE
            confirm_un.visibility = View.VISIBLE

            month_money.setTextColor(resources.getColor(R.color.color_0091FF))
            life_money.setTextColor(resources.getColor(R.color.color_0091FF))
            year_money.setTextColor(resources.getColor(R.color.color_0091FF))
            quanyititle.setTextColor(resources.getColor(R.color.color_000000))

            ImmersionBar.with(this)
                .statusBarView(R.id.view1)
                .init()
        }

        // Month selects level 2 at the lianxu price and always resets the channel to WeChat, so a
        // prior Alipay choice is dropped.
        month.onClick {
            youhui.visibility = View.GONE
            month.setBackgroundResource(R.drawable.shape_vip_type)
            life.setBackgroundResource(R.drawable.shape_vip_type_un)
            year.setBackgroundResource(R.drawable.shape_vip_type_un)
            money.text = "¥" + lianxu_money_num
            level = 2
            if (ConfigUtils.vip_Level != 1) {
                alipay_lay.visibility = View.VISIBLE
                lianxu_layout.visibility = View.VISIBLE
                lianxu_check_.also { it.isChecked = true }
                youhuima.visibility = View.GONE
                youhui_line.visibility = View.GONE
            }

            payType = 0
            alipay.also { it.isChecked = false }
            wechat.also { it.isChecked = true }

            payType = 0

        }
        // Life selects level 1. With a discount, for example life_money_num 98.0 and youhuiPrice
        // 10.5, the text becomes "¥87.50" and youhui reads "已优惠¥10.5".
        life.onClick {
            life.setBackgroundResource(R.drawable.shape_vip_type)
            month.setBackgroundResource(R.drawable.shape_vip_type_un)
            year.setBackgroundResource(R.drawable.shape_vip_type_un)
            if (ConfigUtils.vip_Level != 1) {
                lianxu_layout.visibility = View.GONE
                youhuima.visibility = View.VISIBLE
                youhui_line.visibility = View.VISIBLE
            }
            if (ConfigUtils.youhuiPrice == 0.0) {
                money.text = "¥" + life_money_num
                youhui.visibility = View.GONE
            } else {
                money.text = "¥" + (getNoMoreThanTwoDigits(life_money_num - ConfigUtils.youhuiPrice))
                youhui.visibility = View.VISIBLE
                youhui.text = "已优惠¥" + ConfigUtils.youhuiPrice
            }
            lianxu_check_.also { it.isChecked = false }
            alipay_lay.visibility = View.VISIBLE
            level = 1
        }

        // Year selects level 3 and unchecks lianxu. When vip_Level is not 1, it also hides the
        // discount views.
        year.onClick {
            year.setBackgroundResource(R.drawable.shape_vip_type)
            life.setBackgroundResource(R.drawable.shape_vip_type_un)
            month.setBackgroundResource(R.drawable.shape_vip_type_un)
            money.text = "¥" + yeay_money_num
            lianxu_check_.also { it.isChecked = false }
            level = 3
            if (ConfigUtils.vip_Level != 1) {
                lianxu_layout.visibility = View.GONE
                alipay_lay.visibility = View.VISIBLE
                youhuima.visibility = View.GONE
                youhui_line.visibility = View.GONE
                youhui.visibility = View.GONE
            }

        }


        // Toggles the month plan between level 2 (lianxu checked, Alipay row hidden) and level 4
        // (unchecked, Alipay row shown), so only level 4 can be paid through Alipay here.
        lianxu.onClick {

            if (lianxu_check_.isChecked) {
                lianxu_check_.also { it.isChecked = false }
                money.text = "¥" + month_money_num
                level = 4

                alipay_lay.visibility = View.VISIBLE
            } else {
                lianxu_check_.also { it.isChecked = true }
                money.text = "¥" + lianxu_money_num
                level = 2
                alipay_lay.visibility = View.GONE


            }

            month.setBackgroundResource(R.drawable.shape_vip_type)
            life.setBackgroundResource(R.drawable.shape_vip_type_un)
            year.setBackgroundResource(R.drawable.shape_vip_type_un)
        }

        // Choosing WeChat turns a level 4 month back into level 2 with lianxu checked, so a WeChat
        // month plan is always the lianxu one.
        wechat_lay.onClick {


            alipay.also { it.isChecked = false }
            wechat.also { it.isChecked = true }
            payType = 0
            LogUtil.e("eeeeee", level.toString())
            if (level == 4) {
                LogUtil.e("eeeeee", level.toString())
                level = 2
                lianxu_check_.also { it.isChecked = true }
                money.text = "¥" + lianxu_money_num
                lianxu_layout.visibility = View.VISIBLE
            }
        }

        // Choosing Alipay turns level 2 into level 4, which keeps level 2 tied to WeChat.
        alipay_lay.onClick {
            alipay.also { it.isChecked = true }
            wechat.also { it.isChecked = false }
            payType = 1
            if (level == 2) {
                level = 4
                lianxu_check_.also { it.isChecked = false }
                money.text = "¥" + month_money_num
                lianxu_layout.visibility = View.GONE
            }

        }

        // Dispatch: a WeChat level 2 plan goes to WechatSign, any other WeChat plan to WechatPay,
        // and payType 1 to Alipay.
        confirm.onClick {
            // Both confirm buttons throttle on the R.id.confirm key, so they share one
            // double-click window.
            if (ButtonUtils.isFastDoubleClick(R.id.confirm)) {
                showToast("请稍后再试")
            } else {

                // When vip_Level is 2, no order is placed and the activity is not registered; only
                // the dialog pointing to SettingActivity appears.
                if (ConfigUtils.vip_Level == 2) {
                    WechatSignDialog()
                } else {
                    if (payType == 0) {
                        if (level == 2) {
                            WechatSign()
                        } else {
                            WechatPay()
                        }


                    } else {
                        Alipay()
                    }
                    // Registration happens right after the request is started, before its reply
                    // arrives.
                    DestroyActivityUtil.addDestoryActivityToMap(this@NewVipActivity, "vip")

                }


            }
        }

        // Same dispatch as confirm, for the button shown in the other layout variant.
        confirm_un.onClick {
            if (ButtonUtils.isFastDoubleClick(R.id.confirm)) {
                showToast("请稍后再试")
            } else {
                if (ConfigUtils.vip_Level == 2) {
                    WechatSignDialog()
                } else {
                    if (payType == 0) {
                        if (level == 2) {
                            WechatSign()
                        } else {
                            WechatPay()
                        }
                    } else {
                        Alipay()
                    }
                    DestroyActivityUtil.addDestoryActivityToMap(this@NewVipActivity, "vip")

                }


            }

        }


    }

    /**
     * First step of the WeChat level 2 flow: it fetches the key and passes it to
     * InitWechatSignData.
     */
    private fun WechatSign() {
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(object : Consumer<RxKeyWordBean> {
                @SuppressLint("CheckResult")
                @Throws(Throwable::class)
                override fun accept(bean: RxKeyWordBean) {

                    if (bean.code == 200) {
                        Keyword = MD5Utils.MD5Encoder(bean.data.tp_key)
                        InitWechatSignData(Keyword)


                    } else if (bean.code == 401) {

                        startActivity<LoginActivity>("type" to "normal")

                    } else {
                        showToast(bean.msg)
                    }

                }

            }, WechatSignKeyWordErrorConsumer)

    }


    /**
     * Shows a centred dialog from dialog_sign. Its confirm opens SettingActivity and dismisses it,
     * and its close button is handled by CloseSignDialogAction.
     */
    private fun WechatSignDialog() {

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setView(
            LayoutInflater.from(this)
                .inflate(R.layout.dialog_sign, null)
        )
        // builder.show() returns a dialog that is already showing, which is why window is non-null
        // at the next line.
        val show = builder.show()
        val window = show.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setGravity(Gravity.CENTER)
        // 获取Dialog中的控件 设置监听
        show.findViewById<TextView>(R.id.confirm)?.onClick {
            show.context.startActivity<SettingActivity>()
            show.dismiss()
        }

        show.findViewById<ImageView>(R.id.close)?.onClick(block = CloseSignDialogAction(show))
        // 设置属性
        val layoutParams = window.attributes
        layoutParams.y = 20
        val display = window.windowManager.defaultDisplay
        // Width is 80% of the display width; for example, 1080 px gives 864.
        layoutParams.width = (display.width * 0.8).toInt() // 设置dialog宽度为屏幕的0.8
        window.attributes = layoutParams
        // Called again on the already showing dialog after the window attributes are reassigned.
        show.show()

    }

    /**
     * Encrypts {"type_id":1} with the keyword argument as both key and IV. Unlike the order
     * requests, this one leaves RxHttp's assembly enabled.
     */
    private fun InitWechatSignData(keyword: String) {
        val data = mapOf(
            "type_id" to 1
        )
        val json = Gson().toJson(data)
        val encrypt = AESCBCUtil.encrypt(json, keyword, keyword)


        RxHttp.postJson(NetWorkUtils.wxSign)
            .addHeader("token", ConfigUtils.token)
            .add("data", encrypt)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe(WechatSignDataConsumer(this, keyword), WechatSignDataErrorConsumer)
    }

    /**
     * Prices and view state are refreshed here rather than in onCreate, so they are reloaded after
     * returning from login, settings or payment.
     */
    override fun onResume() {
        super.onResume()
        initView()
    }

    /**
     * A failed request only prints its stack trace. A 401 opens LoginActivity, and any other code
     * leaves the prices as they were.
     */
    private fun initPriceData() {
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(object : Consumer<RxKeyWordBean> {
                @SuppressLint("CheckResult")
                @Throws(Throwable::class)
                override fun accept(bean: RxKeyWordBean) {

                    if (bean.code == 200) {
                        Keyword = MD5Utils.MD5Encoder(bean.data.tp_key)
                        initPriceDatastr(Keyword)


                    } else if (bean.code == 401) {

                        startActivity<LoginActivity>("type" to "normal")

                    }

                }

            }, { it.printStackTrace() })

    }


    /**
     * Sends no body and uses no encryption; the key is passed only to PriceDataConsumer for the
     * reply.
     */
    private fun initPriceDatastr(keyword: String) {
        RxHttp.postJson(NetWorkUtils.initPrice)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe(PriceDataConsumer(this, keyword), PriceDataErrorConsumer)

    }


    /**
     * Rounds to two decimals with the default locale, for example 87.5 gives "87.50". In locales
     * with a comma separator the result contains a comma.
     */
    fun getNoMoreThanTwoDigits(number: Double): String {
        val format = String.format("%.2f", number)
        LogUtil.e("保留小数点后两位", format)
        return format
    }


    /**
     * Public entry for checking an Alipay result: it fetches a fresh key and passes it, with
     * outTradeNo, to AlipayResultCheckConsumer.
     */
    fun AliPaySucess(outTradeNo: String) {
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(AlipayResultCheckConsumer(this, outTradeNo), AlipayResultCheckErrorConsumer)
    }


    /**
     * Built during instance construction, before onCreate, and holds a reference to this activity.
     */
    val mHandler = VipHandler(this)
}
