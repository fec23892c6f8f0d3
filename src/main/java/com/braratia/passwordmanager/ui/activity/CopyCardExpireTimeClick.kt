/*
 * Copies a bank card's expiry time to the clipboard when a view is clicked, then shows a
 * confirmation toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

internal class CopyCardExpireTimeClick(private val outer: RequestPassWordDataConsumer, private val bean: BankPassWordDetilBean) : Function1<View, Unit> {
    override fun invoke(v: View) {
        // Every space is stripped before copying, so "12 / 28" becomes "12/28". The clicked view
        // is ignored.
        CopyTextUtils.CopyText(outer.activity.applicationContext, bean.card_expire_time.replace(" ", ""))
        showToast("复制成功")
    }
}
