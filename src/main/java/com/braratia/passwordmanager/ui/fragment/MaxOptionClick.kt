/*
 * Selects the "max" choice in a three-option dialog. It shows maxImg as selected and resets
 * min10Img and min30Img to the unselected icon. It then stores 4 in the shared IntRef, next to
 * Min10OptionClick (1) and Min30OptionClick (2).
 */
package com.braratia.passwordmanager.ui.fragment

import android.view.View
import android.widget.ImageView
import com.braratia.passwordmanager.R
import kotlin.jvm.internal.Ref

class MaxOptionClick(
    private val maxImg: ImageView?,
    private val min10Img: ImageView?,
    private val min30Img: ImageView?,
    private val type: Ref.IntRef
) : (View) -> Unit {
    override fun invoke(it: View) {
        maxImg!!.setImageResource(R.mipmap.select_dialog)
        min10Img!!.setImageResource(R.mipmap.singlechoice)
        min30Img!!.setImageResource(R.mipmap.singlechoice)
        type.element = 4
    }

}
