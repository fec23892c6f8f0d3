package com.braratia.passwordmanager.ui.activity

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.bean.PassField
import com.braratia.passwordmanager.bean.PassWordDetilBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.rxjava.rxlife.lifeOnMain
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class AddPassWordActivity : BaseActivity() {
    private var BaseLineNum = 0

    // Fetches a saved entry from the server, decrypts it with the key word and fills
    // the form and the extra remark rows for either a password (typeid 1) or a bank card record.
    private fun RequestpasswordDetil(passNo: String, getKeyWord: String, typeid: Int) {
        val observable = RxHttp.get(NetWorkUtils.password_Detil + passNo).addHeader("token", ConfigUtils.token)
            .asClass(RxDateBean::class.java)
        observable.lifeOnMain(this)
            .subscribe(
                {
                    cancelProgress()
                    if (it.code == 200) {
                        var relData = AESCBCUtil.decrypt(
                            it.data,
                            getKeyWord,
                            getKeyWord
                        )
                        if (typeid == 1) {
                            val mPassWordDetilBean = Gson().fromJson(relData, PassWordDetilBean::class.java)
                            findViewById<EditText>(R.id.url_ed_title).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_name
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_title).setSelection(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_name
                                ).length
                            )
                            findViewById<EditText>(R.id.url_ed_zhanghu).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_user
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_password).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_pwd
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_password).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_pwd
                                )
                            )

                            findViewById<EditText>(R.id.url_ed_dizhi).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_url
                                )
                            )
                            var extension_aray: List<PassField> = mPassWordDetilBean.pass_field

                            BaseLineNum = extension_aray.size

                            when {
                                extension_aray.size == 3 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.GONE
                                    var title1 = extension_aray[0].title
                                    var title2 = extension_aray[1].title
                                    var title3 = extension_aray[2].title
                                    var info1 = extension_aray[0].value
                                    var info2 = extension_aray[1].value
                                    var info3 = extension_aray[2].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<TextView>(R.id.title_2).text = title2
                                    findViewById<TextView>(R.id.title_3).text = title3
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_2).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info2
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_3).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info3
                                        )
                                    )
                                }
                                extension_aray.size == 2 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                    var title1 = extension_aray[0].title
                                    var title2 = extension_aray[1].title
                                    var info1 = extension_aray[0].value
                                    var info2 = extension_aray[1].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<TextView>(R.id.title_2).text = title2
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_2).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info2
                                        )
                                    )
                                }
                                extension_aray.size == 1 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                    var title1 = extension_aray[0].title
                                    var info1 = extension_aray[0].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                }
                                else -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                }
                            }

                        } else {
                            val mBankPassWordDetilBean =
                                Gson().fromJson(relData, BankPassWordDetilBean::class.java)
                            findViewById<EditText>(R.id.url_ed_bank_name).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.app_name
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_name).setSelection(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.app_name
                                ).length
                            )
                            findViewById<EditText>(R.id.url_ed_bank_no).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.card_no
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_password).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.app_pwd
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_phone).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.phone_no
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_safe_no).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.safe_code
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_day).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.card_expire_time
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_adress).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.opening_bank
                                )
                            )

                            var extension_aray: List<PassField> = mBankPassWordDetilBean.pass_field

                            BaseLineNum = extension_aray.size

                            when {
                                extension_aray.size == 3 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.GONE
                                    var title1 = extension_aray[0].title
                                    var title2 = extension_aray[1].title
                                    var title3 = extension_aray[2].title
                                    var info1 = extension_aray[0].value
                                    var info2 = extension_aray[1].value
                                    var info3 = extension_aray[2].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<TextView>(R.id.title_2).text = title2
                                    findViewById<TextView>(R.id.title_3).text = title3
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_2).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info2
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_3).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info3
                                        )
                                    )
                                }
                                extension_aray.size == 2 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                    var title1 = extension_aray[0].title
                                    var title2 = extension_aray[1].title
                                    var info1 = extension_aray[0].value
                                    var info2 = extension_aray[1].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<TextView>(R.id.title_2).text = title2
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_2).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info2
                                        )
                                    )
                                }
                                extension_aray.size == 1 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                    var title1 = extension_aray[0].title
                                    var info1 = extension_aray[0].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                }
                                else -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                }
                            }

                        }
                    } else if (it.code == 401) {
                        startActivity<LoginActivity>("type" to "normal")
                    } else {

                        cancelProgress()
                        showToast("请求失败，请重试")
                    }
                },
                {
                    cancelProgress()
                    showToast("请求失败，请重试")
                }
            )
    }

}
