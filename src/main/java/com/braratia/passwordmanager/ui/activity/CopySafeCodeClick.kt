/*
 * Copies the safe code of a bank entry to the clipboard when a view is clicked, then shows a
 * confirmation toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

internal class CopySafeCodeClick(private val outer: RequestPassWordDataConsumer, private val bean: BankPassWordDetilBean) : Function1<View, Unit> {
    override fun invoke(v: View) {
        // The code is copied with every space removed. The clicked view is not read.
        CopyTextUtils.CopyText(outer.activity.applicationContext, bean.safe_code.replace(" ", ""))
        showToast("复制成功")
    }
}
