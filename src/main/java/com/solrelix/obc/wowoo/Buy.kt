/*
 * Shows a two-tab pager inside a pull-to-refresh layout and opens the tab whose index was stored
 * as transaction data in the local database, deleting that data once it has been read. On creation
 * it also takes two sockets from the application object and runs checks and a seller notification
 * through CommonLibrary with the stored user data. A pull-down refresh dims the screen and emits
 * "insertWowoo" on the second socket. The first "insertingWowoo" reply is handed to
 * CommonLibrary.insert, and the content is then replaced by a trades fragment that is told the
 * selected tab. Failures are logged with a timestamp and reported in an error dialog.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Buy : Fragment() {
    private lateinit var viewPager: ViewPager
    private lateinit var tabs: TabLayout
    private lateinit var socket: Socket
    private lateinit var socketN: Socket
    var commonLib = CommonLibrary()
    /**
     * Formats the current time as the prefix of every log line written by this fragment.
     */
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Index 0 and 1 match the first and second tab in setupTabIcons, so the order here decides
     * which tab gets which icon.
     */
    private val tabIcons = intArrayOf(
        R.drawable.wowoo200px,
        R.drawable.bitcoin_orange200px
    )

    companion object{
        // Creates the fragment with an empty arguments Bundle; nothing in this class reads those
        // arguments.
        fun newInstance(): Buy {
            val args = Bundle()
            val fragment =
                Buy()
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.buy_layout, container, false)
        val dim = view.findViewById<View>(R.id.dim) as ImageView
        val adapter = buyTabAdapter(childFragmentManager)
        val app = (activity as AppCompatActivity).application as SocketIO
        val dbh = DataBaseHandler(activity!!)
        val transactionList = dbh.readTXDataClient()
        val userDataList = dbh.readUserData()
        val refreshLayout = view.findViewById<View>(R.id.buyRefresh) as SmartRefreshLayout
        viewPager = view.findViewById<View>(R.id.viewPager4) as ViewPager
        tabs = view.findViewById<View>(R.id.tabs_main5) as TabLayout
        // Stays -1 when no stored row parses as a number, which keeps the pager on its default
        // page; with several rows, the last one that parses wins.
        var pageId = -1
        viewPager.adapter = adapter
        // The tabs are built from the adapter's pages here, so setupTabIcons must run after this
        // line and needs at least two pages, or getTabAt returns null and the !! throws.
        tabs!!.setupWithViewPager(viewPager)
        setupTabIcons()
        // The stored transaction data tells which tab to open
        for (data in transactionList) {
            try {
                pageId = Integer.parseInt(data.st)
                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully Buy insert operation")
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + (javaClass.simpleName) + " " + e.message)
                commonLib.showErrorDialog(context!!, "Error Occured", "Buy insert operation failed")
            }
        }
        // Removing the rows right after reading them means a stored tab choice is applied only
        // once.
        dbh.deleteTXDataClient()
        dbh.close()
        if (pageId != -1)
            viewPager.setCurrentItem(pageId)
        // Both sockets are stored in fields because the refresh handler uses them later, long
        // after this method has returned.
        socket = app.getmSocket()
        socketN = app.getnSocket()
        commonLib.defaultCheckingSystemDouble(app, userDataList, context!!, activity!!)
        commonLib.defaultCheckingfeeDD(app, userDataList, context!!, activity!!)
        commonLib.sellerNoti(dbh, userDataList, socket)

        refreshLayout.setBackgroundColor(ContextCompat.getColor(context!!, R.color.zxing_transparent))
        refreshLayout.setRefreshHeader(MaterialHeader(context).setShowBezierWave(false))
        refreshLayout.setRefreshFooter(BallPulseFooter(context!!).setSpinnerStyle(SpinnerStyle.Scale))
        // With load-more disabled, the refresh gesture is the only path that reaches onRefresh.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : SimpleMultiPurposeListener() {
            override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
                // When a finished load settles back to None, one automatic refresh is started and
                // the listener is removed so that it cannot trigger again.
                if (oldState == RefreshState.LoadFinish && newState == RefreshState.None) {
                    refreshLayout.autoRefresh()
                    refreshLayout.setOnMultiPurposeListener(null)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                onRefreshResult(refreshLayout, dim, userDataList, dbh)
            }


        })


        return view
    }

    private fun onRefreshResult(refreshLayout: RefreshLayout, dim: ImageView, userDataList: MutableList<UserData>, dbh: DataBaseHandler) {
        try {
            (activity as WOWOO).hidebnv()
            dim.visibility=View.VISIBLE
            refreshLayout.setDisableContentWhenRefresh(true)
            refreshLayout.finishRefresh(1500)
            // once means the listener handles only the next "insertingWowoo" event, and each new
            // refresh registers a fresh one.
            socketN.emit("insertWowoo", "Empty").once("insertingWowoo", object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    commonLib.insert(args[0].toString(), userDataList, socket, dbh)
                    val trades =
                        trades()
                    val argsttt = Bundle()
                    // Passing the current tab as "pageId" lets the trades screen open on the same
                    // tab.
                    argsttt.putInt("pageId", tabs!!.selectedTabPosition)
                    // If the fragment is no longer attached when the reply arrives, the insert has
                    // already run but no navigation happens.
                    val transaction = (activity ?: return).supportFragmentManager.beginTransaction()
                    trades.arguments = argsttt
                    transaction.replace(R.id.content, trades)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            })
            // Logged as soon as the emit and listener are set up, before any reply has come back.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully Buy insert operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + (javaClass.simpleName) + " " + e.message)
            commonLib.showErrorDialog(context!!, "Error Occured", "Buy insert operation failed")
        }

    }

    private fun setupTabIcons() {
        tabs!!.getTabAt(0)!!.setIcon(tabIcons[0])
        tabs!!.getTabAt(1)!!.setIcon(tabIcons[1])
    }
}
