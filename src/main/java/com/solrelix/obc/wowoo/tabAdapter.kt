/*
 * Supplies the three trading tabs, Buy, Sell and Sell-Pending, to a pager. getItem and
 * getPageTitle use the same position order, and getCount fixes the page count at 3, so the pager
 * never asks for the else branches.
 */
package com.solrelix.obc.wowoo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class tabAdapter(fm:FragmentManager) : FragmentPagerAdapter(fm){
    /**
     * FragmentPagerAdapter calls this only when a page is first built and keeps the fragment in
     * the FragmentManager afterwards.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                Buy()
            }
            1 -> {
                sell()
            }
            2 -> {
                sell_pending()
            }
            else -> Fragment()
        }
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position){
            0-> {
                "Buy"
            }
            1-> {
                "Sell"
            }
            2-> {
                "Sell-Pending"
            }
            else -> null
        }
    }
}
