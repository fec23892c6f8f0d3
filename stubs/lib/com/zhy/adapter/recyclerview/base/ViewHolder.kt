// A small replacement of the zhy baseAdapter library (com.zhy.adapter.recyclerview.base): a view
// holder that finds the item's views by id and sets them.
package com.zhy.adapter.recyclerview.base

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(val context: Context, val convertView: View) : RecyclerView.ViewHolder(convertView) {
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

    fun setVisible(viewId: Int, visible: Boolean): ViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setChecked(viewId: Int, checked: Boolean): ViewHolder {
        (getView<View>(viewId) as Checkable).isChecked = checked
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener): ViewHolder {
        getView<View>(viewId).setOnClickListener(listener)
        return this
    }
}
