/*
 * Builds an FAQ screen: it hides the host activity's action bar and bottom navigation, runs the
 * shared socket and seller-notification checks for the stored user, and shows tabbed pages from
 * faqTabAdapter linked to a TabLayout. The back button swaps in the account fragment and logs the
 * outcome through CommonLibrary.appendLog, stamped with sdf.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import io.socket.client.Socket

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class faq : Fragment() {
    private lateinit var tab2: TabLayout
    private lateinit var viewPager3: ViewPager
    /**
     * Log timestamps come out as eight date digits, an underscore and six time digits, in the
     * device's default locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    private lateinit var socket: Socket   //Socket connection
    var commonLib = CommonLibrary()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.faq, container, false)
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()
        val back_button = view.findViewById(R.id.action_add) as ImageButton
        val socketIO = (activity as AppCompatActivity).application as SocketIO
        val dbh = DataBaseHandler(activity!!)
        val user_data = dbh.readUserData()

        // Socket connection
        socket = socketIO.getmSocket()

        //Common function
        commonLib.defaultCheckingSystem(socketIO,user_data,context!!,activity!!)   //Default checking system
        commonLib.sellerNoti(dbh,user_data,socket)

        back_button.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                try {
                    val fragment = account()
                    val fragmentManager = activity!!.supportFragmentManager
                    // addToBackStack(null) lets the system back button return to this FAQ screen.
                    fragmentManager.beginTransaction().setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right).replace(R.id.content, fragment).addToBackStack(null).commit()
                    commonLib.appendLog("${sdf.format(Date())} - Successfully back_button setOnClickListener operation")
                } catch (e: Exception) {
                    commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this@faq.javaClass.simpleName} ${e.message}")
                }
            }
        })
        viewPager3 = view.findViewById(R.id.viewPager2)
        tab2 = view.findViewById(R.id.tabs_main4)
        // childFragmentManager scopes the tab pages to this fragment's lifecycle.
        viewPager3.adapter = faqTabAdapter(childFragmentManager)
        tab2.setupWithViewPager(viewPager3)

        return view
    }
    companion object{
        fun newInstance():faq{
            val fragment = faq()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
