/*
 * Reveals or masks the phone number on toggle, looking up the bank_phone view through owner.owner
 * on each change rather than keeping it.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean

class BankPhoneCheckedListener(private val owner: PassWordDataRequest, private val gson: BankPassWordDetilBean) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Removing spaces turns a stored "138 0000" into "1380000" on screen.
            owner.owner.findViewById<TextView>(R.id.bank_phone).text = gson.phone_no.replace(" ", "")
        } else {
            // A fixed six-dot mask replaces the number, hiding its length as well.
            owner.owner.findViewById<TextView>(R.id.bank_phone).text = "●●●●●●"
        }
    }
}
