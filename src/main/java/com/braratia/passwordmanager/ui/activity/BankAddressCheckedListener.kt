/*
 * Reveals or hides the opening bank field when the toggle changes, finding the bank_adress view
 * through owner.owner on every call rather than caching it.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean

class BankAddressCheckedListener(private val owner: PassWordDataRequest, private val gson: BankPassWordDetilBean) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Spaces are stripped first, so a stored "12 34" would display as "1234".
            owner.owner.findViewById<TextView>(R.id.bank_adress).text =
                gson.opening_bank.replace(" ", "")
        } else {
            // The mask is always six dots, so hiding also conceals the value's length.
            owner.owner.findViewById<TextView>(R.id.bank_adress).text = "●●●●●●"
        }
    }
}
