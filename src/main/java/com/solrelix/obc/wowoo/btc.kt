/*
 * Lists Bitcoin entries from the local database in a RecyclerView, with a search box and paged
 * loading. The fields start, end and limit set the visible slice. Each page passes
 * exchangeListData.subList(start, end) through insertData into a new BuyAdapter, and because start
 * stays 0 the list grows. Typing in the search box swaps in database search results instead. Each
 * load-more step clears the search text and widens the slice by 5 items.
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

class btc : Fragment(){

    private lateinit var socket :  Socket
    private val coinName = "Bitcoin"
    var commonLib : CommonLibrary = CommonLibrary()
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault())

    /**
     * start stays 0 and end is the exclusive upper bound of the slice. limit is the page target
     * and grows by 5 on each load.
     */
    var start = 0
    var end = 0
    var limit = 5
    var current = 0
    private var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val body = inflater.inflate(R.layout.wwbrecycleview, container, false)
        val rv = body.findViewById<View>(R.id.wwbrecyclerView) as RecyclerView
        val mSocket = (activity as AppCompatActivity).application as SocketIO
        val dbh = DataBaseHandler( activity!!)
        val userData = dbh.readUserData()
        val exchangeListData = dbh.readDataCoin(coinName)
        val edittext = body.findViewById<View>(R.id.search) as EditText
        val linear = body.findViewById<View>(R.id.linearBuy) as LinearLayout
        val refreshLayout = body.findViewById<View>(R.id.refreshLayout1) as SmartRefreshLayout

        socket = mSocket.getmSocket()


        commonLib.defaultCheckingSystem(mSocket,userData,context!!,activity!!)
        commonLib.sellerNoti(dbh,userData,socket)

        val llm = LinearLayoutManager(activity)
        rv.layoutManager = llm

        // Works on the full coin list: if it is empty, the search bar and card are hidden and the
        // no-data placeholder is shown.
        disableViewIfUserDataIsNull(exchangeListData,body)

        // A local function that captures dbh, body and rv. Each call queries the database again
        // and replaces the adapter, rather than filtering the current list.
        fun searchLogic(s: Editable){

            var exchangeListDataFilter = dbh.searchDataCoin(coinName,s.toString())

            exchangeListDataFilter = commonLib.insertData(exchangeListDataFilter)

            val lyt_no_data = body.findViewById<View>(R.id.lyt_no_data)
            val adView = body.findViewById<View>(R.id.layoutUnit) as CardView
            // An empty result hides the card and shows the placeholder; any result reverses that.
            if (exchangeListDataFilter.size <= 0 ) {
                adView.visibility = View.GONE
                lyt_no_data.visibility = View.VISIBLE
            }else{

                adView.visibility = View.VISIBLE
                lyt_no_data.visibility = View.GONE
            }

            rv.adapter = BuyAdapter(exchangeListDataFilter)
        }

        // afterTextChanged also fires for programmatic changes, so setText("") in onLoadMore
        // reruns searchLogic with an empty query.
        edittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                searchLogic(s)

            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        edittext.makeClearableEditText(null,null)
        linear.setOnClickListener {
            commonLib.closeKeyboard(body,context!!)
        }


        refreshLayout.setBackgroundColor(ContextCompat.getColor(context!!,R.color.zxing_transparent))
        refreshLayout.setRefreshHeader(MaterialHeader(context).setShowBezierWave(false))
        refreshLayout.setRefreshFooter(BallPulseFooter(context!!).setSpinnerStyle(SpinnerStyle.Scale))

        // subList throws if end exceeds the list size, which is why every assignment to end is
        // capped at exchangeListData.size.
        fun coinlistdata(){
            val rvdataBtcSub = exchangeListData.subList(start, end)
            var rvdataBtc = commonLib.insertData(rvdataBtcSub)

            val coinAdapter = BuyAdapter(rvdataBtc)

            rv.adapter = coinAdapter

        }

        fun coinlistdatacurrent(){
            val rvdataBtcSub = exchangeListData.subList(start, end)
            var rvdataBtc = commonLib.insertData(rvdataBtcSub)

            val coinAdapter = BuyAdapter(rvdataBtc)

            rv.adapter = coinAdapter

        }

        // Sets the first page, e.g. 12 items gives end = 5. With 3 items, end = 3 and load-more is
        // turned off because there is no second page.
        if (exchangeListData.size > limit ){

            end = limit

        }else if (exchangeListData.size <= limit ){

            end = exchangeListData.size
            refreshLayout.isEnableLoadMore = false
        }

        coinlistdata()


        // Pull-to-refresh is off, so the footer's load-more is the only gesture that changes the
        // list.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : SimpleMultiPurposeListener() {
            override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
                when (newState) {
                    RefreshState.None -> {
                        // When the layout returns to None right after LoadFinish, it starts an
                        // automatic refresh and then clears the multi-purpose listener.
                        if (oldState ==  RefreshState.LoadFinish) {
                            refreshLayout.autoRefresh()
                            refreshLayout.setOnMultiPurposeListener(null)
                        }
                    }
                    else -> {}

                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

                // Ends the refresh animation after a 3000 ms delay; no data is reloaded here.
                refreshLayout.finishRefresh(3000)

            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Only delays the end of the footer animation by 2000 ms; the list below is
                // updated at once.
                refreshLayout.finishLoadMore(2000)

                edittext.setText("")
                // With 12 items, the first load gives limit 10 and end 10, and the second gives
                // limit 15 and end 12.
                limit += 5
                end = if (exchangeListData.size > limit) {
                    limit
                } else {
                    exchangeListData.size
                }

                coinlistdata()

                current = end



                // Once limit reaches the list size, e.g. 15 against 12 items, the else branch runs
                // and load-more stays off for good.
                if (limit < exchangeListData.size){

                    while (current < limit ){

                        coinlistdatacurrent()
                        current     +=  1

                    }

                }else {

                    while (current < exchangeListData.size) {

                        coinlistdatacurrent()
                        current     +=  1

                    }

                    // all items are shown, nothing more to load
                    refreshLayout.setEnableLoadMore(false)
                }


                isLoading =     false

            }
        })




        return body
    }

    /**
     * The check is on the exchange list passed in. When it is not empty, only the placeholder is
     * hidden and the search bar is left as it is.
     */
    private fun disableViewIfUserDataIsNull(userData: List<ExchangeListData>, view: View) {
        if (userData.isEmpty()) {
            val editTextSearch = view.findViewById<LinearLayout>(R.id.searchLayout)
            val adView = view.findViewById<CardView>(R.id.layoutUnit)
            val lyt_no_data = view.findViewById<View>(R.id.lyt_no_data)
            editTextSearch.visibility = View.GONE
            adView.visibility = View.GONE
            lyt_no_data.visibility = View.VISIBLE
        } else {
            val lyt_no_data = view.findViewById<View>(R.id.lyt_no_data)
            lyt_no_data.visibility = View.GONE
        }
    }
}
