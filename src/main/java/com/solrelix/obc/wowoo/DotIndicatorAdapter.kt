package com.solrelix.obc.wowoo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Page order is fixed by position: 0 through 4 map to the five balance fragments below.
 */
class DotIndicatorAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm){


    override fun getItem(position: Int): Fragment {

        var selectedFragment: Fragment? = null
        when(position){
            0->{
                selectedFragment = Wowbit_bal_home()
            }

            1->{
                selectedFragment = Bitcoin_bal()
            }

            2->{
                selectedFragment = Ethereum_bal()
            }

            3->{
                selectedFragment = Lifex_bal()
            }

            4->{
                selectedFragment = Wowooex_bal()
            }

        }
        // Only a position outside 0 to 4 finds no page (and throws), which cannot be requested
        // while the count stays 5.
        return selectedFragment!!
    }


    override fun getCount(): Int {
        // Must match the number of cases in getItem; a larger count throws on the extra pages.
        return 5

    }
}
