/*
 * Shows the Bitcoin price screen: a line chart of price history, the current price with its
 * percentage change and a status icon, and the user's BTC wallet balance read from the local
 * database. onCreateView wires everything up. It first draws the default chart and price change
 * through CommonLibrary background tasks. It then attaches touch listeners to the week, day and
 * hour buttons, which fetch chart data, convert it with getDataPoint or getDataPointHour, and
 * redraw the graph on the main thread through the shared handler. The series field and the sdf
 * formatter are shared by all these paths, and each redraw replaces the series; swipe-to-refresh
 * returns to the week view and redraws after a fixed delay.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.GridLabelRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries

import io.socket.client.Socket

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class pricebtc : Fragment() {
    /**
     * Created in onCreateView on the main thread, so every block given to post or postDelayed on
     * it runs on the UI thread, where the views may be touched.
     */
    private lateinit var handler: Handler
    /**
     * Holds the series most recently built; each chart load creates a new LineGraphSeries and
     * reassigns this field, so it always refers to the last series added to the graph.
     */
    private lateinit var series: LineGraphSeries<DataPoint>
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout
    /**
     * Taken from the SocketIO application object and handed to sellerNoti.
     */
    private lateinit var socket: Socket
    /**
     * One formatter serves log timestamps, x-axis labels, and the truncation of the current time
     * to whole seconds in getDataPointHour.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()

    companion object {
        // Sets an empty arguments Bundle; nothing in this fragment reads arguments back.
        fun newInstance(): pricebtc = pricebtc().apply {
            arguments = Bundle()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pricebtc, container, false)
        // The casts here and below require the host to be an AppCompatActivity that is also WOWOO,
        // with SocketIO as its application; any other host throws ClassCastException.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.hide()
        (activity as WOWOO).hidebnv()
        val back = view.findViewById(R.id.action_add) as ImageButton
        val app = (activity as AppCompatActivity).application as SocketIO
        val con = this.activity!! as Context
        val dbHandler = DataBaseHandler(con)

        // Users loaded from local storage; btcWalletSetup, defaultCheckingSystem and sellerNoti
        // all read this same list.
        val userlist = dbHandler.readUserData()

        val graph = view.findViewById<GraphView>(R.id.graphBTC)
        val hori_layout = view.findViewById(R.id.btc_layout) as LinearLayout
        val priceCoin = view.findViewById<TextView>(R.id.priceCoinId)
        val persen = view.findViewById<TextView>(R.id.percentageId)
        val status = view.findViewById<ImageView>(R.id.statusId)
        val weekbtn = view.findViewById<Button>(R.id.weekbtn)
        val daybtn = view.findViewById<Button>(R.id.daybtn)
        val hourbtn = view.findViewById<Button>(R.id.hourbtn)
        val loading = view.findViewById<LinearLayout>(R.id.loadingLayout)
        // The loading layout stays hidden until a range button's ACTION_UP starts a fetch.
        loading.visibility = View.INVISIBLE
        val swipe = view.findViewById(R.id.swipelayout) as SwipeRefreshLayout

        socket = app.getmSocket()
        commonLib.defaultCheckingSystem(app,userlist,this@pricebtc.context!!, this@pricebtc.activity!!)

        commonLib.sellerNoti(dbHandler,userlist,socket)

        btcWalletSetup(userlist, view)

        back.setOnClickListener { backButtonListener() }

        handler = Handler()
        // An empty series, so the field is initialised before backgroundGetDefaultGraph and the
        // swipe refresh receive it.
        series = LineGraphSeries()

        hori_layout.visibility = View.INVISIBLE

        // Draws the initial "BTC" chart in the background; the range buttons and swipe refresh
        // later remove and replace it.
        CommonLibrary.backgroundGetDefaultGraph(series, graph, this.context!!, "BTC").execute()


        CommonLibrary.backgroundTaskPriceChange(context!!, view, priceCoin, persen, status, "BTC").execute()

        // Week range. ACTION_DOWN shows the pressed drawable. ACTION_UP marks week as selected,
        // gives day and hour the unselected look, and disables them until the fetched chart is
        // drawn, so neither can start a competing load. Returning false leaves the event
        // unconsumed, so the button's own touch handling still runs.
        val weekListener = View.OnTouchListener { v, event ->
            when (event.action) {

                MotionEvent.ACTION_DOWN -> {
                    v.setBackgroundResource(R.drawable.transition)
                    v.invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    weekbtn.setBackgroundResource(R.drawable.button_selected)
                    weekbtn.setTextColor(Color.WHITE)
                    daybtn.setBackgroundResource(R.drawable.button_unselected)
                    daybtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    daybtn.setTextColor(Color.BLACK)
                    daybtn.stateListAnimator = null
                    daybtn.isPressed = true
                    hourbtn.setBackgroundResource(R.drawable.button_unselected)
                    hourbtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    hourbtn.setTextColor(Color.BLACK)
                    hourbtn.stateListAnimator = null
                    hourbtn.isPressed = true
                    hourbtn.isEnabled = false
                    daybtn.isEnabled = false

                    // The old series is removed before the fetch, so the graph stays blank while
                    // loading.
                    graph.removeAllSeries()

                        // The argument is 7 here and 1 for the day and hour ranges.
                        commonLib.fetchJsonBitcoinChart(7){ res_history_chart ->
                            try {
                                handler.post(Runnable {
                                    // The disabled buttons are re-enabled before any conversion,
                                    // so they come back even if getDataPoint throws.
                                    hourbtn.isEnabled = true; daybtn.isEnabled = true
                                    val list = getDataPoint(res_history_chart!!, graph)
                                    series = LineGraphSeries(list)
                                    graph.addSeries(series)
                                    // X values are epoch milliseconds because each DataPoint was
                                    // built from a Date, so the formatter turns them back into
                                    // dates with sdf; y values keep the default format.
                                    graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                                        override fun formatLabel(value: Double, isValueX: Boolean): String {
                                            return if (isValueX) {
                                                sdf.format(Date(value.toLong()))
                                            } else {
                                                super.formatLabel(value, isValueX)
                                            }
                                        }
                                    }

                                    series.color = ContextCompat.getColor(graph.context, R.color.line_oren)
                                    series.isDrawBackground = true
                                    series.backgroundColor = ContextCompat.getColor(graph.context, R.color.oren_graph)
                                    graph.viewport.isScrollable = true
                                    graph.viewport.setScrollableY(true)
                                    graph.viewport.setScalable(true)
                                    graph.viewport.setScalableY(true)
                                    graph.viewport.setDrawBorder(true)
                                    // The grid and both label rows are hidden, leaving only the
                                    // line, its filled background and the border.
                                    graph.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                                    graph.gridLabelRenderer.isHorizontalLabelsVisible = false
                                    graph.gridLabelRenderer.isVerticalLabelsVisible = false
                                    loading.visibility = View.INVISIBLE
                                    commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricebtc refresh graph operation")
                                })
                            } catch (ex: Exception) {
                                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this.javaClass.simpleName + " " + ex.message)
                            } }

                    // Set after the fetch starts. The callback only posts to the main-thread
                    // handler, and this listener already runs on that thread, so the Runnable's
                    // INVISIBLE always lands after this VISIBLE.
                    loading.visibility = View.VISIBLE
                }
            }
            false
        }

        weekbtn.setOnTouchListener(weekListener)

        // Day range: the same steps as the week listener, passing 1 to the fetch and disabling
        // week and hour while it loads.
        val dayListener = View.OnTouchListener { v, event ->
            when (event.action) {

                MotionEvent.ACTION_DOWN -> {

                    v.setBackgroundResource(R.drawable.transition)
                    v.invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    daybtn.setBackgroundResource(R.drawable.button_selected)
                    daybtn.setTextColor(Color.WHITE)
                    weekbtn.setBackgroundResource(R.drawable.button_unselected)
                    weekbtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    weekbtn.setTextColor(Color.BLACK)
                    weekbtn.stateListAnimator = null
                    weekbtn.isPressed = true
                    hourbtn.setBackgroundResource(R.drawable.button_unselected)
                    hourbtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    hourbtn.setTextColor(Color.BLACK)
                    hourbtn.stateListAnimator = null
                    hourbtn.isPressed = true
                    hourbtn.isEnabled = false
                    weekbtn.isEnabled = false
                    graph.removeAllSeries()
                    commonLib.fetchJsonBitcoinChart(1){ res_history_chart ->
                        try {
                            handler.post(Runnable {
                                hourbtn.isEnabled = true; weekbtn.isEnabled = true
                                val list = getDataPoint(res_history_chart!!, graph)
                                series = LineGraphSeries(list)
                                graph.addSeries(series)
                                graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                                    override fun formatLabel(value: Double, isValueX: Boolean): String {
                                        return if (isValueX) {
                                            sdf.format(Date(value.toLong()))
                                        } else {
                                            super.formatLabel(value, isValueX)
                                        }
                                    }
                                }
                                series.color = ContextCompat.getColor(graph.context, R.color.line_oren)
                                series.isDrawBackground = true
                                series.backgroundColor = ContextCompat.getColor(graph.context, R.color.oren_graph)
                                graph.viewport.isScrollable = true
                                graph.viewport.setScrollableY(true)
                                graph.viewport.setScalable(true)
                                graph.viewport.setScalableY(true)
                                graph.viewport.setDrawBorder(true)
                                graph.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                                graph.gridLabelRenderer.isHorizontalLabelsVisible = false
                                graph.gridLabelRenderer.isVerticalLabelsVisible = false
                                loading.visibility = View.INVISIBLE
                                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricebtc refresh graph operation")
                            })
                        } catch (ex: Exception) {
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this.javaClass.simpleName + " " + ex.message)
                        } }
                    loading.visibility = View.VISIBLE
                }
            }
            false
        }
        daybtn.setOnTouchListener(dayListener)

        // Hour range: fetches the same data as the day button, then getDataPointHour keeps only
        // the last hour. Week and day stay disabled until the chart is drawn. Unlike the other two
        // listeners, ACTION_DOWN invalidates before changing the background.
        val hourListener = View.OnTouchListener { v, event ->
            when (event.action) {

                MotionEvent.ACTION_DOWN -> {
                    v.invalidate()
                    v.setBackgroundResource(R.drawable.transition)
                }
                MotionEvent.ACTION_UP -> {
                    hourbtn.setBackgroundResource(R.drawable.button_selected)
                    hourbtn.setTextColor(Color.WHITE)
                    daybtn.setBackgroundResource(R.drawable.button_unselected)
                    daybtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    daybtn.setTextColor(Color.BLACK)
                    daybtn.stateListAnimator = null
                    daybtn.isPressed = true
                    weekbtn.setBackgroundResource(R.drawable.button_unselected)
                    weekbtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    weekbtn.setTextColor(Color.BLACK)
                    weekbtn.stateListAnimator = null
                    weekbtn.isPressed = true
                    weekbtn.isEnabled = false
                    daybtn.isEnabled = false
                    graph.removeAllSeries()
                    commonLib.fetchJsonBitcoinChart(1){ res_history_chart ->
                        try {
                            handler.post(Runnable {
                                weekbtn.isEnabled = true; daybtn.isEnabled = true
                                val list2 = getDataPointHour(res_history_chart, graph)
                                series = LineGraphSeries(list2)
                                graph.addSeries(series)
                                graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                                    override fun formatLabel(value: Double, isValueX: Boolean): String {
                                        return if (isValueX) {
                                            sdf.format(Date(value.toLong()))
                                        } else {
                                            super.formatLabel(value, isValueX)
                                        }
                                    }
                                }
                                series.color = ContextCompat.getColor(graph.context, R.color.line_oren)
                                series.isDrawBackground = true
                                series.backgroundColor = ContextCompat.getColor(graph.context, R.color.oren_graph)
                                graph.viewport.isScrollable = true
                                graph.viewport.setScrollableY(true)
                                graph.viewport.setScalable(true)
                                graph.viewport.setScalableY(true)
                                graph.viewport.setDrawBorder(true)
                                graph.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                                graph.gridLabelRenderer.isHorizontalLabelsVisible = false
                                graph.gridLabelRenderer.isVerticalLabelsVisible = false
                                loading.visibility = View.INVISIBLE
                                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricebtc refresh graph operation")
                            })
                        } catch (ex: Exception) {
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this.javaClass.simpleName + " " + ex.message)
                        }
                    }
                    loading.visibility = View.VISIBLE
                }
            }
            false
        }
        hourbtn.setOnTouchListener(hourListener)

        // Bound here so that onResume, which runs after onCreateView, can start the shimmer.
        mShimmerViewContainer = view.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container1)

        // A refresh resets the buttons to the week look and redraws the default graph. It then
        // fetches a week of history and draws it after a fixed 1500 ms, and finally clears the
        // refresh indicator at 2000 ms. Button enabled states are not touched here.
        swipe.setOnRefreshListener {
                try {
                    weekbtn.setBackgroundResource(R.drawable.button_selected)
                    weekbtn.setTextColor(Color.WHITE)
                    daybtn.setBackgroundResource(R.drawable.button_unselected)
                    daybtn.setTextColor(Color.BLACK)
                    hourbtn.setBackgroundResource(R.drawable.button_unselected)
                    hourbtn.setTextColor(Color.BLACK)
                    graph.removeAllSeries()
                    // Receives whatever series the field still holds from the previous load.
                    CommonLibrary.backgroundGetDefaultGraph(series, graph, this.context!!, "BTC").execute()

                    // Filled in by the fetch callback whenever it answers; the delayed block below
                    // reads it later.
                    var res_history_chart: List<HistoryChart>? = null
                    commonLib.fetchJsonBitcoinChart(7){ res ->
                        res_history_chart = res }

                    // Reads the captured list 1500 ms after scheduling. If the fetch has not
                    // answered by then, the value is still null, !! throws, and the catch below
                    // logs it, leaving only the default graph on screen.
                    handler.postDelayed({
                        try {
                            val dp = getDataPoint(res_history_chart!!, graph)
                            series = LineGraphSeries(dp)
                            graph.addSeries(series)
                            graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                                override fun formatLabel(value: Double, isValueX: Boolean): String {
                                    return if (isValueX) {
                                        sdf.format(Date(value.toLong()))
                                    } else {
                                        super.formatLabel(value, isValueX)
                                    }
                                }
                            }
                            series.color = ContextCompat.getColor(context!!, R.color.line_oren)
                            series.isDrawBackground = true
                            series.backgroundColor = ContextCompat.getColor(context!!, R.color.oren_graph)
                            // The price and change text are refreshed only when the chart drawing
                            // above succeeds.
                            CommonLibrary.backgroundTaskPriceChange(context!!, view, priceCoin, persen, status, "BTC").execute()
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricebtc refresh graph operation")
                        }
                        catch(s:Exception)
                        {
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this.javaClass.simpleName + " " + s.message)
                        } },
                        1500)

                    // A separate main-thread Handler. Its 2000 ms delay fires after the 1500 ms
                    // draw is due, so the indicator stops after the redraw attempt.
                    Handler().postDelayed(
                        {
                            swipe.isRefreshing = false
                        },2000)

                    // Logged as soon as the delayed work is scheduled, before any of it has run.
                    commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricebtc refresh graph operation")

                } catch (e: Exception) {
                    commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this.javaClass.simpleName + " " + e.message)
                }
        }

        return view
    }

    /**
     * Shows the stored BTC balance. Each user overwrites isBalance, so the last user in the list
     * wins, and an empty list leaves the laid-out text. toPlainString prints without an exponent,
     * so 1E-8 becomes 0.00000001. A value BigDecimal cannot parse throws NumberFormatException,
     * which is logged and shown in an error dialog.
     */
    @SuppressLint("SetTextI18n")
    private fun btcWalletSetup(userlist: List<UserData>, view: View) {
        try {
            val bal_id = view.findViewById(R.id.balance) as TextView
            var isBalance = ""
            for (ok in userlist)
            {
                isBalance = commonLib.formatCoinDisplay(ok.btcWalletBalance)
            }
            if(isBalance != "") bal_id.text = BigDecimal(isBalance).toPlainString() + " BTC"
            var rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.repeatCount = Animation.INFINITE
            rotate.duration = 2000
            commonLib.appendLog(sdf.format(Date()).toString() + " - Bitcoin loaded successfully")
        }
        catch (e:Exception){
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this.javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(context!!, "Error Occured","Bitcoin loaded failed")
        }
    }

    /**
     * Replaces this screen with home in R.id.content and adds the transaction to the back stack,
     * so Back returns here.
     */
    private fun backButtonListener() {
        val home_fragment = home()
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.animator.slide_out_left,
                R.animator.slide_in_right
        )
        transaction.replace(R.id.content, home_fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Paired with onPause, so the shimmer animates only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        mShimmerViewContainer.startShimmerAnimation()
    }


    override fun onPause() {
        mShimmerViewContainer.stopShimmerAnimation()
        super.onPause()
    }


    /** Generate Hour Data real time */
    fun getDataPointHour(list: List<HistoryChart>, graph:GraphView):Array<DataPoint?>{

        // Keeps only points from the last hour. Formatting and reparsing the current time with sdf
        // drops milliseconds, and last is 3,600,000 ms earlier. For example, if now is 12:30:15,
        // last is 11:30:15, so an entry stamped 11:45 is kept and one stamped 11:15 is dropped.
        // Timestamps must match yyyy-MM-dd HH:mm, or parse throws ParseException.
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val myDate = sdf.parse(sdf.format(Date()))
        val last = myDate.time - 60 * 60 * 1000

        // Sized for every entry; kept points are packed at the front, with i counting them.
        val dp_arr = arrayOfNulls<DataPoint>(list.size)
        val returnArr:Array<DataPoint?>
        if(list.isNotEmpty()) {
            var i = 0
            for (items in list){
                val datetime: Date = sdf2.parse(items.timestamp)
                if(datetime.time >= last)
                {
                    dp_arr[i] = DataPoint(datetime, items.price.toDouble())
                    i++
                }
            }
            // Copies the i kept points into an exactly sized array, so no null slots reach the
            // series.
            returnArr = arrayOfNulls<DataPoint>(i)
            for(i2 in 0 until i)
            {
                returnArr[i2] = dp_arr[i2]
            }
            // With nothing inside the last hour, an empty array is returned and the viewport
            // bounds are left as they were.
            if (i > 0) {
                graph.viewport.setXAxisBoundsManual(true)
                graph.viewport.setMinX(returnArr[0]!!.x)
                // Bounds come from the first and last kept points, so they span the data when the
                // list is in ascending time order.
                graph.viewport.setMaxX(returnArr[i-1]!!.x)
            }
        }
        else
        {
            // Empty input returns the zero-length array unchanged.
            returnArr = dp_arr
        }
        return returnArr
    }

    /**generate data for graph */
    fun getDataPoint(list: List<HistoryChart>, graph:GraphView):Array<DataPoint?>{
        // Converts every entry without filtering, so the filled array has no null slots. Each
        // timestamp must parse as yyyy-MM-dd HH:mm.
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val dp_arr = arrayOfNulls<DataPoint>(list.size)

        if(list.isNotEmpty()) {
            var i = 0
            for (items in list){
                val datetime: Date = sdf2.parse(items.timestamp) as Date
                dp_arr[i] = DataPoint(datetime, items.price.toDouble())
                i++
            }

            // X bounds come from the first and last entries, matching the full range when entries
            // are in ascending time order. An empty list skips this and returns an empty array.
            graph.viewport.setXAxisBoundsManual(true)
            graph.viewport.setMinX(dp_arr[0]!!.x)
            graph.viewport.setMaxX(dp_arr[i-1]!!.x)
        }
        return dp_arr
    }

}
