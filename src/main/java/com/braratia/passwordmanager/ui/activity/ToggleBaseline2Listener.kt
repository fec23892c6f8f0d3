/*
 * Reveals or hides the second custom field in the name_baseline_2 text view, following a compound
 * button's checked state.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PassField

internal class ToggleBaseline2Listener(
    private val outer: RequestPassWordDataConsumer,
    private val passFields: List<PassField>?
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Checked shows the space-free value, and unchecked shows the mask. The text view is
        // fetched by id on each change.
        if (isChecked) {
            // Needs at least two fields. With one field, checking throws
            // IndexOutOfBoundsException, while unchecking never touches the list.
            val name = passFields!![1].value.replace(" ", "")
            outer.activity.findViewById<TextView>(R.id.name_baseline_2).text = name
        } else {
            // The mask is a fixed six dots, so its length does not follow the value.
            outer.activity.findViewById<TextView>(R.id.name_baseline_2).text = "●●●●●●"
        }

    }
}
