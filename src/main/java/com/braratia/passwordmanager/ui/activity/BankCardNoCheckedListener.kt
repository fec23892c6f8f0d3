/*
 * Reveals or hides the card number on check changes, looking up the bank_no view through
 * owner.owner each time instead of holding a view reference.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean

class BankCardNoCheckedListener(private val owner: PassWordDataRequest, private val gson: BankPassWordDetilBean) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // All spaces are removed, so a grouped "6222 0000" shows as "62220000".
            owner.owner.findViewById<TextView>(R.id.bank_no).text =
                gson.card_no.replace(" ", "")
        } else {
            // The fixed six-dot mask hides both the digits and how many there are.
            owner.owner.findViewById<TextView>(R.id.bank_no).text = "●●●●●●"
        }
    }
}
