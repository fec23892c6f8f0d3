/*
 * Lets the user submit a code for a VIP level through two chained requests. On confirm, a key is
 * fetched with the stored token. Its tp_key is hashed with MD5Utils, and that hash encrypts a JSON
 * body of vip_level and code_no for the second request and decrypts its reply. The decrypted
 * YouhuiPriceBean then stores a price and code in ConfigUtils, shows a toast or opens CdkActivity.
 * Both requests use lifeOnMain(this), which ties them to this activity and delivers their
 * callbacks on the main thread.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.bean.YouhuiPriceBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain
import kotlinx.android.synthetic.main.activity_youhuima.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class YouhuimaActivity : BaseActivity() {
    private var level: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youhuima)
        initView()
    }

    private fun initView() {
        initImmersionBar()
        title_text.text = "优惠码"
        back.onClick {
            finish()
            hideInput(applicationContext, edit_yhm)

        }
        confirm.onClick {
            // An empty field is rejected before any request is made; whitespace-only input still
            // passes because only the length is checked.
            if (edit_yhm.text.toString().length==0){
                showToast("请输入优惠码")
            }else{
                // The level comes from the launching intent's "level" extra, and is 0 when that
                // extra is absent.
                GetYouhuima(edit_yhm.text.toString(),intent.getIntExtra("level",0))
            }
        }
    }

    private fun GetYouhuima(code:String,vip_level:Int) {
        LogUtil.e("eee",code)
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code==200){
                   // The hash is stored in the Keyword field and also passed as an argument, so
                   // Youhuima works with the key from this response.
                   Keyword= MD5Utils.MD5Encoder(it.data.tp_key)
                    val param = mapOf("vip_level" to vip_level,
                        "code_no" to code)
                    val price_param = Gson().toJson(param)
                    Youhuima(vip_level,code,Keyword)
                }else if(it.code== 401){
                 // A 401 reply opens LoginActivity with type "normal" and leaves this screen open
                 // behind it.
                 startActivity<LoginActivity>("type" to "normal")
                }else{
                    showToast(it.msg)
                }
            },{

            })

    }

    private var  Keyword = ""

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun Youhuima(vip_level:Int,code:String,Keyword:String) {
        val param = mapOf("vip_level" to vip_level,
            "code_no" to code)
        val price_param = Gson().toJson(param)
        RxHttp.postJson(NetWorkUtils.cdk_Key)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .add("data", AESCBCUtil.encrypt(price_param,Keyword,Keyword))
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code==200){
                     // Decrypting needs the same key pair used to encrypt the request, which is
                     // why Keyword is passed through from GetYouhuima.
                     val del_data = AESCBCUtil.decrypt(it.data,Keyword,Keyword)
                    LogUtil.e("youhuima",del_data)
                    val bean  = Gson().fromJson(del_data,YouhuiPriceBean::class.java)
                    if (bean.use_type_id==1){
                        ConfigUtils.youhuiPrice = bean.discount_price.toDouble()
                        ConfigUtils.code_no = code
                        hideInput(applicationContext, edit_yhm)
                        finish()
                    }else{
                      // For any other use type, status 1 shows a failure toast; any other status
                      // opens CdkActivity and closes this screen.
                      if (bean.status==1){
                          showToast("激活失败")
                      }else{
                          startActivity<CdkActivity>()
                          finish()
                      }
                    }
                }else{
                    showToast(it.msg)
                }
            },{

            })

    }
}
