/*
 * Copies the first entry of map2, with spaces removed, to the clipboard and then shows a success
 * toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View

import com.braratia.passwordmanager.bean.PassField
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

class CopyFirstFieldClickListener(private val owner: PassWordDataRequest, private val map2: MutableList<PassField>) : (View) -> Unit {
    override fun invoke(view: View) {
        // Throws IndexOutOfBoundsException if map2 is empty; "ab c" would be copied as "abc".
        val replace = map2[0].value.replace(" ", "")
        // The application context is used for the copy.
        CopyTextUtils.CopyText(owner.owner.applicationContext,replace)
        showToast("复制成功")
    }
}
