/*
 * Handles the response to a password-detail request. On code 200 it decrypts the payload with the
 * consumer's key string, parses the JSON into either a general entry or a bank-card entry
 * depending on type, and fills the details screen held by activity. Each sensitive text view is
 * set to a mask and its visibility checkbox is unchecked before a listener object holding the
 * parsed bean is attached. From then on, those listeners and the copy actions decide what is shown
 * or copied. Optional rows collapse when their value is empty, and up to three custom rows follow
 * the size of pass_field.
 */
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

// Some listeners name the consumer PassWordDataRequest: .owner and .activity are its screen.
typealias PassWordDataRequest = RequestPassWordDataConsumer

/**
 * RxJava consumer built for one request from the screen, the key string used for decryption and
 * the entry type. Each call to accept rewrites the screen's views and registers a fresh set of
 * listeners, so a second emission replaces the checkbox handlers of the first.
 */
class RequestPassWordDataConsumer(
    val activity: PassWordDetilActivity,
    private val getKeyWord: String,
    private val type: Int
) : Consumer<RxDateBean> {
    /**
     * Returns the same screen as activity under the name owner; the getter reads the constructor
     * argument on every access.
     */
    val owner get() = activity

    /**
     * Writes to views, so it has to run on the main thread. Every view is looked up again with
     * findViewById, so activity's layout must hold both the normal and bank containers and the
     * shared baseline rows.
     */
    override fun accept(bean: RxDateBean) {
        LogUtil.e("密码详情", bean.code.toString())
        // The progress indicator is dismissed before the code check, so it also closes for non-200
        // responses. Those responses change nothing else on the screen.
        activity.cancelProgress()
        // Only code 200 counts as success; any other code skips all parsing and view updates.
        if (bean.code == 200) {
            LogUtil.e("密码详情", bean.data)
            // The same getKeyWord value goes in as the second and third argument. The decrypted
            // text is the JSON that either branch below parses.
            val decrypt = AESCBCUtil.decrypt(bean.data, getKeyWord, getKeyWord)
            // Only type 1 selects the general layout; every other value, including 0 or negatives,
            // takes the bank-card branch.
            if (type == 1) {
                // Exactly one of the two containers stays visible, so views left from an emission
                // of the other kind are hidden. This switch happens before parsing, so a parse
                // failure still leaves the containers switched.
                activity.findViewById<LinearLayout>(R.id.normal).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.bank).visibility = View.GONE

                // A new Gson is created per call and maps JSON keys to bean fields by name, so the
                // decrypted JSON must use names such as app_name, app_url and pass_field.
                val gson = Gson()
                val passData = gson.fromJson(decrypt, PassWordDetilBean::class.java)

                activity.findViewById<TextView>(R.id.title_top).text = passData.app_name
                LogUtil.e("name", passData.app_name)
                // Username and password are not written in clear here; they start masked, and the
                // checkbox listeners get passData to work from.
                activity.findViewById<TextView>(R.id.name_user).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_password).text = "●●●●●●"
                // An empty app_url collapses the address row and its divider. The masked text is
                // written only when the row is shown.
                if (passData.app_url.isEmpty()) {
                    activity.findViewById<LinearLayout>(R.id.base).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.normal_adress_line).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.base).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.normal_adress_line).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.normal_adress).text = "●●●●●●"
                }

                // Unchecking comes before the new listeners are attached, so the new listeners
                // never see this reset. A listener left from an earlier accept call still fires if
                // its box was checked, because CheckBox reports any state change to its current
                // listener.
                activity.findViewById<CheckBox>(R.id.isvisable_normal_adress).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_user).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_password).isChecked = false
                // update_time is copied as it is, with no formatting.
                activity.findViewById<TextView>(R.id.update_time).text = passData.update_time

                // Each listener gets this consumer and the bean parsed in this call, so it only
                // ever sees the data of this emission.
                activity.findViewById<CheckBox>(R.id.isvisable_user).setOnCheckedChangeListener(NameUserCheckedListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_password).setOnCheckedChangeListener(NamePasswordCheckedListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_normal_adress).setOnCheckedChangeListener(ToggleNormalAddressListener(this,passData))
                //副标题类型
                val passField = passData.pass_field
                // pass_field sets how many custom rows appear: 3 shows all rows and dividers, 2
                // the first two, 1 only the first. Size 0 and any size above 3 both fall to the
                // last branch and hide all three rows, so a list of 4 entries shows none.
                if (passField.size == 3) {
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.VISIBLE

                    // Titles lose every plain space before display, e.g. "Work Email" becomes
                    // "WorkEmail"; tabs and other whitespace are kept.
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
                    // No custom row is shown. Titles written by an earlier emission stay in the
                    // hidden title views.
                    activity.findViewById<LinearLayout>(R.id.baseline_1).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_1).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.baseline_2).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_2).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.baseline_3).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.line_baseline_3).visibility = View.GONE
                }

                // All three value views are masked even when their rows are hidden, so no clear
                // value from an earlier emission stays behind in a hidden row.
                activity.findViewById<TextView>(R.id.name_baseline_1).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_baseline_2).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_baseline_3).text = "●●●●●●"

                // All three baseline boxes are reset whatever the list size, with the same
                // ordering reason as the checkboxes above.
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_1).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_2).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_3).isChecked = false


                // Baseline listeners receive the whole pass_field list, not one entry. They are
                // attached to all three boxes whatever the list size, so a hidden row can hold a
                // listener whose list is shorter than its row number.
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_1).setOnCheckedChangeListener(ToggleBaseline1Listener(this,passField))
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_2).setOnCheckedChangeListener(ToggleBaseline2Listener(this,passField))
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_3).setOnCheckedChangeListener(ToggleBaseline3Listener(this,passField))

                // Copy actions for user, password and address take the activity, while the
                // custom-field copy clicks below take this consumer. All six buttons are bound
                // whether or not their rows are visible.
                activity.findViewById<ImageView>(R.id.copy_user).onClick(block = CopyAppUserAction(activity,passData))
                activity.findViewById<ImageView>(R.id.copy_password).onClick(block = CopyAppPwdAction(activity,passData))
                activity.findViewById<ImageView>(R.id.copy_normal_adress).onClick(block = CopyAppUrlAction(activity,passData))
                activity.findViewById<ImageView>(R.id.copy_baseline_1).onClick(block = CopyPassField0Click(this,passField))
                activity.findViewById<ImageView>(R.id.copy_baseline_2).onClick(block = CopyPassField1Click(this,passField))
                activity.findViewById<ImageView>(R.id.copy_baseline_3).onClick(block = CopyPassField2Click(this,passField))

            } else {
                // The bank-card branch follows the same steps as the general one, but it parses
                // BankPassWordDetilBean and has four optional rows instead of one.
                activity.findViewById<LinearLayout>(R.id.normal).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.bank).visibility = View.VISIBLE

                val gson = Gson()
                val passData = gson.fromJson(decrypt, BankPassWordDetilBean::class.java)

                activity.findViewById<TextView>(R.id.title_top).text = passData.app_name
                LogUtil.e("name", passData.app_name)

                // The card number and password rows always stay shown and masked; only the phone,
                // safe code, expiry date and opening bank rows below can collapse.
                activity.findViewById<TextView>(R.id.bank_no).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.bank_password).text = "●●●●●●"

                // Each optional bank row uses the same rule: an empty string hides the row and its
                // divider, and any other value shows the row with masked text.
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


                // All six bank checkboxes are reset, including those of hidden rows, before their
                // listeners are replaced below.
                activity.findViewById<CheckBox>(R.id.isvisable_bank_adress).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_date).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_safe_no).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_phone).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_no).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_bank_password).isChecked = false
                // update_time is the same view id the general branch writes, so whichever branch
                // ran last sets it.
                activity.findViewById<TextView>(R.id.update_time).text = passData.update_time

                // As in the general branch, each bank listener gets this consumer and this call's
                // bean, so toggles work on the newest data only.
                activity.findViewById<CheckBox>(R.id.isvisable_bank_no).setOnCheckedChangeListener(BankCardNoCheckedListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_password).setOnCheckedChangeListener(BankPasswordCheckedListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_phone).setOnCheckedChangeListener(BankPhoneCheckedListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_safe_no).setOnCheckedChangeListener(BankSafeNoCheckedListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_date).setOnCheckedChangeListener(BankExpireDateCheckedListener(this,passData))
                activity.findViewById<CheckBox>(R.id.isvisable_bank_adress).setOnCheckedChangeListener(BankAddressCheckedListener(this,passData))

                //副标题类型
                val passField = passData.pass_field
                // Same size rule as the general branch: only sizes 1 to 3 show rows, and 0 or more
                // than 3 hides all three.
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

                // Value views are masked for all three rows, hidden or not, as in the general
                // branch.
                activity.findViewById<TextView>(R.id.name_baseline_1).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_baseline_2).text = "●●●●●●"
                activity.findViewById<TextView>(R.id.name_baseline_3).text = "●●●●●●"

                activity.findViewById<CheckBox>(R.id.isvisable_baseline_1).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_2).isChecked = false
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_3).isChecked = false


                activity.findViewById<CheckBox>(R.id.isvisable_baseline_1).setOnCheckedChangeListener(ToggleBaseline1Listener(this,passField))
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_2).setOnCheckedChangeListener(ToggleBaseline2Listener(this,passField))
                activity.findViewById<CheckBox>(R.id.isvisable_baseline_3).setOnCheckedChangeListener(ToggleBaseline3Listener(this,passField))

                // copy_user and copy_password are the same view ids the general branch binds; here
                // they are bound to the card-number and password copy clicks. The four bank-only
                // copy buttons are bound even when their rows are hidden.
                activity.findViewById<ImageView>(R.id.copy_user).onClick(block = CopyCardNoClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_password).onClick(block = CopyAppPwdClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_bank_phone).onClick(block = CopyPhoneNoClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_bank_safe_no).onClick(block = CopySafeCodeClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_bank_date).onClick(block = CopyCardExpireTimeClick(this,passData))
                activity.findViewById<ImageView>(R.id.copy_bank_adress).onClick(block = CopyOpeningBankClick(this,passData))
                // The custom-field copy buttons share the list object given to the baseline
                // listeners and are bound for all three rows regardless of list size.
                activity.findViewById<ImageView>(R.id.copy_baseline_1).onClick(block = CopyPassField0Click(this,passField))
                activity.findViewById<ImageView>(R.id.copy_baseline_2).onClick(block = CopyPassField1Click(this,passField))
                activity.findViewById<ImageView>(R.id.copy_baseline_3).onClick(block = CopyPassField2Click(this,passField))

            }
        }
    }
}
