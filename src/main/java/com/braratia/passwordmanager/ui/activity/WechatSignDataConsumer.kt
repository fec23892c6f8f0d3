/*
 * Handles a signing response: on code 201 it decrypts data, using the keyword as both key and IV,
 * and parses it as WxSignBean. It then posts pre_entrustweb_id from a new thread to the activity's
 * mHandler under the Wx_Sign code. Code 401 opens LoginActivity with type set to normal, and every
 * other code toasts the response message.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Message

import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.WxSignBean
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson

import io.reactivex.rxjava3.functions.Consumer

import org.jetbrains.anko.startActivity

internal class WechatSignDataConsumer(private val activity: NewVipActivity, private val keyword: String) : Consumer<RxDateBean> {
    override fun accept(it: RxDateBean) {
        if (it.code == 201) {
            val pay = AESCBCUtil.decrypt(it.data, keyword, keyword)
            LogUtil.e("data", pay)
            val sign = Gson().fromJson(pay, WxSignBean::class.java)
            // Only pre_entrustweb_id is taken from the parsed bean. It is logged and then becomes
            // the message object.
            val sign_data = sign.pre_entrustweb_id
            LogUtil.e("sign_data", sign_data)
            val signRun = Runnable {
                val msg = Message()
                msg.what = activity.Wx_Sign
                msg.obj = sign_data
                activity.mHandler.sendMessage(msg)
            }
            val signThread = Thread(signRun)
            signThread.start()

        } else if (it.code == 401) {
            activity.startActivity<LoginActivity>("type" to "normal")
        } else {
            showToast(it.msg)
        }
    }
}
