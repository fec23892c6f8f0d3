package com.braratia.passwordmanager.ui.activity

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.bean.PassWordDetilBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import io.reactivex.rxjava3.functions.Consumer

class RequestPassWordDataConsumer(
    private val activity: PassWordDetilActivity,
    private val getKeyWord: String,
    private val type: Int
) : Consumer<RxDateBean> {

    override fun accept(bean: RxDateBean) {
        LogUtil.e("密码详情", bean.code.toString())
        activity.cancelProgress()
        if (bean.code == 200) {
            LogUtil.e("密码详情", bean.data)
            val decrypt = AESCBCUtil.decrypt(bean.data, getKeyWord, getKeyWord)
            if (type == 1) {
                activity.findViewById<LinearLayout>(R.id.normal).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.bank).visibility = View.GONE

                val gson = Gson()
                val passData = gson.fromJson(decrypt, PassWordDetilBean::class.java)

                activity.findViewById<TextView>(R.id.title_top).text = passData.app_name
                LogUtil.e("name", passData.app_name)
                activity.findViewById<TextView>(R.id.name_user).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_password).text = "●●●●●●"
                if (passData.app_url.isEmpty()) {
                    activity.findViewById<LinearLayout>(R.id.base).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.normal_adress_line).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.base).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.normal_adress_line).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.normal_adress).text = "●●●●●●"
                }

                activity.findViewById<CheckBox>(R.id.isvisable_normal_adress).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_user).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_password).isChecked = false
                activity.findViewById<TextView>(R.id.update_time).text = passData.update_time

                activity.findViewById<CheckBox>(R.id.isvisable_user).setOnCheckedChangeListener(NormalUserVisibleListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_password).setOnCheckedChangeListener(NormalPasswordVisibleListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_normal_adress).setOnCheckedChangeListener(NormalAddressVisibleListener(this,passData))
                //副标题类型
                val passField = passData.pass_field
                if (passField.size == 3) {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.VISIBLE

                    val input1Title = passField[0].title.replace(" ", "")
                    val input2Title = passField[1].title.replace(" ", "")
                    val input3Title = passField[2].title.replace(" ", "")

                    activity.findViewById<TextView>(R.id.title_baseline_1).text = input1Title
                    activity.findViewById<TextView>(R.id.title_baseline_2).text = input2Title
                    activity.findViewById<TextView>(R.id.title_baseline_3).text = input3Title

                } else if (passField.size == 2) {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.GONE

                    val input1Title = passField[0].title.replace(" ", "")
                    val input2Title = passField[1].title.replace(" ", "")

                    activity.findViewById<TextView>(R.id.title_baseline_1).text = input1Title
                    activity.findViewById<TextView>(R.id.title_baseline_2).text = input2Title

                } else if (passField.size == 1) {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.GONE
                    val input1Title = passField[0].title.replace(" ", "")
                    activity.findViewById<TextView>(R.id.title_baseline_1).text = input1Title

                } else {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.GONE
                }

                activity.findViewById<TextView>(R.id.name_baseline_1).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_baseline_2).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_baseline_3).text = "●●●●●●"

                activity.findViewById<CheckBox>(R.id.isvisable_baseline_1).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_2).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_3).isChecked = false


                activity.findViewById<CheckBox>(R.id.isvisable_baseline_1).setOnCheckedChangeListener(NormalBaselineOneVisibleListener(this,passField))
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_2).setOnCheckedChangeListener(NormalBaselineTwoVisibleListener(this,passField))
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_3).setOnCheckedChangeListener(NormalBaselineThreeVisibleListener(this,passField))

                activity.findViewById<ImageView>(R.id.copy_user).onClick(listener = CopyNormalUserClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_password).onClick(listener = CopyNormalPasswordClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_normal_adress).onClick(listener = CopyNormalAddressClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_baseline_1).onClick(listener = CopyNormalBaselineOneClick(this,passField))
                activity.findViewById<ImageView>(R.id.copy_baseline_2).onClick(listener = CopyNormalBaselineTwoClick(this,passField))
                activity.findViewById<ImageView>(R.id.copy_baseline_3).onClick(listener = CopyNormalBaselineThreeClick(this,passField))

            } else {
                activity.findViewById<LinearLayout>(R.id.normal).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.bank).visibility = View.VISIBLE

                val gson = Gson()
                val passData = gson.fromJson(decrypt, BankPassWordDetilBean::class.java)

                activity.findViewById<TextView>(R.id.title_top).text = passData.app_name
                LogUtil.e("name", passData.app_name)

                activity.findViewById<TextView>(R.id.bank_no).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.bank_password).text = "●●●●●●"

                if (passData.phone_no.isEmpty()) {
                    activity.findViewById<LinearLayout>(R.id.phone).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.phone_line).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.phone).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.phone_line).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.bank_phone).text = "●●●●●●"
                }

                if (passData.safe_code.isEmpty()) {
                    activity.findViewById<LinearLayout>(R.id.safe).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.safe_line).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.safe).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.safe_line).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.bank_safe_no).text = "●●●●●●"
                }

                if (passData.card_expire_time.isEmpty()) {
                    activity.findViewById<LinearLayout>(R.id.date).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.date_line).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.date).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.date_line).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.bank_date).text = "●●●●●●"
                }

                if (passData.opening_bank.isEmpty()) {
                    activity.findViewById<LinearLayout>(R.id.adress).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.adress_line).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.adress).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.adress_line).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.bank_adress).text = "●●●●●●"
                }


                activity.findViewById<CheckBox>(R.id.isvisable_bank_adress).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_date).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_safe_no).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_phone).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_no).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_password).isChecked = false
                activity.findViewById<TextView>(R.id.update_time).text = passData.update_time

                activity.findViewById<CheckBox>(R.id.isvisable_bank_no).setOnCheckedChangeListener(BankNoVisibleListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_password).setOnCheckedChangeListener(BankPasswordVisibleListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_phone).setOnCheckedChangeListener(BankPhoneVisibleListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_safe_no).setOnCheckedChangeListener(BankSafeNoVisibleListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_date).setOnCheckedChangeListener(BankDateVisibleListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_adress).setOnCheckedChangeListener(BankAddressVisibleListener(this,passData))

                //副标题类型
                val passField = passData.pass_field
                if (passField.size == 3) {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.VISIBLE

                    val input1Title = passField[0].title.replace(" ", "")
                    val input2Title = passField[1].title.replace(" ", "")
                    val input3Title = passField[2].title.replace(" ", "")

                    activity.findViewById<TextView>(R.id.title_baseline_1).text = input1Title
                    activity.findViewById<TextView>(R.id.title_baseline_2).text = input2Title
                    activity.findViewById<TextView>(R.id.title_baseline_3).text = input3Title

                } else if (passField.size == 2) {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.GONE

                    val input1Title = passField[0].title.replace(" ", "")
                    val input2Title = passField[1].title.replace(" ", "")

                    activity.findViewById<TextView>(R.id.title_baseline_1).text = input1Title
                    activity.findViewById<TextView>(R.id.title_baseline_2).text = input2Title

                } else if (passField.size == 1) {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.GONE
                    val input1Title = passField[0].title.replace(" ", "")
                    activity.findViewById<TextView>(R.id.title_baseline_1).text = input1Title

                } else {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.GONE
                }

                activity.findViewById<TextView>(R.id.name_baseline_1).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_baseline_2).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_baseline_3).text = "●●●●●●"

                activity.findViewById<CheckBox>(R.id.isvisable_baseline_1).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_2).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_3).isChecked = false


                activity.findViewById<CheckBox>(R.id.isvisable_baseline_1).setOnCheckedChangeListener(BankBaselineOneVisibleListener(this,passField))
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_2).setOnCheckedChangeListener(BankBaselineTwoVisibleListener(this,passField))
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_3).setOnCheckedChangeListener(BankBaselineThreeVisibleListener(this,passField))

                activity.findViewById<ImageView>(R.id.copy_user).onClick(listener = CopyBankUserClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_password).onClick(listener = CopyBankPasswordClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_bank_phone).onClick(listener = CopyBankPhoneClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_bank_safe_no).onClick(listener = CopyBankSafeNoClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_bank_date).onClick(listener = CopyBankDateClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_bank_adress).onClick(listener = CopyBankAddressClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_baseline_1).onClick(listener = CopyBankBaselineOneClick(this,passField))
                activity.findViewById<ImageView>(R.id.copy_baseline_2).onClick(listener = CopyBankBaselineTwoClick(this,passField))
                activity.findViewById<ImageView>(R.id.copy_baseline_3).onClick(listener = CopyBankBaselineThreeClick(this,passField))

            }
        }
    }
}
