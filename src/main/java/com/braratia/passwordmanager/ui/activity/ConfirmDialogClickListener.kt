/*
 * When the bound view is clicked, asks the activity to load share data for the keyword and pass
 * number, then wires the dialog's close image to dismiss it. A null keyword skips the load but
 * still wires the close button.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.braratia.passwordmanager.R
import com.qmuiteam.qmui.kotlin.onClick

internal class ConfirmDialogClickListener(
    private val activity: PassWordDetilActivity,
    private val keyWord: String?,
    private val passNo: String,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        keyWord?.let { activity.GetShareData(it, passNo) }
        dialog.findViewById<ImageView>(R.id.close)!!.onClick {
            dialog.dismiss()
        }
    }
}
