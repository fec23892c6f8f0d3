/*
 * Carries payment steps from messages back into NewVipActivity by matching msg.what against the
 * activity's Wx_Pay, Ali_Pay and Wx_Sign values. WeChat messages hold a prepared order or a sign
 * string, which becomes a WeChat request sent through activity.api. Alipay messages hold the
 * result map, and only a resultStatus of "9000" leads on to activity.AliPaySucess.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.braratia.passwordmanager.bean.AliPayBackBean
import com.braratia.passwordmanager.bean.PayResultBean
import com.braratia.passwordmanager.bean.WxPayPre
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
 * handleMessage runs on that thread.
 */
class VipHandler(private val activity: NewVipActivity) : Handler() {

    override fun handleMessage(msg: Message) {
        // The branch keys are values read from activity, not constants, so the first branch whose
        // value equals msg.what wins, and a what that matches none is ignored.
        when (msg.what) {
            activity.Wx_Pay -> {
                var pre = msg.obj as WxPayPre
                LogUtil.e("acme_1", "${pre.appid}+${pre.noncestr}+${pre.`package`}+${pre.partnerid}+${pre.prepayid}+${pre.sign}")
                val req = PayReq()
                req.appId = pre.appid
                req.nonceStr = pre.noncestr
                req.packageValue = pre.`package`
                req.partnerId = pre.partnerid
                req.prepayId = pre.prepayid
                req.timeStamp = pre.timestamp
                req.sign = pre.sign
                activity.api.sendReq(req)
                // The order number is stored in ConfigUtils.wx_order_no only after sendReq
                // returns.
                ConfigUtils.wx_order_no = pre.order_no
            }
            activity.Ali_Pay -> {
                val payResult = PayResultBean(msg.obj as Map<String, String>)
                LogUtil.e("返回数据", payResult.toString())
                var result = payResult?.getResult()
                LogUtil.e("返回数据", result)
                var resultStatus = payResult.getResultStatus()

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    LogUtil.e("返回数据", result)

                    // The result string is JSON whose alipay_trade_app_pay_response.out_trade_no
                    // is the order number passed to AliPaySucess. runOnUiThread runs the progress
                    // call at once when this handler is already on the main thread.
                    val aliPayBackBean = Gson().fromJson<AliPayBackBean>(result, AliPayBackBean::class.java)
                    activity.runOnUiThread { activity.showProgress("请稍等...") }
                    activity.AliPaySucess(aliPayBackBean.alipay_trade_app_pay_response.out_trade_no)

                } else {

                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    if (TextUtils.equals(resultStatus, "6001")) {
                    }
                }
            }
            activity.Wx_Sign -> {
                var wxsign = msg.obj as String
                LogUtil.e("wxsign", wxsign)
                val req = WXOpenBusinessWebview.Req()
                req.businessType = 12
                req.queryInfo = hashMapOf("pre_entrustweb_id" to wxsign)
                activity.api.sendReq(req)
            }
        }
    }
}
