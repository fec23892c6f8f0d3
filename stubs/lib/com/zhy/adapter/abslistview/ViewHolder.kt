// A small replacement of the zhy baseAdapter library (com.zhy.adapter.abslistview): a row holder
// that finds the row's views by id and sets them.
package com.zhy.adapter.abslistview

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.TextView

class ViewHolder(val context: Context, val convertView: View) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): ViewHolder {
        getView<View>(viewId).setBackgroundResource(backgroundRes)
        return this
    }
}
