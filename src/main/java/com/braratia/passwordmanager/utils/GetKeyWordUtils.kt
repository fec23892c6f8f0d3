/*
 * Fetches a key word from the server using the session token, caches the MD5 of the returned
 * tp_key, and decrypts AES-CBC text with a key derived from a passphrase.
 */
package com.braratia.passwordmanager.utils

import android.content.Context

import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.network.NetWorkUtils

import io.reactivex.rxjava3.functions.Consumer

import rxhttp.wrapper.param.RxHttp

object GetKeyWordUtils {

    /**
     * Set from the request callback: the MD5 of tp_key on code 200, and empty on any other code or
     * on a request error.
     */
    var keyWord: String = ""

    // Starts an async refresh and returns the currently cached key word.
    fun GetKeyWord(context: Context): String {
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .subscribe(Consumer<RxKeyWordBean> { keyBean ->
                keyWord = getKeyWord(
                    keyBean.data.tp_key,
                    keyBean.code,
                    context
                )
            }, Consumer<Throwable> { keyWord = "" })
        return keyWord
    }

    private fun getKeyWord(tpKey: String, code: Int, context: Context): String {
        return if (code == 200) {
            MD5Utils.MD5Encoder(tpKey)
        } else {
            ""
        }
    }

    /**
     * The MD5 of passnokey serves as both the key and the IV.
     */
    fun decrypt2str(cipherText: String, passnokey: String): String {
        LogUtil.e("传递信息", cipherText)
        return AESCBCUtil.strdecrypt(cipherText, MD5Utils.MD5Encoder(passnokey), MD5Utils.MD5Encoder(passnokey))
    }
}
