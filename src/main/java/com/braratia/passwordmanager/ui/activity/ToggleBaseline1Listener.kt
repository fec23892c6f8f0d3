/*
 * Reveals or hides the first custom field in the name_baseline_1 text view, following a compound
 * button's checked state.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PassField

internal class ToggleBaseline1Listener(
    private val outer: RequestPassWordDataConsumer,
    private val passFields: List<PassField>?
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // When checked, the value is shown with spaces removed. For example, "ab c" is displayed
        // as "abc".
        if (isChecked) {
            // The !! and the index 0 throw if the list is null or empty. The else branch never
            // reads the list.
            val name = passFields!![0].value.replace(" ", "")
            outer.activity.findViewById<TextView>(R.id.name_baseline_1).text = name
        } else {
            // Whatever the value's length, it is replaced by a fixed six-dot mask.
            outer.activity.findViewById<TextView>(R.id.name_baseline_1).text = "●●●●●●"
        }

    }
}
