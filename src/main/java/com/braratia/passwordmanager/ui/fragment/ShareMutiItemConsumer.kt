/*
 * Handles the keyword response for sharing several items. On code 200 it derives a key from
 * tp_key, encrypts the given map as JSON and posts it to the multi-share endpoint. A 201 reply is
 * decrypted with the same key and passed to the fragment's confirm dialog. A 401 opens
 * LoginActivity, and any other code is ignored.
 */
package com.braratia.passwordmanager.ui.fragment

import androidx.appcompat.app.AlertDialog
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.activity.LoginActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.rxjava.rxlife.lifeOnMain
import io.reactivex.rxjava3.functions.Consumer
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class ShareMutiItemConsumer(
    private val fragment: AllPassWordFragment,
    private val map: Map<*, *>,
    private val dialog: AlertDialog?
) : Consumer<RxKeyWordBean> {
    override fun accept(t: RxKeyWordBean) {
        if (t.code == 200) {
            // The MD5 of tp_key is used as both the AES key and the IV, and it is captured here so
            // the reply can be decrypted with it.
            val key = MD5Utils.MD5Encoder(t.data.tp_key)
            val json = Gson().toJson(map)
            val encrypt = AESCBCUtil.encrypt(json, key, key)
            // Assembly is disabled so that only the token header and the encrypted data field are
            // sent. Results arrive on the main thread, bound to the fragment's lifecycle, and
            // failures go to GetKeyWordErrorConsumer.
            RxHttp.postJson(NetWorkUtils.muti_share)
                .setAssemblyEnabled(false)
                .addHeader("token", ConfigUtils.token)
                .add("data", encrypt)
                .asClass(RxDateBean::class.java)
                .lifeOnMain(fragment)
                .subscribe(Consumer {
                    LogUtil.e("获取数据", "" + it?.data)
                    // Only 201 counts as success. The input dialog is dismissed before the confirm
                    // dialog opens, and any other code shows the server message as a toast.
                    if (it?.code == 201) {
                        val data = AESCBCUtil.decrypt(it.data, key, key)
                        dialog!!.dismiss()
                        fragment.showConfirmDialog(key, data)
                    } else {
                        showToast(it?.msg)
                    }
                }, GetKeyWordErrorConsumer)
        } else if (t.code == 401) {
            fragment.requireActivity().startActivity<LoginActivity>("type" to "normal")
        }
    }
}
