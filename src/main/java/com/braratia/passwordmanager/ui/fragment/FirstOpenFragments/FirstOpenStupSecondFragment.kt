/*
 * Inflates the guide layout for this page; BaseFragment applies the immersion bar once the view
 * exists and again whenever the page is shown.
 */
package com.braratia.passwordmanager.ui.fragment.FirstOpenFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.base.BaseFragment

/**
 * Second onboarding page; it only shows its guide picture.
 */
class FirstOpenStupSecondFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // false because the fragment manager attaches the returned view to the container itself.
        return inflater.inflate(R.layout.layout_yindao_2, container, false)
    }
}
