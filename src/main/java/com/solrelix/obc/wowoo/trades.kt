/*
 * Fragment for the exchange screen. It inflates a layout whose ViewPager is filled by a tabAdapter
 * on the child fragment manager and then bound to a TabLayout. When it has arguments, it opens the
 * page given by "id" and writes "pageId" to the local database through a TXListData row. Without
 * arguments, it hides the bottom navigation behind a loading overlay for one second. The socket is
 * taken from the application, which must be a SocketIO.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import io.socket.client.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class trades : Fragment() {
    private lateinit var socket : Socket
    /**
     * Formats the timestamp at the start of each log line as year, month and day, an underscore,
     * then hours, minutes and seconds.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    /**
     * Holds the "pageId" argument once read; it keeps -1 when the fragment has no arguments.
     */
    private var coinCoin = -1
    private lateinit var viewPager: androidx.viewpager.widget.ViewPager
    private lateinit var tabs: com.google.android.material.tabs.TabLayout


    @SuppressLint("StaticFieldLeak") companion object {
        var tvresultUnLabel: Array<String?> = arrayOf()
        /**
         * Always attaches an empty Bundle, so a fragment made here takes the arguments branch of
         * onCreateView, where the missing "id" and "pageId" keys read as 0.
         */
        fun newInstance(): trades {
            return trades().apply {
                arguments = Bundle()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as AppCompatActivity).supportActionBar?.setTitle("Exchange")
        (activity as WOWOO).checkDowntime()
        val view = inflater.inflate(R.layout.trades, container, false)

        // Throws ClassCastException if the application is not a SocketIO.
        val ioApplication = (activity as AppCompatActivity).application as SocketIO

        val handler = DataBaseHandler(activity!!)
        val userList = handler.readUserData()
        val adapter = tabAdapter(childFragmentManager)

        socket = ioApplication.getmSocket()
        commonLib.defaultCheckingSystem(ioApplication,userList,context!!,activity!!)
        commonLib.sellerNoti(handler,userList,socket)
        viewPager = view.findViewById(com.solrelix.obc.WOWOO.R.id.viewPager)
        tabs = view.findViewById<View>(R.id.tabs_main2) as TabLayout
        // The adapter is set before setupWithViewPager runs below, so the tabs are built from its
        // pages.
        viewPager.adapter = adapter
        if (arguments != null) {
            viewPager.currentItem = arguments!!.getInt("id")
            coinCoin = arguments!!.getInt("pageId")
            try {
                val tb = TXListData()
                tb.id = "1"
                // The page id is stored as text in st under the fixed id "1", after the existing
                // client TX data is deleted.
                tb.st = coinCoin.toString()
                handler.deleteTXDataClient()
                handler.insertTXClient(tb)
                handler.close()
                commonLib.appendLog(sdf.format(Date()).toString()+" - Successfully trades  onCreateView operation")
                (activity as WOWOO).showbnv()
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString()+" - Line "+Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName +" "+ e.message)
            }
        }else{
            // Hide the bottom navigation and show the loading indicator for one second
            val ll = activity!!.findViewById<LinearLayout>(R.id.loading_layout)
            val spinKitView =  view.findViewById<SpinKitView>(R.id.loading_icon)
            val navBar = activity!!.findViewById<BottomNavigationView>(com.solrelix.obc.WOWOO.R.id.navigation)
            // Uses the current thread's looper; inside this block it shadows the database handler
            // of the same name.
            val handler = Handler()
            navBar.visibility = View.GONE
            ll.visibility = View.VISIBLE
            spinKitView.visibility = View.VISIBLE
            // After 1000 ms, the navigation is shown again and the overlay and spinner are hidden.
            handler.postDelayed({

                navBar.visibility = View.VISIBLE
                ll.visibility = View.GONE
                spinKitView.visibility = View.GONE
            }, 1000)
        }

        tabs.setupWithViewPager(viewPager)
        return view

    }

}
