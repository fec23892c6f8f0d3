package com.braratia.passwordmanager.ui.activity

import android.widget.EditText
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.RxResponseBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.rxjava.rxlife.lifeOnMain
import java.io.Serializable
import rxhttp.wrapper.param.RxHttp

class AddPassWordActivity : BaseActivity() {

    /**
     * 将修改后的密码数据加密后提交到服务器更新，成功后收起输入法并关闭页面
     */
    private fun UpdatePassword(hashMap: Map<String, Serializable>, rsa: String) {
        val s = Gson().toJson(hashMap)
        RxHttp.postJson(NetWorkUtils.update_Password)
            .addHeader("token", ConfigUtils.token)
            .add("data", AESCBCUtil.encrypt(s, rsa, rsa))
            .asClass(RxResponseBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code == 201) {
                    showToast("密码更新完成")
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_password))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_title))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_zhanghu))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_1))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_1))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_1))
                    finish()
                } else {
                    showToast(it.msg)
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     *  存储密码到服务器，用于在编辑了全新的密码以后将数据打包加密保存到服务器
     */
    private fun SavePassWord(hashMap: Map<String, Serializable>, rsa: String) {
        val s = Gson().toJson(hashMap)
        LogUtil.e("save_data", AESCBCUtil.encrypt(s, rsa, rsa))
        RxHttp.postJson(NetWorkUtils.save_PassWord)
            .addHeader("token", ConfigUtils.token)
            .add("data", AESCBCUtil.encrypt(s, rsa, rsa))
            .setAssemblyEnabled(false)
            .asClass(RxResponseBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code == 201) {
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_password))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_title))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_zhanghu))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_1))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_2))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_3))
                    finish()
                } else {
                    showToast(it.msg)
                }
            }, {
                it.printStackTrace()
            }
            )
    }
}
