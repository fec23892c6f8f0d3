/*
 * Shows the bean's safe_code when checked and a mask when unchecked, finding the bank_safe_no view
 * through owner.owner on every toggle.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean

class BankSafeNoCheckedListener(private val owner: PassWordDataRequest, private val gson: BankPassWordDetilBean) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Spaces are removed, so "1 2 3" is displayed as "123".
            owner.owner.findViewById<TextView>(R.id.bank_safe_no).text = gson.safe_code.replace(" ", "")
        } else {
            // The same six dots appear for any code length.
            owner.owner.findViewById<TextView>(R.id.bank_safe_no).text = "●●●●●●"
        }
    }
}
