/*
 * Toggles the name_password view between the bean's app_pwd and a mask, looking the view up
 * through owner.owner on every checked change.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PassWordDetilBean

class NamePasswordCheckedListener(private val owner: PassWordDataRequest, private val gson: PassWordDetilBean) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Spaces are stripped before display, so "pa ss" appears as "pass".
            owner.owner.findViewById<TextView>(R.id.name_password).text =
                gson.app_pwd.replace(" ", "")
        } else {
            // Unchecking always writes the same six dots, so the length stays hidden too.
            owner.owner.findViewById<TextView>(R.id.name_password).text = "●●●●●●"
        }
    }
}
