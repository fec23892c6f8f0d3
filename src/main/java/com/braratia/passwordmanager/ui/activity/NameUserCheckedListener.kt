/*
 * Shows the bean's app_user when checked and a mask when unchecked, fetching the name_user view
 * through owner.owner each time.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PassWordDetilBean

class NameUserCheckedListener(private val owner: PassWordDataRequest, private val gson: PassWordDetilBean) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // All spaces are removed, so "jo hn" would display as "john".
            owner.owner.findViewById<TextView>(R.id.name_user).text =
                gson.app_user.replace(" ", "")
        } else {
            // The fixed mask does not reveal how long the user name is.
            owner.owner.findViewById<TextView>(R.id.name_user).text = "●●●●●●"
        }
    }
}
