/*
 * Feeds a fragment pager two buy tabs: a wwb fragment titled WWB and a btc fragment titled BTC.
 * getCount fixes the count at 2, so only positions 0 and 1 are requested.
 */
package com.solrelix.obc.wowoo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class buyTabAdapter (fm:FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position, so
        // each call builds a new instance.
        return when (position) {
            0 -> {
                wwb()
            }
            1 -> {
                btc()
            }
            else -> Fragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }

    /**
     * Titles follow the same position order as getItem; any other position has no title.
     */
    override fun getPageTitle(position: Int): CharSequence?{
        return  when (position){
            0-> {
                "WWB"
            }
            1-> {
                "BTC"
            }
            else -> null
        }

    }
}
