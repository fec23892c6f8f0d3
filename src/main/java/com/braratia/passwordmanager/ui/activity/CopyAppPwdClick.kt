/*
 * Copies the app password of a bank entry to the clipboard when a view is clicked, then shows a
 * toast confirming the copy.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

internal class CopyAppPwdClick(private val outer: RequestPassWordDataConsumer, private val bean: BankPassWordDetilBean) : Function1<View, Unit> {
    override fun invoke(v: View) {
        // All spaces are removed first, so "12 34 56" is copied as "123456". The application
        // context is passed rather than the activity itself.
        CopyTextUtils.CopyText(outer.activity.applicationContext, bean.app_pwd.replace(" ", ""))
        showToast("复制成功")
    }
}
