/*
 * Shows or masks the third custom field in the name_baseline_3 text view as a compound button is
 * checked or unchecked.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PassField

internal class ShowPassFieldBaseline3Listener(
    private val outer: RequestPassWordDataConsumer,
    private val passFields: List<PassField>?
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // This fires only when the checked state changes. The view is looked up by id on every
        // call, so it must be in the activity's current layout.
        if (isChecked) {
            // Needs at least three fields. A list of two throws IndexOutOfBoundsException when the
            // button is checked, but unchecking still works.
            val name = passFields!![2].value.replace(" ", "")
            outer.activity.findViewById<TextView>(R.id.name_baseline_3).text = name
        } else {
            // The mask is always six dots, whatever the length of the hidden value.
            outer.activity.findViewById<TextView>(R.id.name_baseline_3).text = "●●●●●●"
        }

    }
}
