/*
 * Reveals or masks the second map2 entry in the name_baseline_2 view, finding that view through
 * owner.owner on every toggle.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PassField

class NameBaselineTwoCheckedListener(private val owner: PassWordDataRequest, private val map2: MutableList<PassField>) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Index 1 is read only when checking, so a one-entry list fails only on reveal; "x y"
            // shows as "xy".
            val s = map2[1].value.replace(" ", "")
            owner.owner.findViewById<TextView>(R.id.name_baseline_2).text = s
        } else {
            // A fixed six-dot mask replaces the value, whatever its length.
            owner.owner.findViewById<TextView>(R.id.name_baseline_2).text = "●●●●●●"
        }
    }
}
