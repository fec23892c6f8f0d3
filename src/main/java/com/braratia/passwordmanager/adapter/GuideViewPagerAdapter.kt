/*
 * Feeds a view pager one page per fragment in the given list, page i being fragments[i]; the list
 * must be non-null, since both methods use !!.
 */
package com.braratia.passwordmanager.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class GuideViewPagerAdapter(
    manager: FragmentManager,
    private val fragments: List<Fragment>?
) : FragmentStatePagerAdapter(manager) {

    override fun getCount(): Int {
        return fragments!!.size
    }

    override fun getItem(i: Int): Fragment {
        return fragments!![i]
    }
}
