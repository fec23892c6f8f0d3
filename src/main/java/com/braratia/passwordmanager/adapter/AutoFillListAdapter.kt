/*
 * Fills a list view with App items, CommonAdapter creating rows from layoutId; convert writes each
 * item's app_name into tv_title, passing null when the item is null.
 */
package com.braratia.passwordmanager.adapter

import android.content.Context

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.App
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

class AutoFillListAdapter(context: Context, layoutId: Int, dataBean: List<App>) :
    CommonAdapter<App>(context, layoutId, dataBean) {
    override fun convert(viewHolder: ViewHolder?, item: App?, position: Int) {
        viewHolder!!.setText(R.id.tv_title, item?.app_name)
    }

}
