/*
 * Copies the entry's app username to the clipboard and confirms with a toast. It is run as a click
 * handler that takes a view.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import com.braratia.passwordmanager.bean.PassWordDetilBean
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

internal class CopyAppUserAction(
    private val activity: PassWordDetilActivity,
    private val bean: PassWordDetilBean
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        CopyTextUtils.CopyText(
            activity.applicationContext,
            bean.app_user.replace(" ", "")
        )
        showToast("复制成功")
    }
}
