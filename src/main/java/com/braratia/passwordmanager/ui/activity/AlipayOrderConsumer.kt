/*
 * Handles an order response: on code 201 it AES-decrypts data, using the keyword as both key and
 * IV, and parses it as AliPayBean. It then runs PayTask.payV2 with ali_pay_pre on a new thread and
 * posts the result to the activity's mHandler under the Ali_Pay code. Any other code shows the
 * response message as a toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Message

import com.alipay.sdk.app.PayTask
import com.braratia.passwordmanager.bean.AliPayBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson

import io.reactivex.rxjava3.functions.Consumer

internal class AlipayOrderConsumer(private val activity: NewVipActivity, private val keyword: String) : Consumer<RxDateBean> {
    override fun accept(it: RxDateBean) {
        if (it.code == 201) {
            val pay = AESCBCUtil.decrypt(it.data, keyword, keyword)
            LogUtil.e("data", pay)
            val payBean = Gson().fromJson(pay, AliPayBean::class.java)
            // PayTask blocks, so the payment runs off the main thread
            val payRun = Runnable {
                val alipay = PayTask(activity)
                val result = alipay.payV2(payBean.ali_pay_pre, true)
                val msg = Message()
                // The handler tells incoming results apart by what, so Ali_Pay routes this result
                // to the activity's Alipay branch.
                msg.what = activity.Ali_Pay
                msg.obj = result
                activity.mHandler.sendMessage(msg)
            }
            val payThread = Thread(payRun)
            payThread.start()
        } else {
            showToast(it.msg)
        }
    }
}
