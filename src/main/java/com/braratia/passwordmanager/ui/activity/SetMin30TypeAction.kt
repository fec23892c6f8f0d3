/*
 * Marks the 30 option as selected and clears the 10 and max options. It then writes 2 into the
 * integer shared with the other option actions.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import android.widget.ImageView
import com.braratia.passwordmanager.R
import kotlin.jvm.internal.Ref

internal class SetMin30TypeAction(
    private val min30Img: ImageView,
    private val min10Img: ImageView,
    private val maxImg: ImageView,
    private val type: Ref.IntRef
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        min30Img.setImageResource(R.mipmap.select_dialog)
        min10Img.setImageResource(R.mipmap.singlechoice)
        maxImg.setImageResource(R.mipmap.singlechoice)
        // The same IntRef also gets 1 or 4 from the sibling actions, so only the most recent click
        // counts.
        type.element = 2
    }
}
