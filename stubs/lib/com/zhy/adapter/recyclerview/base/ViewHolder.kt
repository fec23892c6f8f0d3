// A small replacement of the zhy baseAdapter library (com.zhy.adapter.recyclerview.base): a view
// holder that finds the item's views by id and sets them.
package com.zhy.adapter.recyclerview.base

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(val context: Context, val convertView: View) : RecyclerView.ViewHolder(convertView) {
    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        convertView.findViewById<TextView>(viewId).text = text
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ViewHolder {
        convertView.findViewById<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setChecked(viewId: Int, checked: Boolean): ViewHolder {
        (convertView.findViewById<View>(viewId) as Checkable).isChecked = checked
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener): ViewHolder {
        convertView.findViewById<View>(viewId).setOnClickListener(listener)
        return this
    }
}
