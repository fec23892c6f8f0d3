/*
 * Dialog action that only dismisses the QMUIDialog it is attached to, whatever the action index.
 */
package com.braratia.passwordmanager.ui.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object OpenAutoFillServiceActionListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        dialog!!.dismiss()
    }

}
