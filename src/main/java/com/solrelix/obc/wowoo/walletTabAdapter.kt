/*
 * Gives a pager its five wallet fragments, building a new instance on each getItem call. They come
 * in a fixed position order that matches coinList in withdraw.
 */
package com.solrelix.obc.wowoo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class walletTabAdapter (fm:FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Positions past 4 fall to null, and the !! then throws a NullPointerException.
        return when (position) {
            0 -> {
                Wowbit_wallet()
            }
            1 -> {
                Bitcoin_wallet()
            }
            2 -> {
                Ethereum_wallet()
            }
            3 -> {
                Lifex_wallet()
            }
            4 -> {
                Wowooex_wallet()
            }
            else -> null
        }!!
    }

    override fun getCount(): Int {
        return 5
    }
}
