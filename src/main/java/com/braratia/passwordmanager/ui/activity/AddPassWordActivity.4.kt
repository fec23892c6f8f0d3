package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.transition.TransitionInflater
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxGetPasswordBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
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
import kotlinx.android.synthetic.main.activity_addpassword.*
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp

class AddPassWordActivity : BaseActivity() {
    private var KEY_CODE = false//防重复提交

    private var BaseLineNum = 0// 备注个数

    private var type_id = -1//分类id
    private var Keyword = ""//解密钥匙




    override fun getLayoutId(): Int {
        return R.layout.activity_addpassword
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        val set = TransitionInflater.from(this).inflateTransition(R.transition.tran)
        window.sharedElementEnterTransition = set
        activity_add_password_root.onClick(0) {
            if (activity_pop_more_.visibility == View.VISIBLE) {
                activity_pop_more_.visibility = View.GONE
                img_add.setImageResource(R.mipmap.more1)
                menuOPNE = false
            }
        }

        addStr.clear()
        BaseLineNum = 0
        GetKeyWord()
        GetPasswordType()
        ImageClick()
    }



    // 点击事件
    private fun ImageClick() {
        url_image_heading.onClick(0) {//选择图标
            AnkoInternals.internalStartActivityForResult(
                this,
                SelectHead4Activity::class.java,
                8888,
                arrayOf("type" to "teshu")
            )
        }
        url_back.onClick(0) {
            finishW()
        }
        url_add_fujian.onClick(0) {
            AikaSureChonseimg(this)
        }


        url_add_password.onClick(0) {
            if (layout_1.visibility == View.GONE) {
                layout_1.visibility = View.VISIBLE
                layout_2.visibility = View.GONE
                layout_3.visibility = View.GONE
                img_add_password.setImageResource(R.mipmap.up_icon)
                img_add_bank.setImageResource(R.mipmap.down_icon)
                img_add_Network.setImageResource(R.mipmap.down_icon)
            } else {
                layout_1.visibility = View.GONE
                img_add_password.setImageResource(R.mipmap.down_icon)
            }
        }
        url_add_bank.onClick(0) {
            if (layout_2.visibility == View.GONE) {
                layout_2.visibility = View.VISIBLE
                layout_1.visibility = View.GONE
                layout_3.visibility = View.GONE
                img_add_password.setImageResource(R.mipmap.down_icon)
                img_add_bank.setImageResource(R.mipmap.up_icon)
                img_add_Network.setImageResource(R.mipmap.down_icon)
            } else {
                layout_2.visibility = View.GONE
                img_add_bank.setImageResource(R.mipmap.down_icon)
            }
        }


        url_add_Network.onClick(0) {
            if (layout_3.visibility == View.GONE) {
                layout_3.visibility = View.VISIBLE
                layout_1.visibility = View.GONE
                layout_2.visibility = View.GONE
                img_add_bank.setImageResource(R.mipmap.down_icon)
                img_add_password.setImageResource(R.mipmap.down_icon)
                img_add_Network.setImageResource(R.mipmap.up_icon)
            } else {
                layout_3.visibility = View.GONE
                img_add_Network.setImageResource(R.mipmap.down_icon)
            }
        }
        url_add_baseline.onClick(0) {  // 备注内容
            AddBaseLineDialog()
        }
        // 密码生成器
        activity_btn_newPassword.onClick(0) {
            var seeknum = activity_et_seek.text.toString().toInt()
            NewPassword(addStr, seeknum, Keyword, 0)


        }

       activity_image_hide.onClick(0) {
            var typeStr = activity_btn_newPassword.text.toString()
           if (typeStr == "隐藏"){
               activity_btn_newPassword.text = "显示"
               url_ed_password.transformationMethod = PasswordTransformationMethod.getInstance()
           }else{
               activity_btn_newPassword.text = "隐藏"
               url_ed_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
           }
       }
        // 银行卡密码生成
        activity_btn_newBankPassword.onClick(0) {
            var seeknum = activity_et_bankSeek.text.toString().toInt()
            NewPassword(addStrBank, seeknum, Keyword, 1)

        }
        activity_bank_image_hide.onClick(0) {
            var typeStr = activity_btn_newBankPassword.text.toString()
            if (typeStr == "隐藏"){
                activity_btn_newBankPassword.text = "显示"
                url_ed_bank_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }else{
                activity_btn_newBankPassword.text = "隐藏"
                url_ed_bank_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        }

        // 网络密码
        activity_btn_newNetWorkPassword.onClick(0) {
            var seeknum = activity_et_NetWorkSeek.text.toString().toInt()
            NewPassword(addStrNetWork, seeknum, Keyword, 3)

        }

        activity_shuishou_image_hide.onClick(0) {
            var typeStr = activity_btn_newNetWorkPassword.text.toString()
            if (typeStr == "隐藏"){
                activity_btn_newNetWorkPassword.text = "显示"
                url_ed_NetWorkpassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }else{
                activity_btn_newNetWorkPassword.text = "隐藏"
                url_ed_NetWorkpassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        }

        //生成按钮事件

        url_nengliang.onClick(0) {
            when {
                url_ed_password.text.length == 0 -> {
                    "请填写密码！".showToast(0)

                }
                url_ed_bank_password.text.length == 0 -> {
                    "请填写交易码！".showToast(0)

                }
                else -> {
                    if (url_ed_password.text.toString().getPassWordLevel() >= 2 && url_ed_bank_password.text.toString()
                            .getPassWordLevel() >= 2
                    ) {
                        AnkoInternals.internalStartActivity(
                            this, SuccessActivity::class.java, arrayOf(
                                "money" to "￥100"

                            )
                        )
                    } else {

                        AnkoInternals.internalStartActivity(
                            this, SuccessActivity::class.java, arrayOf(
                                "money" to "￥50"

                            )
                        )
                    }
                }
            }


        }
        //弹出更多选择

        url_more.onClick(0, AddMoreClick())

        activity_more.onClick(0, AddMoreClick())

        // 点击kong
        url_test.onClick(0) {
            activity_pop_more_.visibility = View.GONE
            activity_more.setImageResource(R.mipmap.more)
            menuOPNE = false
            hideInput(this)
        }

    }

    private fun AddBaseLineDialog() {
        val builder = AlertDialog.Builder(this)
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_add_baseline, null)// 得到加载view
// 加载自定义的布局文件
        builder.setView(v)
        val dialog: AlertDialog = builder.show()
        val dialogWindow: Window? = dialog.window
        dialogWindow!!.setBackgroundDrawableResource(android.R.color.transparent)

        val baseline_edittext = dialog.findViewById<EditText>(R.id.edittext)
        val baseline_add = dialog.findViewById<TextView>(R.id.qd_add)
        val baseline_close = dialog.findViewById<ImageView>(R.id.close)
        baseline_add!!.onClick {
            if (baseline_edittext!!.text.length == 0) {
                "请输入备注名称！".showToast()
            } else {
                if (BaseLineNum == 0) {
                    val title_1 = findViewById<TextView>(R.id.title_1)
                    title_1.text = baseline_edittext.text

                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                    BaseLineNum += 1
                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                } else if (BaseLineNum == 1) {
                    val title_1 = findViewById<TextView>(R.id.title_2)
                    title_1.text = baseline_edittext.text
                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                    BaseLineNum += 1
                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                } else {
                    val title_1 = findViewById<TextView>(R.id.title_3)
                    title_1.text = baseline_edittext.text
                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.VISIBLE
                    BaseLineNum += 1
                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.GONE
                }
                hideInput(this, baseline_edittext)
                dialog.dismiss()
            }
        }
        baseline_close!!.onClick { dialog.dismiss() }
        LogUtil.e("click", "添加@$BaseLineNum")
        val window = dialog.window
        window!!.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.y = 20

        dialogWindow.attributes = lp
        dialog.show()
    }

    // 更多事件
    private fun AddMoreClick(): Function1<View, Unit> = { v: View ->
        LogUtil.e("click", "我点击了" + menuOPNE)
        if (!menuOPNE) {
            menuOPNE = true
            activity_more.setImageResource(R.mipmap.more2)
            activity_pop_more_.visibility = View.VISIBLE
        } else {
            activity_more.setImageResource(R.mipmap.more1)
            activity_pop_more_.visibility = View.GONE
            menuOPNE = false
        }

    }

    // 生成密码
    private fun NewPassword(arrInfo: ArrayList<String>, seekNum: Int, getKeyWord: String, index: Int) {
        LogUtil.e("arr_size", arrInfo.toString())
        LogUtil.e("seek", "$seekNum")


        val map = mapOf("pwd_length" to seekNum, "pwd_type" to arrInfo)


        //接口序列化值
        val str = Gson().toJson(map)

        LogUtil.e("json", str)


        RxHttp.postJson(NetWorkUtils.new_Password)
            .addHeader(
                "token", ConfigUtils.getToken()
            ) // 设置请求头参数
            .add(
                "data",
                AESCBCUtil.encrypt(str, getKeyWord, getKeyWord)
            ) // 设置请求体参数
            .setAssemblyEnabled(false)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe({


                // 成功回调
                if (it.code == 200) {
                    val str22222 = AESCBCUtil.decrypt(it.data, getKeyWord, getKeyWord)

                    // 获得账号信息
                    val aa: RxGetPasswordBean = Gson().fromJson(
                        str22222,
                        RxGetPasswordBean::class.java
                    )


                    if (index == 0){

                        url_ed_password.setText(
                            Editable.Factory.getInstance()
                                .newEditable(aa.new_pwd)
                        )
                        findViewById<EditText>(R.id.url_ed_password).isFocusable = true
                        findViewById<EditText>(R.id.url_ed_password).isFocusableInTouchMode = true
                        findViewById<EditText>(R.id.url_ed_password).requestFocus()
                        findViewById<EditText>(R.id.url_ed_password).setSelection(
                            Editable.Factory.getInstance()
                                .newEditable(aa.new_pwd).length
                        )}else{

                        url_ed_bank_password.setText(
                            Editable.Factory.getInstance()
                                .newEditable(aa.new_pwd)
                        )
                        findViewById<EditText>(R.id.url_ed_bank_password).isFocusable = true
                        findViewById<EditText>(R.id.url_ed_bank_password).isFocusableInTouchMode = true
                        findViewById<EditText>(R.id.url_ed_bank_password).requestFocus()
                        findViewById<EditText>(R.id.url_ed_bank_password).setSelection(
                            Editable.Factory.getInstance()
                                .newEditable(aa.new_pwd).length
                        )

                    }





                } else if (it.code == 401) {
                    AnkoInternals.internalStartActivity(
                        this, LoginActivity::class.java, arrayOf("type" to "normal")
                    )

                } else {
                    "请重试！".showToast()
                }


            }, {//失败回调
            })


    }

    // 获取秘钥
    private fun GetKeyWord() {

        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader(
                "token", ConfigUtils.getToken()
            ) // 设置请求头参数
            .asClass(RxKeyWordBean::class.java).lifeOnMain(this)
            .subscribe({

                // 请求成功
                if (it.code == 200) {
                    Keyword = MD5Utils.MD5Encoder(it.data.tp_key)


                } else if (it.code == 401) {
                    AnkoInternals.internalStartActivity(
                        this, LoginActivity::class.java, arrayOf("type" to "normal")
                    )

                }
            }, {//失败回调
            })


    }

    //获取秘钥
    private fun GetKeyWord(passNo:String, type: Int) {
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader(
                "token", ConfigUtils.getToken()
            ) // 设置请求头参数
            .asClass(RxKeyWordBean::class.java).lifeOnMain(this)
            .subscribe({

                // 请求成功
                if (it.code == 200) {
                    Keyword = MD5Utils.MD5Encoder(it.data.tp_key)
                    // 发起查询密码请求
                     RequestpasswordDetil(passNo, Keyword, type_id)


                } else if (it.code == 401) {
                    AnkoInternals.internalStartActivity(
                        this, LoginActivity::class.java, arrayOf("type" to "normal")
                    )

                }
            }, {//失败回调
            })


    }


}
