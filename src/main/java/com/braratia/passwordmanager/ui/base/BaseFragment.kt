package com.braratia.passwordmanager.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

open class BaseFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initImmersionBar()
    }

    /**
     * A page hidden and then shown again by a transaction gets its bar settings back.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initImmersionBar()
        }
    }

    // called once the view exists and each time the page is shown again
    open fun initImmersionBar() {
        ImmersionBar.with(this).init()
    }

    /**
     * The view only lends its window token, so any view of that window will do.
     */
    fun hideInput(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // true when the page handled the back key itself
    open fun onBackPressed(): Boolean = false
}
