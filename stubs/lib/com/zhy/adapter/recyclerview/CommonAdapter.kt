// A small replacement of the zhy baseAdapter library (com.zhy.adapter.recyclerview): a RecyclerView
// adapter that inflates one item layout and hands each item to convert().
package com.zhy.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zhy.adapter.recyclerview.base.ViewHolder

abstract class CommonAdapter<T>(
    protected val mContext: Context,
    protected val mLayoutId: Int,
    val datas: MutableList<T>
) : RecyclerView.Adapter<ViewHolder>() {

    protected abstract fun convert(holder: ViewHolder, item: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(mContext, LayoutInflater.from(mContext).inflate(mLayoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        convert(holder, datas[position], position)
    }

    override fun getItemCount(): Int = datas.size
}
