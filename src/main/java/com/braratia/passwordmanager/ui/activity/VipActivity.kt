/*
 * Shows the VIP upgrade screen: a web page, the current price and a recharge button that starts a
 * WeChat payment. Each server call first fetches a key, turns it into an MD5 string held in
 * Keyword, and uses that string as both AES-CBC key and IV to encrypt the JSON request body and
 * decrypt the reply. onResume loads the price each time the screen returns. A recharge tap repeats
 * the key fetch and sends the entered code to the pay endpoint; the decoded payment data passes
 * through a worker thread to mHandler, which hands a PayReq to the WeChat API created in onCreate.
 */
package com.braratia.passwordmanager.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PayBean
import com.braratia.passwordmanager.bean.PriceBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.bean.WxPayPre
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ButtonUtils
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.functions.Consumer

import kotlinx.android.synthetic.main.activity_vip.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent

import rxhttp.wrapper.param.RxHttp

class VipActivity : BaseActivity() {
    /**
     * Created and registered with ConfigUtils.APP_ID in onCreate; it must exist before mHandler
     * receives a payment message, or the lateinit access throws.
     */
    private lateinit var api: IWXAPI
    /**
     * MD5 string of the last fetched tp_key, used as AES key and IV; empty until a key request
     * succeeds, and overwritten by every later one.
     */
    private var Keyword = ""

    /**
     * Message code for a ready payment request; -0x01 is -1.
     */
    private val Wx_Pay = -0x01

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity,
     * normally the main thread, and handleMessage runs there even when the message comes from the
     * thread started in InitWxPayInfo.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                Wx_Pay -> {
                    // Only InitWxPayInfo sends Wx_Pay, and it always puts a WxPayPre into obj.
                    val pre = msg.obj as WxPayPre
                    LogUtil.e(
                        "braratia_1",
                        pre.appid + "+" + pre.noncestr + "+" + pre.`package` + "+" + pre.partnerid + "+" + pre.prepayid + "+" + pre.sign
                    )
                    // Copies each server-supplied field unchanged into the WeChat request.
                    val req = PayReq()
                    req.appId = pre.appid
                    req.nonceStr = pre.noncestr
                    req.packageValue = pre.`package`
                    req.partnerId = pre.partnerid
                    req.prepayId = pre.prepayid
                    req.timeStamp=pre.timestamp
                    req.sign = pre.sign
                    api.sendReq(req)
                    // The order number is kept in the shared ConfigUtils after sendReq has been
                    // called.
                    ConfigUtils.wx_order_no = pre.order_no
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)

        // The handler's payment path needs api, so it is set up before initView adds the click
        // listeners.
        api = WXAPIFactory.createWXAPI(this, ConfigUtils.APP_ID)
        api.registerApp(ConfigUtils.APP_ID)
        initView()
    }

    private fun initView() {
        back.onClick {
            finish()
        }
        initImmersionBar()

        recharge.onClick {
            // The text in ed_cdkey becomes code_no in the pay request; a tap that ButtonUtils
            // reports as a fast repeat of this button is dropped, so quick repeat taps start no
            // extra key-and-pay chains.
            if (!ButtonUtils.isFastDoubleClick(R.id.recharge)) GetKeyWord(ed_cdkey.text.toString())
        }
        wenhao.onClick {
            showWhiteDialog()

        }
        //加载Html
        webview.loadUrl(NetWorkUtils.vip_url)
        webview.settings.javaScriptEnabled = true//开启JavaScript支持

        //开启本地DOM存储
        webview.settings.domStorageEnabled = true
        //开启缩放功能
        webview.settings.setSupportZoom(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the button and title follow the current
        // ConfigUtils.isVip value and the price is fetched again.
        if (ConfigUtils.isVip) {
            recharge.visibility = View.GONE
            already.visibility = View.VISIBLE
            title_text.text = "VIP会员"
        } else {
            title_text.text = "升级VIP"
            recharge.visibility = View.VISIBLE
            already.visibility = View.GONE
        }
        initPriceData()
    }

    @SuppressLint("CheckResult")
    private fun initPriceData() {
        RxHttp.postJson(NetWorkUtils.get_KeyWord).setAssemblyEnabled(false).addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(Consumer<RxKeyWordBean> { bean ->
                if (bean.code == 200) {
                    // The hashed tp_key becomes both key and IV for the price request.
                    Keyword = MD5Utils.MD5Encoder(bean.data.tp_key)
                    val map = HashMap<String, String>()
                    // The price request carries an empty code_no; Gson turns this map into
                    // {"code_no":""}.
                    map["code_no"] = ""
                    val json_str = Gson().toJson(map)
                    initPriceDatastr(json_str, Keyword)
                } else if (bean.code == 401) {
                    // Code 401 opens LoginActivity with type "normal"; other codes and network
                    // errors are ignored with no message.
                    startActivity<LoginActivity>("type" to "normal")
                }


            }, Consumer<Throwable> { throwable ->

            })
    }

    @SuppressLint("CheckResult")
    private fun initPriceDatastr(json_str: String, keyword: String) {
        LogUtil.e("price", json_str)

        LogUtil.e("price", AESCBCUtil.encrypt(json_str, Keyword, Keyword))

        // The body is encrypted under the Keyword field and sent as the single data field; the
        // reply is decrypted with the keyword argument, which initPriceData passes the same value.
        RxHttp.postJson(NetWorkUtils.initPrice).addHeader("token", ConfigUtils.token)
            .add("data", AESCBCUtil.encrypt(json_str, Keyword, Keyword))
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe(Consumer<RxDateBean> { bean ->
                if (bean.code == 200) {
                    // After decrypting, the JSON is parsed as PriceBean; the price is saved to
                    // ConfigUtils and shown with a ¥ prefix, so a price whose text is 30 shows as
                    // "¥ 30".
                    val data = AESCBCUtil.decrypt(bean.data, keyword, keyword)
                    LogUtil.e("data", data)

                    val priceBean = Gson().fromJson(data, PriceBean::class.java)
                    ConfigUtils.price = priceBean.price
                    price.text = "¥ " + priceBean.price.toString()
                } else {
                    // Any code other than 200 shows the server's msg as a toast.
                    showToast(bean.msg)
                }
            })
    }

    /**
     * 获取优惠码弹出框
     */
    private fun showWhiteDialog() {
        val dialog: AlertDialog
        val builder = AlertDialog.Builder(this)
        // The dialog shows the dialog_youhuima layout; no buttons or listeners are set here.
        builder.setView(LayoutInflater.from(this).inflate(R.layout.dialog_youhuima, null))
        dialog = builder.show()
        val window = dialog.window
        // The window is read after show, so the transparent background and centred gravity are
        // applied to the already shown dialog.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.y = 20//设置Y轴坐标，正值向下，负值向上
        // Width wraps the inflated layout instead of using the default dialog width.
        lp.width = wrapContent
        window.attributes = lp
        dialog.show()
    }

    @SuppressLint("CheckResult")
    private fun GetKeyWord(code_no: String) {
        // Same key request as initPriceData; each pay attempt fetches a fresh key and replaces
        // Keyword.
        RxHttp.postJson(NetWorkUtils.get_KeyWord).setAssemblyEnabled(false).addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(Consumer<RxKeyWordBean> { bean ->
                if (bean.code == 200) {
                    Keyword = MD5Utils.MD5Encoder(bean.data.tp_key)
                    // For example code_no "ABC" gives {"code_no":"ABC"}, which is encrypted before
                    // PayVip sends it; an empty field sends {"code_no":""}.
                    val map = mapOf("code_no" to code_no)
                    val json_str = Gson().toJson(map)
                    val payjson = AESCBCUtil.encrypt(
                        json_str,
                        Keyword, Keyword
                    )
                    // Passes the key along so PayVip decrypts the reply with the key that
                    // encrypted the request. Non-200 replies and errors end the chain silently.
                    PayVip(payjson, Keyword)
                }


            }, Consumer<Throwable> { })
    }

    @SuppressLint("CheckResult")
    private fun PayVip(payjson: String, keyword: String) {
        // Unlike the other endpoints, this path is prefixed with NetWorkUtils.Rx_IP.
        RxHttp.postJson(NetWorkUtils.Rx_IP + NetWorkUtils.wXPay)
            .addHeader("token", ConfigUtils.token)
            .add("data", payjson)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe(Consumer<RxDateBean> { bean ->
                if (bean.code == 201) {
                    InitWxPayInfo(AESCBCUtil.decrypt(bean.data, keyword, keyword))
                    LogUtil.e("paydata", AESCBCUtil.decrypt(bean.data, keyword, keyword))
                } else {
                    showToast(bean.msg)
                }
            })
    }

    /**
     * Parses PayBean on the calling thread; the new thread only wraps wx_pay_pre in a Wx_Pay
     * message, which mHandler handles on its own thread, where the WeChat request is sent.
     */
    private fun InitWxPayInfo(json_str: String) {
        val payBean = Gson().fromJson(json_str, PayBean::class.java)
        val payRunnable = Runnable {
            val wxPayPre = payBean.wx_pay_pre
            val message = Message()
            message.what = Wx_Pay
            message.obj = wxPayPre
            mHandler.sendMessage(message)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }
}
