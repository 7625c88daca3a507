/*
 * Supplies two FAQ tabs to a fragment pager: faqGeneral titled GENERAL and faqWallet titled WALLET
 * ISSUE.
 */
package com.solrelix.obc.wowoo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class faqTabAdapter (fm:FragmentManager): FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Any position other than 0 or 1 gives null, and the trailing !! then throws. The count of
        // 2 keeps the pager within range.
        return when (position){
            0 -> {
                faqGeneral()
            }
            1 -> {
                faqWallet()
            }
            else -> null
        }!!
    }


    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence?{
        return  when (position){
            0-> {
                "GENERAL"
            }
            1-> {
                "WALLET ISSUE"
            }
            else -> null
        }

    }
}
