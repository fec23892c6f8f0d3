// Part of a stand-in for the Shanyan one-key login service (com.chuanglan.shanyan_sdk): what the
// app sets for the authorisation screen; the Builder keeps what ShanYanOneKeyActivity shows and
// takes the rest without keeping it.
package com.chuanglan.shanyan_sdk.tool

import android.graphics.drawable.Drawable
import android.view.View
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface

class ShanYanUIConfig private constructor(builder: Builder) {
    val logo = builder.logo
    val numFieldOffsetY = builder.numFieldOffsetY
    val numberSize = builder.numberSize
    val logBtnOffsetY = builder.logBtnOffsetY
    val logBtnImg = builder.logBtnImg
    val privacyOffsetBottomY = builder.privacyOffsetBottomY
    val privacyState = builder.privacyState
    val privacyToastText = builder.privacyToastText
    val privacyText = builder.privacyText
    val customViews: List<Triple<View, Boolean, ShanYanCustomInterface?>> = builder.customViews

    class Builder {
        internal var logo: Drawable? = null
        internal var numFieldOffsetY = 150
        internal var numberSize = 20
        internal var logBtnOffsetY = 250
        internal var logBtnImg: Drawable? = null
        internal var privacyOffsetBottomY = 70
        internal var privacyState = false
        internal var privacyToastText = ""
        internal var privacyOne = ""
        internal var privacyTwo = ""
        internal var privacyWords = arrayOf("", "", "", "", "")
        internal val privacyText get() =
            privacyWords[0] + "《$privacyOne》" + privacyWords[1] + "《$privacyTwo》" + privacyWords[2] +
                privacyWords[3] + privacyWords[4]
        internal val customViews = ArrayList<Triple<View, Boolean, ShanYanCustomInterface?>>()

        fun setNavText(text: String) = this
        fun setLogoImgPath(drawable: Drawable) = apply { logo = drawable }
        fun setNumFieldOffsetY(offsetY: Int) = apply { numFieldOffsetY = offsetY }
        fun setNumberSize(size: Int) = apply { numberSize = size }
        fun setSloganOffsetY(offsetY: Int) = this
        fun setLogBtnOffsetY(offsetY: Int) = apply { logBtnOffsetY = offsetY }
        fun setLogBtnImgPath(drawable: Drawable) = apply { logBtnImg = drawable }

        // A click on the view calls the interface, when there is one, with the screen and the view,
        // then closes the screen when finishOnClick.
        fun addCustomView(view: View, finishOnClick: Boolean, type: Boolean, customInterface: ShanYanCustomInterface?) =
            apply { customViews.add(Triple(view, finishOnClick, customInterface)) }

        fun setCheckBoxHidden(hidden: Boolean) = this
        fun setPrivacyOffsetBottomY(offsetY: Int) = apply { privacyOffsetBottomY = offsetY }
        fun setCheckedImgPath(drawable: Drawable) = this
        fun setUncheckedImgPath(drawable: Drawable) = this
        fun setCheckBoxWH(width: Int, height: Int) = this
        fun setPrivacyTextSize(size: Int) = this
        fun setPrivacyState(checked: Boolean) = apply { privacyState = checked }
        fun setCheckBoxMargin(left: Int, top: Int, right: Int, bottom: Int) = this
        fun setPrivacyOffsetGravityLeft(left: Boolean) = this
        fun setOperatorPrivacyAtLast(last: Boolean) = this
        fun setPrivacyCustomToastText(text: String) = apply { privacyToastText = text }
        fun setAppPrivacyColor(baseColor: Int, privacyColor: Int) = this
        /**
         * The url is dropped, so the name shows as plain text, not a link as in the Shanyan SDK.
         */
        fun setAppPrivacyOne(name: String, url: String) = apply { privacyOne = name }
        fun setAppPrivacyTwo(name: String, url: String) = apply { privacyTwo = name }
        fun setPrivacyText(first: String, second: String, third: String, fourth: String, fifth: String) =
            apply { privacyWords = arrayOf(first, second, third, fourth, fifth) }

        fun build() = ShanYanUIConfig(this)
    }
}
