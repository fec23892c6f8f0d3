/*
 * Click handler that only dismisses the AlertDialog it was built with.
 */
package com.braratia.passwordmanager.ui.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

class UnVipDialogClick(private val dialog: AlertDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }

}
