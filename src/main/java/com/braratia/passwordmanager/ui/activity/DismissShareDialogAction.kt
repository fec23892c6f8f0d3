/*
 * Click handler that dismisses the share dialog it was built with.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissShareDialogAction(
    private val dialog: AlertDialog
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}
