/*
 * Handles an order response: on code 201 it decrypts data, using the keyword as both key and IV,
 * and reads wx_pay_pre from the parsed PayBean. It then posts that value from a new thread to the
 * activity's mHandler under the Wx_Pay code. Code 401 opens LoginActivity with type set to normal,
 * and any other code toasts the response message.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Message

import com.braratia.passwordmanager.bean.PayBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson

import io.reactivex.rxjava3.functions.Consumer

import org.jetbrains.anko.startActivity

internal class WechatPayOrderConsumer(private val activity: NewVipActivity, private val keyword: String) : Consumer<RxDateBean> {
    override fun accept(it: RxDateBean) {
        if (it.code == 201) {
            val pay = AESCBCUtil.decrypt(it.data, keyword, keyword)
            LogUtil.e("data", pay)
            val payBean = Gson().fromJson(pay, PayBean::class.java)
            val wx_pay_pre = payBean.wx_pay_pre
            // The thread does no blocking work; it only hands wx_pay_pre to mHandler, which
            // handles it on that handler's own looper.
            val payRun = Runnable {
                val msg = Message()
                msg.what = activity.Wx_Pay
                msg.obj = wx_pay_pre
                activity.mHandler.sendMessage(msg)
            }
            val payThread = Thread(payRun)
            payThread.start()

        } else if (it.code == 401) {
            activity.startActivity<LoginActivity>("type" to "normal")
        } else {
            showToast(it.msg)
        }
    }
}
