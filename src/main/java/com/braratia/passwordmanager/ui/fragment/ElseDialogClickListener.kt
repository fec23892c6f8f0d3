/*
 * Click handler that sets ConfigUtils.showElseDialog to 0 and then dismisses the AlertDialog it
 * was built with.
 */
package com.braratia.passwordmanager.ui.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.braratia.passwordmanager.utils.ConfigUtils

class ElseDialogClickListener(private val dialog: AlertDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        ConfigUtils.showElseDialog = 0
        dialog.dismiss()
    }
}
