/*
 * Shows a coin's order list from the local database in a RecyclerView, five rows at first and five
 * more on each pull-up load. A search box swaps the list for database matches. onCreateView reads
 * the user and coin rows and gets the socket. It runs the CommonLibrary checks and seller
 * notifications, shows the first page, then wires the search watcher and the load-more listener.
 * Both rebuild the adapter from scratch. The fields limit, start, end and current hold the paging
 * state shared by the first page and each load-more.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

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
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

import io.socket.client.Socket

import java.text.SimpleDateFormat
import java.util.Locale

class wwb : Fragment() {
    private lateinit var socket : Socket
    private val coinName = "Wowbit"
    var commonLib = CommonLibrary()
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    private var isLoading = false
    /**
     * Both the page step and the running number of rows to show: it grows by 5 on each load-more,
     * so after two loads it is 15.
     */
    var limit: Int = 5
    /**
     * Stays 0 in this code, so each page is subList(0, end): the whole prefix up to end, not only
     * the newly added rows.
     */
    var start: Int = 0
    /**
     * Exclusive upper bound for subList, clamped to dataCoin.size so subList cannot go past the
     * end of the list.
     */
    var end : Int = 0
    var current : Int = 0
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.wwbrecycleview, container, false)

        val recyclerView = view.findViewById<View>(R.id.wwbrecyclerView) as RecyclerView

        val socketIO : SocketIO = (activity as AppCompatActivity).application as SocketIO
        // activity!! and context!! throw if the fragment is not attached when the view is created.
        val dbh = DataBaseHandler(activity!!)
        val userData = dbh.readUserData()
        val dataCoin = dbh.readDataCoin(coinName)
        val inputSearch = view.findViewById<EditText>(R.id.search)
        val linearBuy = view.findViewById<View>(R.id.linearBuy) as LinearLayout
        val refreshLayout = view.findViewById<View>(R.id.refreshLayout1) as SmartRefreshLayout

        // The socket must be assigned here before sellerNoti below receives it.
        socket = socketIO.getmSocket()
        commonLib.defaultCheckingSystem(socketIO,userData,context!!,activity!!)
        commonLib.sellerNoti(dbh,userData,socket)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        //disabel search func ถ้าไม่มี userdataเหรียญ
        disableViewIfUserDataIsNull(dataCoin,view)

        //Filter ข้อมูลOrderListตาม input search
        inputSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each text change runs a fresh database search with the whole current text, not
                // just the changed characters.
                val insertData = commonLib.insertData(dbh.searchDataCoin(coinName,s.toString()))
                val card_view = view.findViewById<View>(R.id.layoutUnit) as CardView
                val linearNoData = view.findViewById<View>(R.id.lyt_no_data) as View
                // An empty result hides the list card and shows the no-data panel; any match
                // reverses both.
                if (insertData.size <= 0){
                    card_view.visibility = View.GONE
                    linearNoData.visibility = View.VISIBLE
                }else {
                    card_view.visibility = View.VISIBLE
                    linearNoData.visibility = View.GONE
                }
                recyclerView.adapter = BuyAdapter(insertData)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        inputSearch.makeClearableEditText(null,null)

        //hide Keyboard เมื่อ Click ที่ Linear
        linearBuy.setOnClickListener {
            commonLib.closeKeyboard(view,context!!)
        }

        //ตั้งค่า Refresh Layout layout
        refreshLayout.setBackgroundColor(ContextCompat.getColor(context!!,R.color.zxing_transparent))
        refreshLayout.setRefreshHeader(MaterialHeader(context).setShowBezierWave(false))
        refreshLayout.setRefreshFooter(BallPulseFooter(context!!).setSpinnerStyle(SpinnerStyle.Scale))
        //Manage Load More data
        if (dataCoin.size > limit){
            end = limit
        }else{
            end = dataCoin.size
            refreshLayout.setEnableLoadMore(false)

        }
        //data ในการแสดงข้อมูล
        var insertData = commonLib.insertData(dataCoin.subList(start,end))
        recyclerView.adapter = BuyAdapter(insertData)

        // Pull-down refresh is off, so only the load-more footer can fire this listener's
        // callbacks.
        refreshLayout.setEnableRefresh(false)
        //อัพเดตข้อมูล Refresh
        refreshLayout.setOnRefreshLoadMoreListener(object : SimpleMultiPurposeListener() {
            override fun onStateChanged(
                    refreshLayout: RefreshLayout,
                    oldState: RefreshState,
                    newState: RefreshState
            ) {
                if (oldState === RefreshState.LoadFinish && newState === RefreshState.None) {
                    refreshLayout.autoRefresh()
                    refreshLayout.setOnMultiPurposeListener(null)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.finishRefresh(3000)
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The 2000 ms only delays closing the footer animation; the list below is replaced
                // at once.
                refreshLayout.finishLoadMore(2000)
                // Clearing the search fires afterTextChanged synchronously, which sets the adapter
                // to search results. The paged adapter set on the line after next then replaces
                // it, so this order matters.
                inputSearch.setText("")
                limit += 5
                // Trace with 12 rows: the first load makes limit 10 and end 10; the next makes
                // limit 15 and end 12.
                end =  if (dataCoin.size > limit) limit else dataCoin.size

                recyclerView.adapter = BuyAdapter(commonLib.insertData(dataCoin.subList(start, end)))

                current = end
                // With 10 rows, limit reaches 10, which is not below 10. The else branch then
                // turns load-more off, since every row is now shown.
                if(limit < dataCoin.size){
                    while (current < limit){
                        insertData = commonLib.insertData(dataCoin.subList(start,end))
                        recyclerView.adapter = BuyAdapter(insertData)
                        current += 1
                    }
                }else{
                    while (current < dataCoin.size){
                        insertData = commonLib.insertData(dataCoin.subList(start,end))
                        recyclerView.adapter = BuyAdapter(insertData)
                        current += 1
                    }
                    refreshLayout.setEnableLoadMore(false)
                }

                isLoading = false
            }
        })
        return view
    }

    /**
     * ถ้า userData ว่าง ระบบจะ disable func search
     */
    private fun disableViewIfUserDataIsNull(userData: List<ExchangeListData>,view : View) {
        // With no rows, the search bar and list card are hidden and only the no-data panel shows.
        if (userData.isEmpty()) {
            val inputSearch = view.findViewById<View>(R.id.searchLayout) as LinearLayout
            val card_view = view.findViewById<View>(R.id.layoutUnit) as CardView
            val linearNoData = view.findViewById<View>(R.id.lyt_no_data) as View
            inputSearch.visibility = View.GONE
            card_view.visibility = View.GONE
            linearNoData.visibility = View.VISIBLE
        }else{
            // Only the no-data panel is hidden here; the search bar and card keep the visibility
            // set in the layout.
            val linearNoData = view.findViewById<View>(R.id.lyt_no_data) as View
            linearNoData.visibility = View.GONE
        }
    }


}
