package com.solrelix.obc.wowoo

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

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

class eth : Fragment() {
    private val coinName: String = "Ethereum" // Declaring the coinName
    private var limit = 5
    private var end = 0  // For loading the data in recycleview
    private var current = 0
    var start = 0
    private var isLoading = false
    private lateinit var socket: Socket   //Socket connection
    var commonLib = CommonLibrary()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.wwbrecycleview, container, false)

        // recycleView initialization and Declaration
        val recyclerView = view.findViewById(R.id.wwbrecyclerView) as RecyclerView

        //Database handler
        val dbh = DataBaseHandler(activity!!)
        val socketIO = (activity as AppCompatActivity).application as SocketIO

        //Declaration
        val user_data = dbh.readUserData()
        val userData = dbh.readDataCoin(coinName)
        val search = view.findViewById<EditText>(R.id.search)
        val linearBuy = view.findViewById(R.id.linearBuy) as LinearLayout
        val searchLayout = view.findViewById(R.id.searchLayout) as LinearLayout
        val layoutUnit = view.findViewById(R.id.layoutUnit) as CardView
        val lyt_no_data = view.findViewById(R.id.lyt_no_data) as View
        val smartRefreshLayout = view.findViewById(R.id.refreshLayout1) as SmartRefreshLayout

        // Socket connection
        socket = socketIO.getmSocket()

        //Common function
        commonLib.defaultCheckingSystem(socketIO,user_data,context!!,activity!!)   //Default checking system
        commonLib.sellerNoti(dbh,user_data,socket)

        recyclerView.layoutManager = LinearLayoutManager(activity) // Setting linearlayout manager for recycleview

        // This runs before any adapter is set, so an empty coin list shows the no-data view
        // straight away.
        disableViewIfUserDataIsNull(userData,searchLayout,layoutUnit,lyt_no_data)

        //Adding search text listener
        search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                afterTextChanges(s,dbh,recyclerView)  // Setting data based on search
            }
        })

        // Setting clearable Edit text
        search.makeClearableEditText(null, null)
        //Closing the keyboard when the layout is tapped
        linearBuy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                commonLib.closeKeyboard(
                    view,context!!
                ) //Close the keyboard
            }
        })

        //Common function of for recyclerview
        smartRefreshLayout.setBackgroundColor(ContextCompat.getColor(context!!, R.color.zxing_transparent))
        smartRefreshLayout.setRefreshHeader(MaterialHeader(context).setShowBezierWave(false))
        smartRefreshLayout.setRefreshFooter(BallPulseFooter(context!!).setSpinnerStyle(SpinnerStyle.Scale))

        // Data set based on size
        if (userData.size > limit) {
            end = limit
        } else {
            end = userData.size
            smartRefreshLayout.setEnableLoadMore(false)
        }
        // start is never changed here, so every page is a prefix of userData from index 0 up to
        // end.
        var mCurrentPost =  commonLib.insertData(userData.subList(start,end))
        recyclerView.adapter = BuyAdapter(mCurrentPost)
        smartRefreshLayout.setEnableRefresh(false) //The pulldown refresh is not enabled

        // If swipe the recyclerview to load more data
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : SimpleMultiPurposeListener() {
            // Once a load-more has finished and the layout is idle again, one auto refresh runs
            // and this listener is removed, so it happens only once.
            override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
                // After a finished load, trigger a refresh and detach this listener
                if (oldState == RefreshState.LoadFinish && newState == RefreshState.None) {
                    refreshLayout.autoRefresh()
                    refreshLayout.setOnMultiPurposeListener(null)
                }
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) { // When scrolled to the bottom, load more data
                onLoadMoreData(refreshLayout,search,userData,recyclerView)
            }
            // The refresh spinner is closed after 3000 ms, because this listener does no real
            // reload.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Finish the refresh after a delay
                refreshLayout.finishRefresh(3000)
            }
        })
        return view
    }

    //Disable Layout if data list is empty
    private fun disableViewIfUserDataIsNull(
        userData: List<ExchangeListData>, sl: LinearLayout,
        lu: CardView, lyt_no_data: View
    ) {
        // Only the empty case changes visibility. A non-empty list keeps the layout's default
        // visibility.
        if (userData.isEmpty()) {
            sl.visibility = View.GONE
            lu.visibility = View.GONE
            lyt_no_data.visibility = View.VISIBLE
        }
    }
    //When searching for a data => show proper result
    private fun afterTextChanges(
        s: Editable,
        dbh: DataBaseHandler,
        recyclerView: RecyclerView
    ) {
        // Each keystroke runs a new database query for this coin and replaces the adapter. An
        // empty query string is passed through unchanged.
        val filterList: List<ExchangeListData> = dbh.searchDataCoin(coinName, s.toString())
        var m: ArrayList<ExchangeListData> = commonLib.insertData(filterList)
        // An empty result hides the list card and shows the no-data view. A non-empty result
        // reverses both, undoing an earlier empty search.
        if (m.size <= 0) {
            (view!!.findViewById(R.id.layoutUnit) as CardView).setVisibility(View.GONE)
            (view!!.findViewById(R.id.lyt_no_data) as View).setVisibility(View.VISIBLE)
        } else {
            (view!!.findViewById(R.id.layoutUnit) as CardView).setVisibility(View.VISIBLE)
            (view!!.findViewById(R.id.lyt_no_data) as View).setVisibility(View.GONE)
        }
        recyclerView.adapter = BuyAdapter(m)
    }

    //On Load more Data effect
    private fun onLoadMoreData(refreshLayout: RefreshLayout, search: TextView, userData: List<ExchangeListData>, recyclerView: RecyclerView) {
        // The load-more footer closes after 2000 ms, while the rows are swapped in at once.
        refreshLayout.finishLoadMore(2000)

        //Setting search textview to empty
        search.text = ""

        // Setting the end based on  size and limit
        limit += 5
        // end is capped at the list size so subList never goes past the last index. For example,
        // with 12 rows and limit 15, end is 12.
        if (userData.size > limit) {   // If the data size is > limit
            end = limit
        } else {  // If data size <= limit
            end = userData.size
        }
        //Setting the data based on scrolling
        if(limit < userData.size){
            // current counts up to limit, and each pass builds the same subList(start, end). Only
            // the adapter set on the last pass stays on screen.
            while (current < limit) {
                var mCurrentPost: ArrayList<ExchangeListData> = commonLib.insertData(userData.subList(start, end))
                recyclerView.adapter = BuyAdapter(mCurrentPost)
                ++current
            }
        }
        else{
            // This is the last page, with every row up to userData.size shown, so load-more is
            // switched off afterwards.
            while (current < userData.size) {
                var mCurrentPost: ArrayList<ExchangeListData> = commonLib.insertData(userData.subList(start, end))
                recyclerView.adapter = BuyAdapter(mCurrentPost)
                ++current
            }
            refreshLayout.setEnableLoadMore(false)
        }
        isLoading = false
    }
}
