/*
 * Lets the user change their display name: confirming a non-empty field fetches a key, then sends
 * the new name as encrypted JSON with that key. GetKeyWord must succeed before ResetName runs, and
 * both requests send the shared ConfigUtils.token header.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.ResponseBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class ResetNameActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resetname)
        initView()
    }
    private fun initView() {
        initImmersionBar()
        findViewById<TextView>(R.id.title_text).setText("修改名称")
        findViewById<ImageView>(R.id.back).onClick {
            finish()
        }
        // Prefills the current name from the "name" extra; the next line puts the cursor at its
        // end, e.g. "abc" gives a selection of 3.
        findViewById<EditText>(R.id.ed_name).setText(Editable.Factory.getInstance().newEditable(intent.getStringExtra("name")))
        findViewById<EditText>(R.id.ed_name).setSelection(Editable.Factory.getInstance().newEditable(intent.getStringExtra("name")).length)
        findViewById<TextView>(R.id.confirm).onClick {
            if (findViewById<EditText>(R.id.ed_name).getText().isEmpty()) {
                showToast("请输入用户昵称！")
                return@onClick
            }
            GetKeyWord(findViewById<EditText>(R.id.ed_name).getText().toString())
        }
        findViewById<ImageView>(R.id.clear).onClick {
            findViewById<EditText>(R.id.ed_name).setText(Editable.Factory.getInstance().newEditable(""))
        }
    }
    //获取秘钥
    private fun GetKeyWord(name: String) {
        // Callbacks run on the main thread and are bound to this activity's lifecycle through
        // lifeOnMain.
        RxHttp.postJson(NetWorkUtils.get_KeyWord).setAssemblyEnabled(false).addHeader("token", ConfigUtils.token).asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code == 200) {
                    // Encryption uses the MD5Encoder output of tp_key, not tp_key itself; codes
                    // other than 200 and 401 are ignored without a message.
                    val key = MD5Utils.MD5Encoder(it.data.tp_key)
                    ResetName(key,name)
                } else if (it.code == 401) {
                    // Login opens on top while this screen stays in the stack.
                    startActivity<LoginActivity>("type" to "normal")
                }
            }, {
                showToast("请求失败，请重试")
            })
    }
    override fun finish() {
        super.finish()
        // Hides the keyboard on every exit path, whether the back button or a successful rename.
        hideInput(this, findViewById<EditText>(R.id.ed_name))
    }
    //修改名称
    private fun ResetName(key: String, name: String) {
        val hashMap = HashMap<String, String>()
        hashMap.put("name", name)
        // Gson turns the map into {"name": ...}, which is encrypted and sent as the "data" field.
        val toJson = Gson().toJson(hashMap)
        RxHttp.postJson(NetWorkUtils.postResetName).addHeader("token",ConfigUtils.token).add("data", AESCBCUtil.encrypt(toJson, key, key)).
        asClass(ResponseBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                // Success here is 201, not 200 as for the key request; other codes show the server
                // message and keep the screen open.
                if (it.code==201){
                    finish()
                }else{
                    showToast(it.msg)
                }
            }, {
                showToast("请求失败，请重试")
            })
    }

}
