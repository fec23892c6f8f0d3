/*
 * Opens the app. A first launch goes straight to FirstOpenActivty. Otherwise a splash image loads
 * while a login check, started one second later, settles the stored token, and both of its
 * outcomes open MainActivity. The login check copies a valid stored token into ConfigUtils.token,
 * or clears it from memory and preferences.
 */
package com.braratia.passwordmanager.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.braratia.passwordmanager.MainActivity
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.IsLoginBean
import com.braratia.passwordmanager.bean.SplashImgBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.getSharedPreferencesBoolean
import com.braratia.passwordmanager.utils.getSharedPreferencesString
import com.braratia.passwordmanager.utils.showToast
import com.rxjava.rxlife.lifeOnMain

import rxhttp.wrapper.param.RxHttp

class SplashActivity : BaseActivity() {
    //展示图片
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val firstOpen = getSharedPreferencesBoolean(ConfigUtils.isFirstOpen())
        if (firstOpen){
            this.finish()
            // No layout is set on this path, and neither the image request nor the login check
            // runs.
            startActivity(Intent(this, FirstOpenActivty::class.java))
        }else{
            setContentView(R.layout.activity_splash)
            initView()
            GetImg()
        }







    }


    private fun initView() {
        // IsLogin runs one second after onCreate, whether or not GetImg has finished.
        Handler().postDelayed({ IsLogin() },
            1000L)
    }
    private fun GetImg() {
        RxHttp.postJson(NetWorkUtils.spalsh_Img).asClass(SplashImgBean::class.java).lifeOnMain(this).subscribe({
            LogUtil.e("it____", it.toString())
            if (it.code == 200) {
                // The image is not stored in Glide's disk cache, so it is not kept on disk between
                // launches.
                val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                Glide.with(this).load(it.data.boot_img_url).apply(options).into(findViewById<ImageView>(R.id.splash_img))
            }
        }, {
            showToast(R.string.net_error)
        })
    }

    private fun IsLogin() {
        RxHttp.postJson(NetWorkUtils.isLogin()).addHeader("token", getSharedPreferencesString("token")).asClass(IsLoginBean::class.java).lifeOnMain(this).subscribe({
            // A non-200 code leaves ConfigUtils.token untouched but still continues to
            // MainActivity.
            if (it.code == 200) {
                if (it.data.is_login) {
                    ConfigUtils.token = getSharedPreferencesString("token")
                } else {
                    ConfigUtils.token = ""
                    // Stores an empty string under "token" in userPreferences rather than removing
                    // the entry.
                    val sharedPreferences =getSharedPreferences(ConfigUtils.userPreferences, MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("token", "")
                    editor.apply()
                }
            }
            val intent = Intent()
            intent.setClass(applicationContext, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, {
           // On a network failure the token state is left as it was, and MainActivity still opens.
           showToast(R.string.net_error)
           startActivity(Intent(applicationContext, MainActivity::class.java))
           finish()
        })
    }


}
