/*
 * On a key-word reply with code 200, it stores a key derived from tp_key and posts the order
 * number, encrypted with that key, to wx_Sucess with the saved token, bound to the activity's
 * lifecycle on the main thread. A 200 reply is decrypted and parsed as WxSucessBean. pay_status 2
 * records membership in preferences and in ConfigUtils and switches the activity's views to the
 * member layout, while any other status shows a failure toast. A non-200 reply shows the fail
 * panel and lets the no and back views close the activity.
 */
package com.braratia.passwordmanager.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.bean.WxSucessBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.GetKeyWordUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain

import io.reactivex.rxjava3.functions.Consumer

import rxhttp.wrapper.param.RxHttp

internal class AlipayResultCheckConsumer(private val activity: NewVipActivity, private val outTradeNo: String) :
    Consumer<RxKeyWordBean> {
    override fun accept(it: RxKeyWordBean) {
        // Any other code is ignored, so no confirmation request is sent.
        if (it.code == 200) {
            // The MD5 of the server-issued key serves as both AES key and IV
            GetKeyWordUtils.keyWord = MD5Utils.MD5Encoder(it.data.tp_key)!!
            // The order number is the only field, serialized to a one-key JSON object before
            // encryption.
            var parm1 = mapOf("order_no" to outTradeNo)
            val data = Gson().toJson(parm1)
            // The reply below is decrypted with whatever GetKeyWordUtils.keyWord holds when the
            // reply arrives, so this key must still be in place then.
            RxHttp.postJson(NetWorkUtils.wx_Sucess)
                .addHeader("token", ConfigUtils.token)
                .add("data", AESCBCUtil.encrypt(data, GetKeyWordUtils.keyWord, GetKeyWordUtils.keyWord))
                .asClass(RxDateBean::class.java)
                .lifeOnMain(activity)
                .subscribe { bean: RxDateBean ->
                    if (bean.code == 200) {
                        // The discount price and code are reset for every 200 reply, before
                        // pay_status is checked, so they are cleared even when the status is not
                        // 2.
                        ConfigUtils.youhuiPrice = 0.0
                        ConfigUtils.code_no = ""
                        val callBack = AESCBCUtil.decrypt(bean.data, GetKeyWordUtils.keyWord, GetKeyWordUtils.keyWord)
                        LogUtil.e("回调结果", callBack)
                        val data = Gson().fromJson(callBack, WxSucessBean::class.java)
                        // Only pay_status 2 counts as paid, and every other value takes the
                        // failure branch.
                        if (data.pay_status == 2) {
                            // The vip flag goes both to preferences and to ConfigUtils.isVip, so
                            // it survives a restart and takes effect in the running session.
                            val sp: SharedPreferences = activity.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE)
                            val editor = sp.edit()
                            editor.putBoolean("vip", true)
                            editor.apply()
                            ConfigUtils.isVip = true
                            // The paid layout shows top, ready and confirm, hides top_un, untop
                            // and confirm_un, and gives all three price texts the same colour.
                            activity.findViewById<RelativeLayout>(R.id.top).visibility = View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.top_un).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.untop).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ready).visibility = View.VISIBLE
                            activity.findViewById<TextView>(R.id.confirm).visibility = View.VISIBLE
                            activity.findViewById<TextView>(R.id.confirm_un).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.month_money).setTextColor(activity.resources.getColor(R.color.color_0D0D40))
                            activity.findViewById<TextView>(R.id.life_money).setTextColor(activity.resources.getColor(R.color.color_0D0D40))
                            activity.findViewById<TextView>(R.id.year_money).setTextColor(activity.resources.getColor(R.color.color_0D0D40))
                            activity.initImmersionBar()
                        } else {
                            // Shows a fixed failure text, and the layout stays unchanged.
                            showToast("充值失败")
                        }
                    } else {
                        // The success panel is hidden and the fail panel shown with a failure
                        // title. Both no and back are wired to finish the activity, and the
                        // server's msg is still toasted.
                        activity.findViewById<LinearLayout>(R.id.sucess).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.fail).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.title_text).text = "充值失败"
                        activity.findViewById<TextView>(R.id.no).onClick {
                            activity.finish()
                        }
                        activity.findViewById<ImageView>(R.id.back).onClick {
                            activity.finish()
                        }
                        showToast(bean.msg)
                    }
                }
        }
    }
}
