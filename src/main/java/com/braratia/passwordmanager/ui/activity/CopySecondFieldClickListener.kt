/*
 * Copies the second entry of map2, stripped of spaces, to the clipboard and then confirms with a
 * toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View

import com.braratia.passwordmanager.bean.PassField
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.showToast

class CopySecondFieldClickListener(private val owner: PassWordDataRequest, private val map2: MutableList<PassField>) : (View) -> Unit {
    override fun invoke(view: View) {
        // Needs at least two entries in map2, or index 1 throws IndexOutOfBoundsException.
        val replace = map2[1].value.replace(" ", "")
        // The application context is passed for the copy.
        CopyTextUtils.CopyText(owner.owner.applicationContext,replace)
        showToast("复制成功")
    }
}
