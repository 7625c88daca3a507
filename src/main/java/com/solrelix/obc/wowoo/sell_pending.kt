/*
 * Shows a seller's pending list in a RecyclerView filled by SellAdapter, using two socket
 * connections taken from the application object. On view creation it runs CommonLibrary's checks,
 * finds the uid of the stored user and shows the no-data layout when the local database has no
 * rows for that uid. Pull-to-refresh dims the screen, hides the bottom navigation and emits
 * "insertWowoo" on the second socket. The first "insertingWowoo" reply is passed to
 * commonLib.insert, and the fragment then replaces the content area with a trades fragment on the
 * back stack.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class sell_pending : Fragment() {
    /**
     * Both sockets are assigned in onCreateView, so onRefreshResult depends on the view having
     * been created first; socket goes to the adapter, sellerNoti and insert, socketN only to the
     * adapter and the insertWowoo request.
     */
    private lateinit var socket: Socket
    private lateinit var socketN:Socket
    /**
     * Timestamp pattern put in front of every log line this fragment writes.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary();
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.sell_pending_recyclerview, container, false)
        (activity as WOWOO).showbnv()
        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)
        val main = (activity as AppCompatActivity).application as SocketIO

        // activity!! throws if the fragment is not attached.
        val handler = DataBaseHandler(this.activity!!)
        val user: List<UserData> = handler.readUserData()
        var fUID = ""

        val layoutUnit = root.findViewById<CardView>(R.id.layoutUnit)
        val lytNoData = root.findViewById<View>(R.id.lyt_no_data)
        val refresh = root.findViewById<SmartRefreshLayout>(R.id.sellPendingRefresh)
        val dim = root.findViewById<ImageView>(R.id.dim2)

        socket = main.getmSocket()
        socketN = main.getnSocket()
        commonLib.defaultCheckingSystemDouble(main, user, this@sell_pending.context!!, this@sell_pending.activity!!)
        commonLib.defaultCheckingfeeDD(main, user, this@sell_pending.context!!, this@sell_pending.activity!!)
        commonLib.sellerNoti(handler,user,socket)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = SellAdapter(socket,handler,socketN,root)

        // Only the last row's uid survives the loop, so with several stored users the last one
        // decides the empty-state check.
        for (userlogin in user) {
            fUID = userlogin.uid
        }
        // The no-data layout is only switched on here; nothing in this fragment switches it back
        // off.
        if (handler.readDataWithFuid(fUID).size < 1) {
            layoutUnit.visibility = View.GONE
            lytNoData.visibility = View.VISIBLE
        }

        refresh.setBackgroundColor((ContextCompat.getColor(context!!, R.color.zxing_transparent)))
        refresh.setRefreshHeader(MaterialHeader(context).setShowBezierWave(false))
        refresh.setRefreshFooter(BallPulseFooter(context!!).setSpinnerStyle(SpinnerStyle.Scale))
        // Only the pull-down refresh is active; the footer is set but load-more is turned off.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener,
            SimpleMultiPurposeListener() {
            override fun onStateChanged(
                refreshLayout: RefreshLayout,
                oldState: RefreshState,
                newState: RefreshState
            ) {
                // When a finished load returns to idle, one automatic refresh is started and the
                // multi-purpose listener is removed, so this fires at most once.
                if (oldState == RefreshState.LoadFinish && newState == RefreshState.None) {
                    refreshLayout.autoRefresh()
                    refreshLayout.setOnMultiPurposeListener(null)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                onRefreshResult(refreshLayout, dim, user, handler)
            }
        })
        return root
    }

    private fun onRefreshResult(
        refreshLayout: RefreshLayout,
        dim: ImageView,
        user: List<UserData>,
        handler: DataBaseHandler
    ) {
        try {
            (activity as WOWOO).hidebnv()
            dim.visibility = View.VISIBLE
            // Ends the refresh animation after a 1500 ms delay, while the content below stays
            // blocked for the length of the refresh.
            refreshLayout.finishRefresh(1500)
            refreshLayout.setDisableContentWhenRefresh(true)

            // once() drops the listener after the first "insertingWowoo" reply, so each refresh
            // handles one reply; the emitted payload is the literal "Empty".
            socketN.emit("insertWowoo", "Empty").once(
                "insertingWowoo",
                object : Emitter.Listener {
                    override fun call(vararg args: Any?) {
                        commonLib.insert(args[0].toString(),user,socket,handler)
                        val trade = trades()
                        val bundle = Bundle()
                        bundle.putInt("id", 2)
                        // If the fragment was detached before the reply came, the insert has still
                        // run but the navigation is skipped.
                        val fragmentManager = activity?.supportFragmentManager ?: return
                        val transaction = fragmentManager.beginTransaction()
                        trade.arguments = bundle
                        transaction.replace(R.id.content, trade)
                        transaction.addToBackStack(null)
                        transaction.commit()
                    }
                })
            // Written as soon as the request is emitted, before any reply arrives.
            commonLib.appendLog("${sdf.format(Date())} - Successfully Buy insert operation")
        } catch (e: Exception) {
            // Any exception from the setup above is logged with the class name and message, then
            // reported in a dialog.
            commonLib.appendLog("${sdf.format(Date())} - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + e.message)
            commonLib.showErrorDialog(context!!, "Error Occured", "Buy insert operation failed")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    companion object {
        /**
         * Arguments are an empty Bundle, so the fragment needs nothing passed in.
         */
        fun newInstance(): sell_pending {
            return sell_pending().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }
}
