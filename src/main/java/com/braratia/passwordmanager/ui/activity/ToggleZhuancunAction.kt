/*
 * Flips the checkbox when its row is clicked and mirrors the new state into a shared integer: 1
 * when checked, 0 when unchecked.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import android.widget.CheckBox
import kotlin.jvm.internal.Ref

internal class ToggleZhuancunAction(
    private val zhuancunCheck: CheckBox,
    private val zhuancunId: Ref.IntRef
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // The check state is read before changing it, so an unchecked box becomes checked and the
        // value becomes 1.
        if (zhuancunCheck.isChecked) {
            zhuancunCheck.isChecked = false
            zhuancunId.element = 0
        } else {
            zhuancunCheck.isChecked = true
            zhuancunId.element = 1
        }
    }
}
