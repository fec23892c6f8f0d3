/*
 * Click handler for the fragment's more button. It builds a three-entry menu, wraps it in an
 * IndexMoreAdapter and shows it as a QMUI list popup anchored to R.id.more. Taps go to
 * MorePopupItemClickListener, whose position checks depend on the order entries are added here.
 */
package com.braratia.passwordmanager.ui.fragment

import android.view.View
import android.widget.ImageView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.adapter.IndexMoreAdapter
import com.braratia.passwordmanager.bean.IndexMoreBean
import com.braratia.passwordmanager.utils.LogUtil
import com.google.gson.Gson
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups

import kotlin.jvm.internal.Ref

class MorePopupClick (val fragment: AllPassWordFragment): (View) -> Unit{
    override fun invoke(view: View) {
        val str1 = mapOf("title" to "新手指引", "value" to R.mipmap.wenhaohuise)
        val str2 = mapOf("title" to "多选", "value" to R.mipmap.duoxuanhuise)
        val str3 = mapOf("title" to "分享我们", "value" to R.mipmap.fenxianghuise)
        val strlist = ArrayList<Map<String, Any>>()
        strlist.add(str1)
        strlist.add(str2)
        strlist.add(str3)
        val map = mapOf("str" to strlist)
        // The maps are round-tripped through Gson into IndexMoreBean to turn untyped title/value
        // pairs into the typed list the adapter takes; value holds a drawable resource id.
        val jsondata = Gson().toJson(map)
        val indexMoreBean = Gson().fromJson(jsondata, IndexMoreBean::class.java)
        val moreItems = indexMoreBean.str
        // This is null when the fragment has no activity, and that null is what listPopup then
        // receives.
        val mOptions: IndexMoreAdapter? = fragment.activity?.let { IndexMoreAdapter(it, R.layout.item_index_more, moreItems) }
        LogUtil.e("litsdata", jsondata)

        // The holder exists before the popup so the listener can capture it and reach the popup
        // once listPopup(...).show(...) has been assigned into it.
        val normalPopup = Ref.ObjectRef<QMUIPopup?>()
        normalPopup.element = null
        // The popup is 150dp wide and 300dp high, prefers to open above the anchor, and shifts 5dp
        // when it does.
        normalPopup.element =  QMUIPopups.listPopup(fragment.context,
            QMUIDisplayHelper.dp2px(fragment.context, 150),
            QMUIDisplayHelper.dp2px(fragment.context, 300),
            mOptions,
            MorePopupItemClickListener(this, normalPopup))
            .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
            .preferredDirection(QMUIPopup.DIRECTION_TOP)
            .shadow(true)
            .offsetYIfTop(QMUIDisplayHelper.dp2px(fragment.context, 5))
            .skinManager(QMUISkinManager.defaultInstance(fragment.context))
            .show(fragment.requireView().findViewById<ImageView>(R.id.more))

    }
}
