/*
 * Reveals or hides the third custom field in the name_baseline_3 text view, following a compound
 * button's checked state.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PassField

internal class ToggleBaseline3Listener(
    private val outer: RequestPassWordDataConsumer,
    private val passFields: List<PassField>?
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Checked shows the value with spaces removed, and unchecked restores the mask. The view
        // is looked up by id each time.
        if (isChecked) {
            // Needs a non-null list of at least three fields. Only the checked branch reads it, so
            // a short list fails only when checking.
            val name = passFields!![2].value.replace(" ", "")
            outer.activity.findViewById<TextView>(R.id.name_baseline_3).text = name
        } else {
            // The mask is six dots regardless of the value's length.
            outer.activity.findViewById<TextView>(R.id.name_baseline_3).text = "●●●●●●"
        }

    }
}
