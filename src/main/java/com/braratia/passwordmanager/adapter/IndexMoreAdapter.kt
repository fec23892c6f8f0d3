/*
 * Binds Str items into rows built from layoutId: each item's value becomes the background resource
 * of image and its title the text of text; convert needs a non-null item.
 */
package com.braratia.passwordmanager.adapter

import android.content.Context

import com.braratia.passwordmanager.R

import com.braratia.passwordmanager.bean.Str
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

class IndexMoreAdapter(context: Context, layoutId: Int, dataBean: List<Str>) :
    CommonAdapter<Str>(context, layoutId, dataBean) {
    override fun convert(viewHolder: ViewHolder?, item: Str?, position: Int) {
        viewHolder!!.setBackgroundRes(R.id.image, item!!.value)
        viewHolder.setText(R.id.text, item.title)
    }
}
