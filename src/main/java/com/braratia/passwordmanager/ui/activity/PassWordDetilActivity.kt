/*
 * Shows one stored password entry and lets the user delete, edit or share it. initView reads
 * pass_no and type from the launching intent during onCreate, which runs before onResume, so both
 * are set before any request uses them. Each resume fetches a key from the server, passes it
 * through MD5Utils.MD5Encoder, and hands the result with pass_no and type to the detail request,
 * whose response goes to RequestPassWordDataConsumer. Sharing first opens a settings dialog for
 * expiry type, transfer flag and extraction code. It then fetches a fresh key, encrypts the
 * settings with AESCBCUtil, and on success decrypts the returned JSON into a link dialog.
 */
package com.braratia.passwordmanager.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.bean.RxResponseBean
import com.braratia.passwordmanager.bean.RxShareBean
import com.braratia.passwordmanager.bean.ShareMiniProgramBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.ShareUtils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.lifeOnMain

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class PassWordDetilActivity : BaseActivity() {
    /**
     * Set from the "id" intent extra. It is appended to the detail and delete URLs and sent as
     * pass_no in share payloads.
     */
    private var pass_no: String = "" // 传递过来的参数

    /**
     * Stays empty until Keyword gets a 200 response. GetShareData decrypts its response with this
     * field rather than with its own parameter.
     */
    private var KeyWord = "" // 获取的秘钥
    /**
     * Comes from the "type" extra and is -1 when that extra is absent. It is passed to the detail
     * request and forwarded to AddPassWordActivity.
     */
    private var type = -1 // 密码的类型

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passworddetil)
        initView()
    }

    private fun initView() {
        // The !! throws when the "id" extra is missing, so every launcher must supply it.
        pass_no = intent.getStringExtra("id")!!
        type = intent.getIntExtra("type", -1)

        // allpassword_view is registered as the status bar view before init applies the settings.
        val changeStatusBar = ImmersionBar.with(this)
        changeStatusBar.statusBarView(findViewById<ImageView>(R.id.allpassword_view))
        changeStatusBar.init()

        val back: ImageView = findViewById(R.id.back)
        back.onClick {
            finish()
        }


        val delete_pwd: LinearLayout = findViewById(R.id.delete_pwd)
        delete_pwd.onClick {
            showDeleteDialog(pass_no)
        }

        val edit_pwd: LinearLayout = findViewById(R.id.edit_pwd)
        edit_pwd.onClick {
            // Opens AddPassWordActivity with the same id and type. On return, onResume reloads the
            // detail, so edits appear without extra code here.
            startActivity<AddPassWordActivity>("id" to pass_no, "type" to type)
        }

        val share_pwd: LinearLayout = findViewById(R.id.share_pwd)
        share_pwd.onClick {
            showShareDialog(pass_no)
        }
    }


    /**
     * Cancel is handled by DeleteDialogActionListener; only the confirm button reaches
     * DeletePassword.
     */
    private fun showDeleteDialog(passNo: String) {
        QMUIDialog.MessageDialogBuilder(this).setTitle("确认删除").setMessage("确定删除当前密码？")
            .addAction("取消", DeleteDialogActionListener).addAction("确定") { _, _ ->
                DeletePassword(passNo)

            }.show()
    }

    /**
     * Runs on first display and on every return to this screen, so the progress indicator and the
     * key-then-detail chain repeat each time.
     */
    override fun onResume() {
        super.onResume()
        showProgress("安全加载中")
        GetKeyWord(type)
    }

    /**
     * 获取秘钥
     */
    private fun GetKeyWord(type: Int) {
        // First step of the load chain. The detail request is issued only from the 200 branch, so
        // a failed key fetch never reaches it.
        RxHttp.postJson(NetWorkUtils.get_KeyWord).setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code == 200) {
                    // The detail request never sees the raw tp_key, only its MD5Utils.MD5Encoder
                    // result.
                    val getKeyWord = MD5Utils.MD5Encoder(it.data.tp_key)
                    RequestPassWordData(pass_no, getKeyWord, type)
                } else if (it.code == 401) {
                    startActivity<LoginActivity>("type" to "normal")
                } else {
                    // Any other code, for example 500, hides progress and shows the server's
                    // message.
                    cancelProgress()
                    showToast(it.msg)
                }
            }, {
                cancelProgress()
                showToast("请求失败，请重试")
            })
    }


    /**
     * 获取当前 单个密码的详情
     */
    private fun RequestPassWordData(passNo: String, getKeyWord: String, type: Int) {
        // pass_no is appended directly to the password_Detil URL. Success handling sits in
        // RequestPassWordDataConsumer, which receives the activity, key and type; an error only
        // hides progress.
        RxHttp.get(NetWorkUtils.password_Detil + passNo).addHeader("token", ConfigUtils.token)
            .setAssemblyEnabled(false).asClass(RxDateBean::class.java)
            .lifeOnMain(this).subscribe(RequestPassWordDataConsumer(this, getKeyWord, type), {
                cancelProgress()
            })
    }


    /**
     * 打开 分享链接时 弹出 分享设置dialog
     */
    @SuppressLint("InflateParams")
    private fun showShareDialog(passNo: String) {
        //过期类型
        val expireType = Ref.IntRef()
        // Ref.IntRef boxes let the click actions and the share listener read and write the same
        // values. Expiry starts at 4, and the transfer flag starts at the IntRef default of 0.
        expireType.element = 4
        //转存类型 0=否，1= 是
        val zhuancunId = Ref.IntRef()
        //自定义dialog view
        val builder = AlertDialog.Builder(this)
        builder.setView(
            LayoutInflater.from(this).inflate(R.layout.dialog_share, null)
        )
        // builder.show() creates the dialog's content first, so the findViewById calls below can
        // find the inflated views.
        val alertDialog = builder.show()
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        //控件 初始化
        val edKeyWord = alertDialog.findViewById<EditText>(R.id.ed_keyword)
        val day_1_layout = alertDialog.findViewById<LinearLayout>(R.id.lay_1)
        val day_7_layout = alertDialog.findViewById<LinearLayout>(R.id.lay_2)
        val month_1_layout = alertDialog.findViewById<LinearLayout>(R.id.lay_3)
        val max_img = alertDialog.findViewById<ImageView>(R.id.max_img)
        val min10_img = alertDialog.findViewById<ImageView>(R.id.min10_img)
        val min30_img = alertDialog.findViewById<ImageView>(R.id.min30_img)
        val zhuancun_layout = alertDialog.findViewById<LinearLayout>(R.id.zhuancun)
        val zhuancun_checkbox = alertDialog.findViewById<CheckBox>(R.id.checked_zhuancun)
        val close = alertDialog.findViewById<ImageView>(R.id.close)
        close!!.onClick(block = DismissShareDialogAction(alertDialog))
        //设置 选中状态 点击过期时间
        day_1_layout!!.onClick(block = SetMaxTypeAction(max_img!!, min10_img!!, min30_img!!, expireType))
        day_7_layout!!.onClick(block = SetMin10TypeAction(min10_img, max_img, min30_img, expireType))
        month_1_layout!!.onClick(block = SetMin30TypeAction(min30_img, min10_img, max_img, expireType))
        //设置转存 选中
        zhuancun_layout!!.onClick(block = ToggleZhuancunAction(zhuancun_checkbox!!, zhuancunId))

        //创建分享
        val share = alertDialog.findViewById<TextView>(R.id.share)
        share?.setOnClickListener { //对EditText进行监听    ====失去焦点===
            if (edKeyWord != null) { //隐藏键盘
                hideInput(applicationContext, edKeyWord)
            }
            // VIP users may pick any expiry and transfer setting and only need a non-empty code.
            // Non-VIP users are stopped when expireType is 1 or 2, then when transfer is checked,
            // then when the code is empty. For example, the default 4 with the box clear and code
            // "ab" reaches Keyword.
            if (ConfigUtils.isVip) {
                //vip用户 不受限制可以创建分享
                if (edKeyWord!!.text.isNotEmpty()) {
                    Keyword(passNo, expireType.element, edKeyWord.text.toString(), alertDialog, zhuancunId.element)
                } else {
                    showToast("提取码不能为空")
                }
            } else {
                //非vip 限制过期类型和转存
                if (expireType.element == 2 || expireType.element == 1) {
                    showToast("您还不是vip")
                } else {
                    if (zhuancun_checkbox!!.isChecked) {
                        showToast("非vip用户暂时不能转存")
                    } else {
                        if (edKeyWord!!.text.isNotEmpty()) {
                            Keyword(
                                passNo, expireType.element, edKeyWord.text.toString(), alertDialog,
                                zhuancunId.element
                            )
                        } else {
                            showToast("提取码不能为空")
                        }
                    }
                }
            }
        }
        //dialog 位置
        val window: Window = alertDialog.window!!
        window.setGravity(Gravity.CENTER)
        val lp: WindowManager.LayoutParams = window.attributes
        // With centre gravity, y offsets the dialog 20 pixels vertically from the centre.
        lp.y = 20
        window.attributes = lp
        alertDialog.show()
    }


    /**
     * 获取秘钥 用来给分享加密 创建分享
     */
    private fun Keyword(
        passNo: String, expireType: Int, viewPwd: String, dialog: AlertDialog,
        zhuancunId: Int
    ) {
        // Fetches a fresh key for each share attempt, separate from the key used to load the
        // detail. Codes other than 200 do nothing; a failure hides progress and closes the
        // activity.
        RxHttp.postJson(NetWorkUtils.get_KeyWord).setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .subscribe({
                if (it.code == 200) {
                    // Stored in the field as well as passed on, so the later GetShareData decrypt
                    // can use it.
                    KeyWord = MD5Utils.MD5Encoder(it.data.tp_key)
                    //发送分享请求
                    UpLoadKeyword(passNo, expireType, viewPwd, KeyWord, dialog, zhuancunId)
                }
            }, {
                cancelProgress()
                finish()
            })
    }


    /**
     * 创建分享 正式提交
     */
    private fun UpLoadKeyword(
        passNo: String,
        expireType: Int,
        viewPwd: String,
        keyWord: String,
        dialog: AlertDialog,
        zhuancunId: Int
    ) {
        // Settings are gathered in a map, serialised to JSON with Gson, encrypted as a whole and
        // sent as the single "data" field.
        val maps: MutableMap<String, Any> = mutableMapOf()
        maps["pass_no"] = passNo
        maps["expire_type"] = expireType
        maps["view_pwd"] = viewPwd
        maps["is_move_save"] = zhuancunId
        val jsonBody = Gson().toJson(maps)
        // The same derived key string is given as both the second and third arguments. The
        // response is decrypted the same way.
        val encrypted = AESCBCUtil.encrypt(jsonBody, keyWord, keyWord)
        RxHttp.postJson(NetWorkUtils.share_Password).addHeader("token", ConfigUtils.token)
            .add("data", encrypted)
            .asClass(RxDateBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Share creation signals success with 201, not 200. Only then is the settings
                // dialog dismissed and the link dialog opened; other codes leave it open with the
                // server message. Errors go to UpLoadKeywordErrorConsumer.
                if (it.code == 201) {
                    //分享创建成功 返回数据
                    dialog.dismiss()
                    LogUtil.e(
                        "分享返回数据", AESCBCUtil.decrypt(it.data, keyWord, keyWord)
                    )
                    showConfirmDialog(
                        AESCBCUtil.decrypt(
                            it.data, keyWord, keyWord
                        ),
                        keyWord, pass_no
                    )
                } else {
                    showToast(it.msg)
                }
            }, UpLoadKeywordErrorConsumer)

    }


    @SuppressLint("InflateParams")
    private fun showConfirmDialog(decrypt: String, keyWord: String, passNo: String) {
        LogUtil.e("链接", decrypt)
        //自定义dialog view
        val builder = AlertDialog.Builder(this)
        builder.setView(
            LayoutInflater.from(this).inflate(R.layout.dialog_url, null)
        )
        val alertDialog = builder.show()
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val url_text = alertDialog.findViewById<TextView>(R.id.url_text)
        // The decrypted text is JSON parsed into RxShareBean, and only its url is used. The copy
        // button parses it again.
        url_text?.text = Gson().fromJson(decrypt, RxShareBean::class.java).url

        //复制链接
        val copy = alertDialog.findViewById<TextView>(R.id.copy)
        copy?.setOnClickListener {
            CopyTextUtils.CopyText(
                this@PassWordDetilActivity,
                Gson().fromJson(decrypt, RxShareBean::class.java).url
            )
            showToast("复制成功")
            alertDialog.dismiss()
        }

        //微信好友
        val weixin = alertDialog.findViewById<TextView>(R.id.weixin)
        // The WeChat button is handled by ConfirmDialogClickListener, which receives the activity,
        // key, pass_no and this dialog.
        weixin?.setOnClickListener(ConfirmDialogClickListener(this, keyWord, passNo, alertDialog))

        //dialog 位置
        val window: Window = alertDialog.window!!
        window.setGravity(Gravity.CENTER)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.y = 20
        window.attributes = lp
        alertDialog.show()
    }


    /**
     * 请求分享数据
     */
    internal fun GetShareData(keyWord: String, passNo: String) {
        // This method is internal, and nothing in this class calls it. It encrypts type_id 2,
        // sort_id 2 and pass_no with keyWord. On 200 it decrypts the response with the KeyWord
        // field into ShareMiniProgramBean and passes five of its fields to
        // ShareUtils.shareMiniProgram.
        val maps: MutableMap<String, Any> = mutableMapOf()
        maps["type_id"] = 2
        maps["sort_id"] = 2
        maps["pass_no"] = passNo
        val jsonBody = Gson().toJson(maps)
        val encrypted = AESCBCUtil.encrypt(jsonBody, keyWord, keyWord)
        RxHttp.postJson(NetWorkUtils.shareData).addHeader("token", ConfigUtils.token)
            .add("data", encrypted)
            .asClass(RxDateBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.code == 200) {
                    val decrypt = AESCBCUtil.decrypt(it.data, KeyWord, KeyWord)
                    val shareBean = Gson().fromJson(decrypt, ShareMiniProgramBean::class.java)
                    ShareUtils.shareMiniProgram(
                        shareBean.title, shareBean.path, shareBean.url, shareBean.text,
                        shareBean.img_url
                    )
                } else {
                    showToast(it.msg)
                }
            }, {
                showToast("请求失败，请重试")
            })
    }

    /**
     * 删除当前单个密码
     */
    fun DeletePassword(passNo: String) {
        // Deletion is a GET with pass_no appended to the URL. Success is code 204, which sets
        // ConfigUtils.state to true before finishing. Other codes show the server message, and
        // errors go to DeletePasswordErrorConsumer.
        RxHttp.get(NetWorkUtils.delete_Password + passNo).addHeader("token", ConfigUtils.token)
            .asClass(RxResponseBean::class.java).lifeOnMain(this).subscribe({
                if (it.code == 204) {
                    ConfigUtils.state = true
                    finish()
                } else {
                    showToast(it.msg)
                }
            }, DeletePasswordErrorConsumer)
    }

}
