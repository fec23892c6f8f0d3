/*
 * Dialog action that only dismisses the QMUIDialog it belongs to; the action index is ignored.
 */
package com.braratia.passwordmanager.ui.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object LockDialogActionListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        dialog!!.dismiss()
    }
}
