// A small replacement of the zhy baseAdapter library (com.zhy.adapter.abslistview): a ListView
// adapter that inflates one item layout, reuses rows and hands each item to convert().
package com.zhy.adapter.abslistview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

abstract class CommonAdapter<T>(
    protected val mContext: Context,
    protected val mLayoutId: Int,
    protected val mDatas: List<T>
) : BaseAdapter() {

    protected abstract fun convert(viewHolder: ViewHolder?, item: T?, position: Int)

    override fun getCount(): Int = mDatas.size

    override fun getItem(position: Int): T = mDatas[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = convertView?.tag as? ViewHolder
            ?: ViewHolder(mContext, LayoutInflater.from(mContext).inflate(mLayoutId, parent, false))
        holder.convertView.tag = holder
        convert(holder, getItem(position), position)
        return holder.convertView
    }
}
