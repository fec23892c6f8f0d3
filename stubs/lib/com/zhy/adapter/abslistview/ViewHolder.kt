// A small replacement of the zhy baseAdapter library (com.zhy.adapter.abslistview): a row holder
// that finds the row's views by id and sets them.
package com.zhy.adapter.abslistview

import android.content.Context
import android.view.View
import android.widget.TextView

class ViewHolder(val context: Context, val convertView: View) {
    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        convertView.findViewById<TextView>(viewId).text = text
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): ViewHolder {
        convertView.findViewById<View>(viewId).setBackgroundResource(backgroundRes)
        return this
    }
}
