/*
 * Shows a three-page tutorial in a pager and hides the host's action bar and bottom navigation
 * while it is open. onCreateView gives the pager an adapter built on the child fragment manager.
 * It then attaches Next and Skip buttons and a page listener, which both read the size of layouts.
 * That array must therefore be set before any click or page change. Skip, or Next on the last
 * page, swaps the content container to the account screen and pushes the tutorial onto the back
 * stack.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class tutorial_app : Fragment() {
    private lateinit var viewPager: ViewPager
    private lateinit var tab: TabLayout
    private var btnSkip: Button? = null
    private var btnNext: Button? = null

    private lateinit var layouts: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()
         (activity as AppCompatActivity).supportActionBar?.setTitle("Tutorial")
        val rootView:View = inflater.inflate(R.layout.fragment_tutorial_app, container, false)

        viewPager = rootView.findViewById(com.solrelix.obc.WOWOO.R.id.viewPager)
        tab = rootView.findViewById(R.id.tabDots)
        tab.clearOnTabSelectedListeners();
        tab.removeAllTabs();
        tab.clearFocus()

         // Looks up the same viewPager id again, typed as NonSwipeableViewPager, and the adapter
         // is set through this reference.
         val pager: NonSwipeableViewPager = rootView.findViewById(R.id.viewPager)
        setupFragment(pager)
        btnNext = rootView.findViewById(R.id.btn_next)
        btnSkip = rootView.findViewById(R.id.btn_skip)

        btnSkip!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startMainActivity()
            }
        })
        btnNext!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Example: on page 1 of 3, current becomes 2, which is below 3, so the pager moves
                // on. On page 2, current becomes 3, and the account screen opens.
                val current: Int = viewPager.currentItem + 1
                if (current < layouts.size) {

                    viewPager.currentItem = current
                } else {
                    startMainActivity()
                }
            }
        })
        // Only the size of this array is read, as the page count for the Next and page-selected
        // checks. It matches the adapter's count of 3.
        layouts = intArrayOf(
            R.layout.tuto_home,
            R.layout.bitcoin,
            R.layout.bitcoin_cash
        )
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {


            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                // With three entries the last index is 2. There Next reads FINISH and Skip is
                // removed from the layout.
                if (position == layouts.size - 1) {
                    btnNext!!.text = "FINISH"
                    btnSkip!!.visibility = View.GONE
                } else {
                    btnNext!!.text = "NEXT"
                    btnSkip!!.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        return rootView
    }

    private fun setupFragment(viewPager: ViewPager) {

        // childFragmentManager ties the page fragments to this fragment rather than to the
        // activity.
        viewPager.adapter =
            SectionsPagerAdapter(
                childFragmentManager
            )
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            var frag: Fragment? = null
            // Positions outside 0..2 find no page and throw. `getCount()` returning 3 keeps the pager inside
            // that range.
            frag = when (position) {
                0 -> tuto_home()
                1 -> tuto_buy()
                2 -> tutorial_sell()
                else -> null
            }

            return frag!!
        }

        override fun getCount(): Int {

            return 3
        }
    }
    private fun startMainActivity() {
        val nextScreen = account()
        // The !! throws if the fragment is no longer attached to an activity.
        val activity: FragmentActivity = this.activity!!
        val fragmentManager: FragmentManager = activity.supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.content, nextScreen as Fragment)
        // Keeping the tutorial on the back stack lets Back return to it from the account screen.
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
