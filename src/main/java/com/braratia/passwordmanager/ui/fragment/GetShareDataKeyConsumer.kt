/*
 * First stage of sharing. On a 200 key reply, it derives the MD5 key, encrypts the map's JSON and
 * posts it to the share-data endpoint. The key is handed to GetShareDataResponseConsumer so the
 * reply is decrypted with the same value. type and typeId are only stored here, for the response
 * consumer to pick the share target.
 */
package com.braratia.passwordmanager.ui.fragment

import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.MD5Utils
import com.google.gson.Gson
import com.rxjava.rxlife.lifeOnMain

import io.reactivex.rxjava3.functions.Consumer

import rxhttp.wrapper.param.RxHttp

class GetShareDataKeyConsumer(val fragment: AllPassWordFragment, val map: Map<*, *>, val type:Int, val typeId:Int):Consumer<RxKeyWordBean> {
    override fun accept(t: RxKeyWordBean) {
        if (t.code==200){
            val key = MD5Utils.MD5Encoder(t.data.tp_key)
            val json = Gson().toJson(map)
            val data = AESCBCUtil.encrypt(json, key, key)
            // Failures reuse GetKeyWordErrorConsumer, and a non-200 key reply sends no request at
            // all.
            RxHttp.postJson(NetWorkUtils.shareData)
                    .addHeader("token", ConfigUtils.token)
                    .add("data", data)
                    .asClass(RxDateBean::class.java)
                    .lifeOnMain(fragment)
                    .subscribe(GetShareDataResponseConsumer(this, key), GetKeyWordErrorConsumer)
        }
    }
}
