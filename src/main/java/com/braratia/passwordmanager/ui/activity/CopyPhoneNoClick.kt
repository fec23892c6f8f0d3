/*
 * Copies the phone number of a bank entry to the clipboard when a view is clicked, then shows a
 * confirmation toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

internal class CopyPhoneNoClick(private val outer: RequestPassWordDataConsumer, private val bean: BankPassWordDetilBean) : Function1<View, Unit> {
    override fun invoke(v: View) {
        // Spaces are stripped, so "138 0000 0000" is copied as "13800000000".
        CopyTextUtils.CopyText(outer.activity.applicationContext, bean.phone_no.replace(" ", ""))
        showToast("复制成功")
    }
}
