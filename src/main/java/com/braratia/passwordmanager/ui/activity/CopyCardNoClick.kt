/*
 * Copies a bank card number to the clipboard when a view is clicked, then shows a confirmation
 * toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

internal class CopyCardNoClick(private val outer: RequestPassWordDataConsumer, private val bean: BankPassWordDetilBean) : Function1<View, Unit> {
    override fun invoke(v: View) {
        // Grouped digits are joined, so "6222 0000 1111" is copied as "622200001111". The clicked
        // view itself is ignored.
        CopyTextUtils.CopyText(outer.activity.applicationContext, bean.card_no.replace(" ", ""))
        showToast("复制成功")
    }
}
