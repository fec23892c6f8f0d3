/*
 * Decrypts the share-data reply and hands its fields to a ShareUtils call chosen by the owner's
 * type and typeId. The data is decrypted with the key that encrypted the request, then parsed by
 * Gson into the bean matching type. A 401 opens LoginActivity. Other codes, and any type/typeId
 * pair not matched below, do nothing.
 */
package com.braratia.passwordmanager.ui.fragment

import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.ShareImgBean
import com.braratia.passwordmanager.bean.ShareMiniProgramBean
import com.braratia.passwordmanager.bean.ShareUrlBean
import com.braratia.passwordmanager.ui.activity.LoginActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.ShareUtils
import com.google.gson.Gson

import io.reactivex.rxjava3.functions.Consumer

import org.jetbrains.anko.startActivity

class GetShareDataResponseConsumer(val owner:GetShareDataKeyConsumer, val keyWord: String):Consumer<RxDateBean> {
    override fun accept(it: RxDateBean) {
        if (it.code==200){
            val data = it.data
            // keyWord is used as both key and IV, mirroring the encrypt call in
            // GetShareDataKeyConsumer.
            val string = AESCBCUtil.decrypt(data, keyWord, keyWord)
            LogUtil.e("data_str", string)
            // Example: type 1 with typeId 2 parses a ShareUrlBean and calls shareQQ. Type 1 with
            // typeId 3 parses the bean but shares nothing.
            if (owner.type==1){
               //鏈接分享
                val shareUrlBean = Gson().fromJson(string, ShareUrlBean::class.java)
                // Argument order differs per target: img_url is passed second for
                // shareWechatMonents but last for shareQQ.
                if (owner.typeId==1){
                    //微信朋友圈
                    ShareUtils.shareWechatMonents(shareUrlBean.title, shareUrlBean.img_url, shareUrlBean.url)
                }else if (owner.typeId==2){
                    //qq
                    ShareUtils.shareQQ(shareUrlBean.title, shareUrlBean.text, shareUrlBean.url, shareUrlBean.img_url)
                }
            }else if (owner.type==2){
                //小程序
                val bean = Gson().fromJson(string, ShareMiniProgramBean::class.java)
                LogUtil.e("share小程序", bean.toString())
                // Type 2 never checks typeId, so every mini-program reply reaches
                // shareMiniProgram.
                ShareUtils.shareMiniProgram(bean.title, bean.path, bean.url, bean.text, bean.img_url)
            }else if (owner.type==3){
                //图片
                val shareImgBean = Gson().fromJson(string, ShareImgBean::class.java)
                // typeId 3 and 4 only apply under type 3, while type 1 only recognises 1 and 2.
                if (owner.typeId==3){
                    //qq空间
                    ShareUtils.QQZoneshare(shareImgBean.title, shareImgBean.url, shareImgBean.text,shareImgBean.img_url,shareImgBean.site,shareImgBean.siteUrl)
                }else if (owner.typeId==4){
                    //Sina微博
                    ShareUtils.SinaShare(shareImgBean.text,shareImgBean.img_url)
                }
            }
        }else if (it.code==401){
            // Same login redirect, with type "normal", as the multi-delete flow uses.
            owner.fragment.requireActivity().startActivity<LoginActivity>("type" to "normal")
        }

    }
}
