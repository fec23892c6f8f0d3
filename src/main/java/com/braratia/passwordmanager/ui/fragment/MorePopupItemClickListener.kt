/*
 * Dispatches taps on the more-menu popup by position. Position 0 starts GreenHandActivity, 1
 * enters multi-select for VIP users, and 2 opens the share dialog. Positions follow the insertion
 * order in MorePopupClick.
 */
package com.braratia.passwordmanager.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.activity.GreenHandActivity
import com.braratia.passwordmanager.utils.ConfigUtils
import com.qmuiteam.qmui.widget.popup.QMUIPopup

import kotlin.jvm.internal.Ref

class MorePopupItemClickListener(val owner: MorePopupClick, val normalPopup:Ref.ObjectRef<QMUIPopup?>): AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position==0){
            owner.fragment.startActivity(Intent(owner.fragment.activity, GreenHandActivity::class.java))
            // The !! relies on MorePopupClick having stored the popup in the shared holder before
            // any tap arrives.
            normalPopup.element!!.dismiss()
        }else if (position==1){
            // Non-VIP users get showUnVipDialog, and the popup is left open.
            if (ConfigUtils.isVip){
                //添加多选功能
                owner.fragment.adapter.flage = true
                owner.fragment.adapter.notifyDataSetChanged()
                // DeleteArrayItemResponseConsumer reverses these four visibilities after a delete
                // answered with 204.
                owner.fragment.requireView().findViewById<TextView>(R.id.right_text).visibility = View.VISIBLE
                owner.fragment.requireView().findViewById<TextView>(R.id.left_text).visibility = View.VISIBLE
                owner.fragment.requireView().findViewById<LinearLayout>(R.id.top_layout).visibility = View.GONE
                owner.fragment.requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                normalPopup.element!!.dismiss()
            }else{
                owner.fragment.showUnVipDialog()
            }
        }else if (position==2){
            owner.fragment.showShareDialog()
            normalPopup.element!!.dismiss()
        }
    }

}
