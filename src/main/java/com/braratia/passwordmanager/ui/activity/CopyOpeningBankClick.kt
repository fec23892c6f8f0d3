/*
 * Copies the opening bank of a bank entry to the clipboard when a view is clicked, then shows a
 * confirmation toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

internal class CopyOpeningBankClick(private val outer: RequestPassWordDataConsumer, private val bean: BankPassWordDetilBean) : Function1<View, Unit> {
    override fun invoke(v: View) {
        // The text is copied with every space removed, including spaces inside the name, not only
        // at its ends.
        CopyTextUtils.CopyText(outer.activity.applicationContext, bean.opening_bank.replace(" ", ""))
        showToast("复制成功")
    }
}
