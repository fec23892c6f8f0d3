/*
 * When the password-list request fails, it hides the progress and shows a retry toast. It then
 * logs data encrypted with keyWord as both key and IV, plus the error's message.
 */
package com.braratia.passwordmanager.ui.fragment

import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.showToast

import io.reactivex.rxjava3.functions.Consumer

class RequestAllPasswordErrorConsumer(val keyWord: String,val data:String): Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AESCBCUtil.cancelProgress()
        showToast("请求失败，请重试")
        LogUtil.e("解密数据", AESCBCUtil.encrypt(data, keyWord, keyWord))
        LogUtil.e("liebiao_error", t.message)
    }
}
