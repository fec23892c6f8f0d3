/*
 * On click, copies the second custom field's value to the clipboard with spaces removed, then
 * shows a confirmation toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import com.braratia.passwordmanager.bean.PassField
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

internal class CopyPassField1Click(private val outer: RequestPassWordDataConsumer, private val passFields: List<PassField>?) : Function1<View, Unit> {
    override fun invoke(v: View) {
        // Needs a non-null list with at least two items. Otherwise the !! or the index throws
        // before anything is copied or shown.
        val value = passFields!![1].value.replace(" ", "")
        CopyTextUtils.CopyText(outer.activity.applicationContext, value)
        showToast("复制成功")
    }
}
