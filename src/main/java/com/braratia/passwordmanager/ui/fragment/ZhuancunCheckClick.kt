/*
 * Toggles a CheckBox on each click and mirrors its new state into a shared IntRef: 1 when checked,
 * 0 when unchecked.
 */
package com.braratia.passwordmanager.ui.fragment

import android.view.View
import android.widget.CheckBox
import kotlin.jvm.internal.Ref

class ZhuancunCheckClick(
    private val zhuancunCheck: CheckBox?,
    private val zhuancunId: Ref.IntRef
) : (View) -> Unit {
    override fun invoke(it: View) {
        // The state is read and flipped by hand, so the ref always matches what the box shows
        // after the click.
        if (zhuancunCheck!!.isChecked) {
            zhuancunCheck.isChecked = false
            zhuancunId.element = 0
        } else {
            zhuancunCheck.isChecked = true
            zhuancunId.element = 1
        }
    }

}
