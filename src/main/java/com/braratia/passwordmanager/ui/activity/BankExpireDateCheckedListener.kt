/*
 * Shows the card expiry time from the bean when checked and a mask when unchecked, fetching the
 * bank_date view through owner.owner on every toggle.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean

class BankExpireDateCheckedListener(private val owner: PassWordDataRequest, private val gson: BankPassWordDetilBean) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Every space is dropped, so "12 / 28" would appear as "12/28".
            owner.owner.findViewById<TextView>(R.id.bank_date).text =
                gson.card_expire_time.replace(" ", "")
        } else {
            // The mask never varies with the value, so its length is not revealed either.
            owner.owner.findViewById<TextView>(R.id.bank_date).text = "●●●●●●"
        }
    }
}
