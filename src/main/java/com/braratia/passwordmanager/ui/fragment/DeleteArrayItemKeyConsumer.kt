/*
 * Second stage of multi-delete. On a 200 key reply, it derives a key, encrypts the JSON of the
 * given map and posts the result to the multi-delete endpoint. Success goes to
 * DeleteArrayItemResponseConsumer, which reads this instance's fragment and dialog back, and
 * failure goes to DeleteArrayItemErrorConsumer.
 */
package com.braratia.passwordmanager.ui.fragment

import com.braratia.passwordmanager.bean.ResponseBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.activity.LoginActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.MD5Utils
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.lifeOnMain

import io.reactivex.rxjava3.functions.Consumer

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class DeleteArrayItemKeyConsumer(val fragment: AllPassWordFragment, val map: Map<*, *>, val dialog: QMUIDialog?):Consumer<RxKeyWordBean>{
    override fun accept(it: RxKeyWordBean) {
        if (it.code==200){
            // The MD5 digest of tp_key is passed as both key and IV to the AES-CBC encrypt.
            val key = MD5Utils.MD5Encoder(it.data.tp_key)
            val json = Gson().toJson(map)
            val data = AESCBCUtil.encrypt(json, key, key)
            // setAssemblyEnabled(false) opts this request out of RxHttp's global parameter
            // assembly. lifeOnMain ties the subscription to the fragment's lifecycle and delivers
            // results on the main thread.
            RxHttp.postJson(NetWorkUtils.multiDelete)
                .setAssemblyEnabled(false)
                .addHeader("token", ConfigUtils.token)
                .add("data", data)
                .asClass(ResponseBean::class.java)
                .lifeOnMain(fragment)
                .subscribe(DeleteArrayItemResponseConsumer(this),
                        DeleteArrayItemErrorConsumer)
        }else if (it.code==401){
            // Codes other than 200 and 401 fall through with no request, toast or progress change.
            fragment.requireActivity().startActivity<LoginActivity>("type" to "normal")
        }
    }
}
