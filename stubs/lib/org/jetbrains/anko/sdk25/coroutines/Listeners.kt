// A small replacement of Anko's sdk25.coroutines listeners (org.jetbrains.anko.sdk25.coroutines):
// click and item-selected listeners taking plain lambdas.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import android.widget.AdapterView

/**
 * Wraps plain lambdas as click and item-selected listeners; unlike Anko's coroutines version,
 * handlers run directly, not in coroutines.
 */
fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}

fun AdapterView<*>.onItemSelectedListener(init: __AdapterView_OnItemSelectedListener.() -> Unit) {
    val listener = __AdapterView_OnItemSelectedListener()
    listener.init()
    setOnItemSelectedListener(listener)
}

fun AdapterView<*>.onItemSelected(init: __AdapterView_OnItemSelectedListener.() -> Unit) =
    onItemSelectedListener(init)

class __AdapterView_OnItemSelectedListener : AdapterView.OnItemSelectedListener {
    private var handler: ((AdapterView<*>?, View?, Int, Long) -> Unit)? = null

    fun onItemSelected(listener: (parent: AdapterView<*>?, view: View?, position: Int, id: Long) -> Unit) {
        handler = listener
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        handler?.invoke(parent, view, position, id)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
