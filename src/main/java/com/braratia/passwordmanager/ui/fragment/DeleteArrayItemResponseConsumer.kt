/*
 * Handles the multi-delete reply. Code 204 closes the confirm dialog and returns the fragment from
 * multi-select to its normal layout. Any other code shows the server's msg as a toast.
 */
package com.braratia.passwordmanager.ui.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.ResponseBean
import com.braratia.passwordmanager.utils.showToast

import io.reactivex.rxjava3.functions.Consumer

class DeleteArrayItemResponseConsumer(val owner: DeleteArrayItemKeyConsumer):Consumer<ResponseBean> {
    override fun accept(it: ResponseBean) {
        if (it.code==204){
            owner.dialog?.dismiss()
            // These four visibilities undo the ones MorePopupItemClickListener sets when menu
            // position 1 is tapped.
            owner.fragment.requireView().findViewById<TextView>(R.id.right_text).visibility = View.GONE
            owner.fragment.requireView().findViewById<TextView>(R.id.left_text).visibility = View.GONE
            owner.fragment.requireView().findViewById<LinearLayout>(R.id.top_layout).visibility = View.VISIBLE
            owner.fragment.requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
            // flage is cleared before notifyDataSetChanged so the rows rebind with it off, and
            // deleteitem then runs on the fragment's listDate.
            owner.fragment.adapter.flage = false
            owner.fragment.adapter.notifyDataSetChanged()
            owner.fragment.deleteitem(owner.fragment.listDate)
        }else{
            showToast(it.msg)
        }
    }
}
