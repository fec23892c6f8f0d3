/*
 * Toggles the bank_password view between the bean's app_pwd and a mask, resolving the view through
 * owner.owner each time the checked state changes.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean

class BankPasswordCheckedListener(private val owner: PassWordDataRequest, private val gson: BankPassWordDetilBean) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Spaces are stripped before showing, so "ab c" becomes "abc" on screen.
            owner.owner.findViewById<TextView>(R.id.bank_password).text =
                gson.app_pwd.replace(" ", "")
        } else {
            // Unchecking always writes the same six dots, whatever the password's length.
            owner.owner.findViewById<TextView>(R.id.bank_password).text = "●●●●●●"
        }
    }
}
