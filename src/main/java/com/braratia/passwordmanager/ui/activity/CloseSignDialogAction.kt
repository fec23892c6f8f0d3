/*
 * A click handler typed as (View) -> Unit that dismisses the AlertDialog given at construction and
 * ignores the clicked view.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class CloseSignDialogAction(private val dialog: AlertDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
    }
}
