/*
 * Shows or masks an entry's app URL in the normal_adress text view as a compound button toggles,
 * and logs the URL when it is revealed.
 */
package com.braratia.passwordmanager.ui.activity

import android.widget.CompoundButton
import android.widget.TextView
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PassWordDetilBean
import com.braratia.passwordmanager.utils.LogUtil

internal class ToggleNormalAddressListener(
    private val outer: RequestPassWordDataConsumer,
    private val bean: PassWordDetilBean
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The listener runs only on state changes. The view must exist in the activity's layout,
        // because it is looked up by id on each call.
        if (isChecked) {
            // The displayed URL has every space removed, so "a .com" shows as "a.com".
            outer.activity.findViewById<TextView>(R.id.normal_adress).text =
                    bean.app_url.replace(" ", "")
            // The log gets the raw app_url with its spaces, not the stripped text that is
            // displayed.
            LogUtil.e("user", bean.app_url)

        } else {
            // When the button is unchecked, a fixed six-dot mask replaces the URL, and nothing is
            // logged.
            outer.activity.findViewById<TextView>(R.id.normal_adress).text = "●●●●●●"
        }

    }
}
