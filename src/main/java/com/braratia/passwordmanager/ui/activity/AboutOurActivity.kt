/*
 * Builds the About screen: it shows the installed version name, styles the status bar, and wires
 * each entry to navigation, the dialer, an update check or a share dialog. The update check posts
 * the running version with the stored token. On success it either offers a download dialog or says
 * the app is current. Sharing chains two requests: a key is fetched, the share parameters are
 * encrypted with it and posted, and the decrypted reply is parsed into a bean chosen by type_id,
 * then passed to a ShareUtils call chosen by index. Both request chains are tied to this
 * activity's lifecycle and deliver results on the main thread through lifeOnMain.
 */
package com.braratia.passwordmanager.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.bean.ShareImgBean
import com.braratia.passwordmanager.bean.ShareMiniProgramBean
import com.braratia.passwordmanager.bean.ShareUrlBean
import com.braratia.passwordmanager.bean.UpdataBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.BitmapUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.ShareUtils
import com.braratia.passwordmanager.utils.load
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.permissionx.guolindev.PermissionX
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain
import kotlinx.android.synthetic.main.activity_aboutour.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class AboutOurActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view properties used there
        // look up views in this inflated layout.
        setContentView(R.layout.activity_aboutour)
        initView()
    }

    private fun initView() {
        version_name.text="Version ${getVersionName()}"
        val immersionBar = ImmersionBar.with(this)
        // The three configuration calls only record settings; nothing reaches the window until
        // init() runs.
        immersionBar.titleBar(R.id.view)
        immersionBar.statusBarDarkFont(true, 0.2f)
        immersionBar.init()
        feedback.onClick {
            startActivity(Intent(this,FeedBackActivity::class.java))
        }
        back.onClick {
            finish()
        }
        service.onClick {
            // Both agreement entries reuse WebviewActivity, passing the page heading as the
            // "title" extra and the address as the "url" extra.
            startActivity<WebviewActivity>("title" to "服务协议" ,"url" to NetWorkUtils.agreement_service)
        }
        secret.onClick {
            startActivity<WebviewActivity>("title" to "隐私协议" ,"url" to NetWorkUtils.agreement_privacy)
        }
        share_app.onClick {
            ShowShareDialog()
        }
        tel.onClick {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is needed.
            val intent =  Intent()
            intent.action = Intent.ACTION_DIAL
            intent.data = Uri.parse("tel:01234567890")
            startActivity(intent)
        }
        check_update.onClick {
            checkUpdata(getVersionName())
        }
        greenhand.onClick {
            startActivity<GreenHandActivity>()
        }
    }

    /**
     * Posts the current version name with type android. A 200 reply whose data.status is true
     * means a newer build exists, and its down_url goes to the dialog. A 401 opens LoginActivity
     * with type normal. Any other code is ignored without feedback, and only transport or parsing
     * errors reach the failure toast.
     */
    @SuppressLint("CheckResult")
    private fun checkUpdata(Version: String) {
        RxHttp.postJson(NetWorkUtils.checkUpdataVersion)
            .addHeader("token", ConfigUtils.token)
            .add("version", Version)
            .add("type", "android")
            .asClass(UpdataBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code==200){
                    if (it.data.status){
                        showUpdataDialog(it.data.down_url)
                    } else{
                        showToast("当前已是最新版本")
                    }
                } else if (it.code==401){
                    startActivity<LoginActivity>("type" to "normal")
                }
           }, {
                showToast("请求失败，请重试")
           })
    }

    private fun showUpdataDialog(down_url:String) {
        // The builder shows the dialog at once, so the window and its child views exist before
        // findViewById and the window calls below.
        val mDialog = AlertDialog.Builder(this)
            .setView(LayoutInflater.from(this).inflate(R.layout.dialog_updata, null))
            .show()
        //去除dialog的默认背景
        mDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val window = mDialog.window
        //设置居中
        window!!.setGravity(Gravity.CENTER)
        val cancel = mDialog.findViewById<TextView>(R.id.cencel)
        val updata = mDialog.findViewById<TextView>(R.id.updata)
        // Cancel only dismisses. The update button hands down_url to whichever app handles
        // ACTION_VIEW and leaves the dialog open.
        cancel!!.onClick {
            mDialog.dismiss()
        }
        updata!!.onClick {
            val uri = Uri.parse(down_url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        val params = window.attributes
        params.y = 20
        val dm = window.windowManager.defaultDisplay
        // Width is 80% of the display, truncated: a 1080-pixel-wide display gives 864. y moves the
        // centered dialog by 20 pixels.
        params.width = (dm.width * 0.8).toInt()
        window.attributes = params
        mDialog.show()
    }

    private fun getVersionName():String {
        val packageManager = packageManager
        // Flags 0 requests only the basic package info for this app, which includes versionName.
        val packInfo = packageManager.getPackageInfo(packageName, 0)
        return packInfo.versionName
    }


    /**
     * Each share target sends a fixed pair. WeChat uses type_id 2 with index 0. Moments and QQ use
     * type_id 1 with index 1 and 2. Qzone and Sina use type_id 3 with index 3 and 4. Download
     * skips the request chain and saves an image instead.
     */
    private fun ShowShareDialog() {
        val mDialog = AlertDialog.Builder(this)
            .setView(LayoutInflater.from(this).inflate(R.layout.dialog_share_sdk, null))
            .show()
        val share_wechat = mDialog.findViewById<LinearLayout>(R.id.wechat)
        val wechatmoments = mDialog.findViewById<LinearLayout>(R.id.wechatmoments)
        val download = mDialog.findViewById<LinearLayout>(R.id.download)
        val sina = mDialog.findViewById<LinearLayout>(R.id.sina)
        val QQ = mDialog.findViewById<LinearLayout>(R.id.QQ)
        val QQzone = mDialog.findViewById<LinearLayout>(R.id.QQzone)
        share_wechat!!.onClick {
            GetShareData(type_id = 2, sort_id = 1, pass_no = "", index = 0)
        }
        wechatmoments!!.onClick {
            GetShareData(type_id = 1, sort_id = 1, pass_no = "", index = 1)
        }
        download!!.onClick {
            // Both storage permissions must be granted before the image is saved. If any is
            // denied, the user sees the failure toast. When a denial can be explained, a reason
            // dialog is shown first.
            PermissionX.init(this)
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(
                        deniedList, "隐小卫需要您同意以下权限才能正常保存图片",
                        "确定", "取消"
                    )
                }.request { allGranted, grantedList, deniedList ->
                    if (allGranted) { //如果全部同意
                        // The loaded result is logged and then written to the gallery by
                        // BitmapUtil.
                        load(NetWorkUtils.downloadImg) {
                            LogUtil.e("bitmap",it.toString())
                            BitmapUtil.saveToGallery(this, it)
                        }
                    } else { //没全部同意
                        showToast("保存失败")
                    }
                }
        }
        sina!!.onClick {
            GetShareData(type_id = 3, sort_id = 1, pass_no = "", index = 4)
        }
        QQ!!.onClick {
            GetShareData(type_id = 1, sort_id = 1, pass_no = "", index = 2)
        }
        QQzone!!.onClick {
            GetShareData(type_id = 3, sort_id = 1, pass_no = "", index = 3)
        }
        val window = mDialog.window
        window!!.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.y = 20
        // The share sheet sits at the bottom, spans the full width and is raised by 20 pixels.
        lp.width = matchParent
        window.attributes = lp
        mDialog.show()
    }

    @SuppressLint("CheckResult")
    private fun GetShareData(type_id:Int,sort_id:Int,pass_no:String,index:Int) {
        // Only type_id, sort_id and pass_no go to the server. index stays local and only picks the
        // ShareUtils call once the reply is decrypted.
        val map = mapOf(
            "type_id" to type_id,
            "sort_id" to sort_id,
            "pass_no" to pass_no
        )
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code == 200) {
                    // MD5 of the server key serves as both AES key and IV
                    val key:String = MD5Utils.MD5Encoder(it.data.tp_key)
                    // The map is serialized to JSON before encryption. The same key later decrypts
                    // the reply, so both halves of the exchange depend on the key from the first
                    // response.
                    val encrypt = AESCBCUtil.encrypt(Gson().toJson(map), key, key)
                    // This endpoint is built by prefixing Rx_IP to shareData, unlike the key
                    // endpoint, which is used as it stands.
                    RxHttp.postJson(NetWorkUtils.Rx_IP + NetWorkUtils.shareData)
                        .addHeader("token", ConfigUtils.token)
                        .add("data", encrypt)
                        .asClass(RxDateBean::class.java)
                        .lifeOnMain(this)
                        .subscribe({
                            if (it.code == 200) {
                                val decrypt = AESCBCUtil.decrypt(it.data, key, key)
                                LogUtil.e("data_str",decrypt)
                                // Example: QQ sends type_id 1, so the reply parses as
                                // ShareUrlBean, and index 2 selects shareQQ with title, text, url
                                // and img_url. type_id 2 ignores index. A type_id and index pair
                                // not listed here parses the reply but shares nothing.
                                if (type_id==1){
                                    val gson: ShareUrlBean = Gson().fromJson(decrypt, ShareUrlBean::class.java)
                                    if (index==1) {
                                        ShareUtils.shareWechatMonents(gson.title,gson.img_url,gson.url)
                                    } else if (index==2){
                                        ShareUtils.shareQQ(gson.title,gson.text,gson.url,gson.img_url)
                                    }
                                } else if (type_id==2){
                                    val gson: ShareMiniProgramBean = Gson().fromJson(decrypt, ShareMiniProgramBean::class.java)
                                    LogUtil.e("share小程序",gson.toString())
                                    ShareUtils.shareMiniProgram(gson.title,gson.path,gson.url,gson.text,gson.img_url)
                                } else if (type_id==3){
                                    // The image bean carries site and siteUrl for Qzone. Sina uses
                                    // only text and img_url.
                                    val gson: ShareImgBean = Gson().fromJson(decrypt, ShareImgBean::class.java)
                                    if (index==3) {
                                        ShareUtils.QQZoneshare(gson.title,gson.url,gson.text,gson.img_url,gson.site,gson.siteUrl)
                                    } else if (index==4){
                                        ShareUtils.SinaShare(gson.text,gson.img_url)
                                    }
                                }
                            } else
                                showToast(it.msg)
                        }, {
                            showToast("请求失败，请重试")
                        })
                }
            }, {
                // Shown when the key request fails in transport or parsing. The inner request has
                // its own identical toast.
                showToast("请求失败，请重试")
            })
    }
}
