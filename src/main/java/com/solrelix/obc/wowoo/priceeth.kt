/*
 * Shows an Ethereum price screen: it hides the action bar and bottom navigation, shows the user's
 * stored ETH balance, draws a price chart with a price-change readout, and lets the user switch
 * the chart range with three buttons or pull to refresh. onCreateView wires everything and must
 * run before onResume and the listeners, because it assigns the shimmer view, the socket and the
 * handler they use. Each range button's touch listener restyles the buttons, clears the graph,
 * requests chart data from CommonLibrary.fetchJsonEthereumChart and posts the chart rebuild to
 * handler. The rebuild turns the data into points with getDataPoint or getDataPointHour. The
 * series field is shared by all these paths and replaced on each rebuild, and sdf is shared for
 * log timestamps, x-axis labels and the one-hour cutoff.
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

@Suppress("DEPRECATION")
class priceeth : Fragment() {

    /**
     * Assigned in onCreateView; onResume and onPause start and stop its shimmer, so touching it
     * before the view is created throws for an uninitialized lateinit.
     */
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout
    /**
     * Taken from the SocketIO application in onCreateView and handed to sellerNoti.
     */
    private lateinit var socket: Socket
    /**
     * Its pattern has no milliseconds, so any time formatted and parsed back through it loses
     * them; getDataPointHour relies on this.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Created with the no-argument Handler() in onCreateView, so it posts to the looper of the
     * thread that created the view, where the posted chart rebuilds then run.
     */
    private lateinit var handler: Handler
    var commonLib = CommonLibrary()
    /**
     * Holds the series currently drawn or being drawn; every chart rebuild assigns a new one, and
     * refreshListener passes whatever is stored here to backgroundGetDefaultGraph.
     */
    private lateinit var series: LineGraphSeries<DataPoint>

    companion object {
        // Gives the fragment an empty arguments Bundle; nothing in this class reads it.
        fun newInstance(): priceeth {
            return priceeth().apply {
                arguments = Bundle()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Inflated without attaching; the view is returned at the end and the fragment manager
        // attaches it.
        val view =  inflater.inflate(R.layout.fragment_priceeth, container, false)

        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()

        val btnHome:ImageButton=view.findViewById(R.id.action_add)


        val graph:GraphView = view.findViewById(R.id.graphETH)
        val context:Context? = this.activity
        // The application object must be SocketIO, because the socket used for seller
        // notifications comes from it.
        val application = (activity as AppCompatActivity).application as SocketIO
        // context!! throws if the fragment is not attached when the view is created.
        val db = DataBaseHandler(context!!)
        val ethLayout:LinearLayout=view.findViewById(R.id.eth_layout)
        val coinID1:TextView=view.findViewById(R.id.priceCoinId)
        val percentage:TextView=view.findViewById(R.id.percentageId)
        val flag:ImageView=view.findViewById(R.id.statusId)
        val secweekbtnn:Button=view.findViewById(R.id.weekbtn)
        val daybtnn:Button=view.findViewById(R.id.daybtn)
        val hourbtn:Button=view.findViewById(R.id.hourbtn)
        val loading:LinearLayout=view.findViewById(R.id.loadingLayout)

        // The loading bar starts hidden; the range listeners show it on button release, and their
        // posted rebuild hides it again.
        loading.visibility = View.INVISIBLE

        // The user rows read here feed the default checks, the seller notification and the wallet
        // balance display.
        val userData:List<UserData> = db.readUserData()
        val swipelayout:SwipeRefreshLayout=view.findViewById(R.id.swipelayout)
        socket = application.getmSocket()

        commonLib.defaultCheckingSystem(application,userData,this@priceeth.context!!,activity!!)
        commonLib.sellerNoti(db,userData,socket)
        // Runs before any chart work, so a balance failure shows its error dialog without stopping
        // the chart setup below.
        ethWalletSetup(userData,view)
        // Replaces this fragment in R.id.content with home and adds the transaction to the back
        // stack, so Back returns to this screen.
        btnHome.setOnClickListener {
            val home = home()
            val fragmentmanager = activity!!.supportFragmentManager
            val fragmenttransaction = fragmentmanager.beginTransaction()
            fragmenttransaction.setCustomAnimations(
                R.animator.slide_out_left,
                R.animator.slide_in_right
            )
            fragmenttransaction.replace(R.id.content, home as Fragment)
            fragmenttransaction.addToBackStack(null)
            fragmenttransaction.commit()
        }

        // Must exist before any range listener fires, because their data callbacks post through
        // it.
        handler = Handler()
        series = LineGraphSeries()

        // The ETH layout starts invisible and nothing in this class makes it visible again.
        ethLayout.visibility= View.INVISIBLE
        // Draws the initial chart into series and graph, and starts the price-change readout for
        // "ETH" beside it.
        CommonLibrary.backgroundGetDefaultGraph(series,graph,this.context!!,"ETH").execute()
        CommonLibrary.backgroundTaskPriceChange(this.context!!,view,coinID1,percentage,flag,"ETH").execute()

        // Each listener is given its own button first and the other two after, so the same
        // handlers can select one button and reset the rest.
        secweekbtnn.setOnTouchListener{v, event -> weekListener(event,v,secweekbtnn,daybtnn,hourbtn,graph,commonLib,view,flag,loading)}
        daybtnn.setOnTouchListener{v, event -> dayListener(event,v,daybtnn,secweekbtnn,hourbtn,graph,commonLib,view,flag,loading)}
        hourbtn.setOnTouchListener{v, event -> hourListener(event,v,hourbtn,daybtnn,secweekbtnn,graph,commonLib,view,flag,loading)}
        // Assigned before onResume runs, which starts its shimmer.
        mShimmerViewContainer=view.findViewById(R.id.shimmer_view_container1)
        // A pull-to-refresh always resets the chart to the week button's state and redraws it.
        swipelayout.setOnRefreshListener{
            refreshListener(secweekbtnn,daybtnn,hourbtn,graph,commonLib,view,coinID1,percentage,flag,swipelayout)
        }

        return view
    }

    @SuppressLint("SetTextI18n")
    private fun ethWalletSetup(userData: List<UserData>, view: View)
    {

        try {
            var balance = ""
            val walletBalance: TextView = view.findViewById(R.id.balance)
            val animation = RotateAnimation(
                0.0f,
                360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )

            // Each pass overwrites balance, so with several users the last row wins; with no rows
            // balance stays "" and the label is left as laid out.
            for (i in userData) {
                balance = commonLib.formatCoinDisplay(i.ethWalletBalance)

            }

            // BigDecimal throws NumberFormatException if formatCoinDisplay returns text that is
            // not a plain number, for example one with thousand separators; the catch below then
            // logs it and shows the error dialog.
            if ((balance != "")) {
                val bL = BigDecimal(balance)
                val displayedBalance =
                    bL.toPlainString()
                // toPlainString avoids exponent form, so a balance parsed as 1E-8 is shown as
                // "0.00000001 ETH".
                walletBalance.text = displayedBalance + " ETH"
            }


            animation.repeatCount = -1
            animation.duration = 2000

            commonLib.appendLog(sdf.format(Date()).toString() + " - Ethereum loaded successfully")
        }catch (e:Exception)
        {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : "+ this::class.java.simpleName +" "+e.message)
            commonLib.showErrorDialog(context!!,"Error Occured","Ethereum loaded failed")
        }
    }

    /**
     * Resets the buttons to the week selection, redraws the default graph, then rebuilds the chart
     * from a fresh fetch after a fixed delay; the spinner is cleared on its own timer.
     */
    private fun refreshListener(weekbtn: Button, daybtn: Button, hourbtn: Button, graph: GraphView, comLib: CommonLibrary, view: View, coinID1: TextView, percentage: TextView, flag: ImageView, swipelayout: SwipeRefreshLayout) {
        try {
        // The week button gets the selected style and the other two get the unselected style,
        // matching what weekListener does on release.
        weekbtn.setBackgroundResource(R.drawable.button_selected)
        weekbtn.setTextColor(Color.WHITE)
        daybtn.setBackgroundResource(R.drawable.button_unselected)
        daybtn.setTextColor(Color.BLACK)
        hourbtn.setBackgroundResource(R.drawable.button_unselected)
        hourbtn.setTextColor(Color.BLACK)
        // Clears every series before the default graph is redrawn, so series from an earlier range
        // do not stay on the chart.
        graph.removeAllSeries()
        CommonLibrary.backgroundGetDefaultGraph(series,graph,context!!,"ETH").execute()

        // fetchedData is set only by the fetch callback; the delayed block below reads it without
        // waiting for that callback.
        var fetchedData :List<HistoryChart>?=null
        // Requests chart data with the same argument as weekListener, 7, so pull-to-refresh shows
        // the same data as the week button.
        comLib.fetchJsonEthereumChart(7){res->
            fetchedData = res
        }

            // Runs 1500 ms later. If the callback has not set fetchedData by then, the !! throws
            // and the inner catch only logs it, leaving the graph without the new series.
            handler.postDelayed({
                try {
                    // getDataPoint also fixes the viewport x bounds to the first and last fetched
                    // points.
                    series = LineGraphSeries(getDataPoint(fetchedData!!,graph))
                    graph.addSeries(series)
                    // X values are epoch milliseconds from Date-based DataPoints, so labels turn
                    // them back into Dates in sdf's pattern; y labels keep the default format.
                    graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                        override fun formatLabel(value: Double, isValueX: Boolean): String {
                            return if (isValueX) {
                                sdf.format(Date(value.toLong()))
                            } else {
                                super.formatLabel(value, isValueX)
                            }
                        }
                    }
                    series.color = ContextCompat.getColor(context!!, R.color.line_purple)


                    series.isDrawBackground = true
                    series.backgroundColor = ContextCompat.getColor(context!!, R.color.purple_graph)
                    // The price-change readout is reloaded only after the chart is rebuilt.
                    CommonLibrary.backgroundTaskPriceChange(
                        context!!,
                        view,
                        coinID1,
                        percentage,
                        flag,
                        "ETH"
                    ).execute()
                    commonLib.appendLog(
                        sdf.format(Date())
                            .toString() + " - Successfully priceeth refresh graph operation"
                    )
                } catch (e: Exception) {
                    commonLib.appendLog(
                        sdf.format(Date())
                            .toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + javaClass.simpleName + " "+e.message
                    )
                }
            }, 1500)

            // Stops the refresh spinner after 2000 ms, whether or not the chart rebuild succeeded.
            Handler().postDelayed({
            swipelayout.isRefreshing = false
            }, 2000)

            // Written as soon as both delayed blocks are queued, before either has run.
            commonLib.appendLog(
                sdf.format(Date())
                    .toString() + " - Successfully priceeth refresh graph operation"
            )
        }catch (e:Exception)
        {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : "+ this::class.java.simpleName +" "+e.message)
            commonLib.showErrorDialog(context!!,"Error Occured","Priceeth refresh graph failed")
        }
    }

    /**
     * Selects the hour range on release: it disables the other two buttons, requests data with
     * argument 1, and in the posted block keeps only points from the last hour before drawing
     * them. It returns false, so the button still gets the touch for its own handling.
     */
    private fun hourListener(event: MotionEvent, v: View, hourbtn: Button, daybtn: Button, weekbtn: Button, graph: GraphView, comLib: CommonLibrary, view: View, flag: ImageView, loading: LinearLayout): Boolean {
        when (event.action) {
            // On press, only the touched view is restyled; the chart is left alone until release.
            MotionEvent.ACTION_DOWN -> {
                v.invalidate()
                v.setBackgroundResource(R.drawable.transition)
            }
            MotionEvent.ACTION_UP ->
            {
                hourbtn.setBackgroundResource(R.drawable.button_selected)
                hourbtn.setTextColor(Color.WHITE)
                daybtn.setBackgroundResource(R.drawable.button_unselected)
                daybtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                daybtn.setTextColor(Color.BLACK)
                daybtn.stateListAnimator = null //disable pressed effect
                daybtn.isPressed = true
                weekbtn.setBackgroundResource(R.drawable.button_unselected)
                weekbtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                weekbtn.setTextColor(Color.BLACK)
                weekbtn.stateListAnimator = null //disable pressed effect
                weekbtn.isPressed = true

                // The day and week buttons stay disabled until the posted rebuild re-enables them.
                // If the fragment has lost its context by then, they stay disabled.
                weekbtn.isEnabled = false
                daybtn.isEnabled=false
                // The old series is removed right away, so the graph stays empty while the loading
                // bar is shown.
                graph.removeAllSeries()

                var fetchedData :List<HistoryChart>?=null
                // The same fetch argument as dayListener; the two differ only in that this path
                // filters the points through getDataPointHour.
                comLib.fetchJsonEthereumChart(1){res-> fetchedData = res
                    try {
                        // The try covers only the post call. The posted block runs later, outside
                        // it, so exceptions thrown there, such as from fetchedData!!, are not
                        // caught here.
                        handler.post {
                            // Skips the whole update when the fragment is detached by the time the
                            // data arrives, so the later context!! calls do not throw.
                            if (context == null) return@post
                            weekbtn.isEnabled = true
                            daybtn.isEnabled=true
                            // With no points in the last hour this builds an empty series, and the
                            // viewport bounds from the previous chart are kept.
                            series=LineGraphSeries(getDataPointHour(fetchedData!!,graph))
                            graph.addSeries(this.series)
                            graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                                override fun formatLabel(value: Double, isValueX: Boolean): String {
                                    return if (isValueX) {
                                        sdf.format(Date(value.toLong()))
                                    } else {
                                        super.formatLabel(value, isValueX)
                                    }
                                }
                            }

                            series.color = ContextCompat.getColor(context!!,R.color.line_purple)
                            series.isDrawBackground = true
                            series.backgroundColor = ContextCompat.getColor(context!!,R.color.purple_graph)

                            // enable scrolling and zooming on the chart
                            graph.viewport.isScrollable = true // enables horizontal scrolling
                            graph.viewport.setScrollableY(true) // enables vertical scrolling
                            graph.viewport.setScalable(true) // enables horizontal zooming and scrolling
                            graph.viewport.setScalableY(true) // enables vertical zooming and scrolling
                            graph.viewport.setDrawBorder(true)


                            graph.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                            graph.gridLabelRenderer.isHorizontalLabelsVisible = false
                            graph.gridLabelRenderer.isVerticalLabelsVisible=false

                            // Fetched again from the fragment view because the listener is not
                            // given these TextViews.
                            val coinID1:TextView=view.findViewById(R.id.priceCoinId)
                            val percentage:TextView=view.findViewById(R.id.percentageId)

                            // Reloads the price-change readout after each range switch, then hides
                            // the loading bar.
                            CommonLibrary.backgroundTaskPriceChange(context!!,view,coinID1,percentage,flag,"ETH").execute()
                            loading.visibility = View.INVISIBLE
                            commonLib.appendLog(
                                sdf.format(Date())
                                    .toString() + " - Successfully priceeth refresh graph operation"
                            )

                        }
                    }catch (e:Exception)
                    {
                        commonLib.appendLog(
                            sdf.format(Date())
                                .toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + javaClass.simpleName + " "+e.message
                        )
                    }
                }
                // Runs right after the fetch call returns, so the loading bar becomes visible at
                // that point and stays visible until the posted block hides it.
                loading.visibility=View.VISIBLE
            }
        }
        // Returning false lets the button keep its normal touch and click handling.
        return false
    }

    /**
     * Selects the day range on release. It matches hourListener except that the fetched points are
     * drawn unfiltered through getDataPoint.
     */
    private fun dayListener(event: MotionEvent, v: View, daybtn: Button, weekbtn: Button, hourbtn: Button, graph: GraphView, comLib: CommonLibrary, view: View, flag: ImageView, loading: LinearLayout): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.setBackgroundResource(R.drawable.transition)
                v.invalidate()
            }
            MotionEvent.ACTION_UP ->
            {

                daybtn.setBackgroundResource(R.drawable.button_selected)
                daybtn.setTextColor(Color.WHITE)
                weekbtn.setBackgroundResource(R.drawable.button_unselected)
                weekbtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                weekbtn.setTextColor(Color.BLACK)
                weekbtn.stateListAnimator = null //disable pressed effect
                weekbtn.isPressed = true
                hourbtn.setBackgroundResource(R.drawable.button_unselected)
                hourbtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                hourbtn.setTextColor(Color.BLACK)
                hourbtn.stateListAnimator = null //disable pressed effect
                hourbtn.isPressed = true

                // Hour and week are disabled until the posted block runs, which stops a second
                // range request from starting while this one is pending.
                hourbtn.isEnabled = false
                weekbtn.isEnabled = false
                graph.removeAllSeries()
                var fetchedData :List<HistoryChart>?=null
                // The result is kept in fetchedData, then used by the posted block.
                comLib.fetchJsonEthereumChart(1){res-> fetchedData = res
                    try {
                        handler.post {
                            // Leaves the other buttons disabled and the loading bar visible if the
                            // fragment is detached when the block runs.
                            if (context == null) return@post
                            hourbtn.isEnabled = true
                            weekbtn.isEnabled=true
                            // getDataPoint sets the x bounds from the first and last returned
                            // points.
                            series=LineGraphSeries(getDataPoint(fetchedData!!,graph))
                            graph.addSeries(this.series)
                            graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                                override fun formatLabel(value: Double, isValueX: Boolean): String {
                                    return if (isValueX) {
                                        sdf.format(Date(value.toLong()))
                                    } else {
                                        super.formatLabel(value, isValueX)
                                    }
                                }
                            }


                            series.color = ContextCompat.getColor(context!!,R.color.line_purple)
                            series.isDrawBackground = true
                            series.backgroundColor = ContextCompat.getColor(context!!,R.color.purple_graph)

                            // enable scrolling and zooming on the chart
                            graph.viewport.isScrollable = true // enables horizontal scrolling
                            graph.viewport.setScrollableY(true) // enables vertical scrolling
                            graph.viewport.setScalable(true) // enables horizontal zooming and scrolling
                            graph.viewport.setScalableY(true) // enables vertical zooming and scrolling
                            graph.viewport.setDrawBorder(true)

                            graph.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                            graph.gridLabelRenderer.isHorizontalLabelsVisible = false
                            graph.gridLabelRenderer.isVerticalLabelsVisible=false

                            val coinID1:TextView=view.findViewById(R.id.priceCoinId)
                            val percentage:TextView=view.findViewById(R.id.percentageId)

                            CommonLibrary.backgroundTaskPriceChange(context!!,view,coinID1,percentage,flag,"ETH").execute()
                            loading.visibility = View.INVISIBLE

                        }
                        // Here the success log sits outside the posted block, so it is written
                        // when the block is queued, before the chart is built.
                        commonLib.appendLog(
                            sdf.format(Date())
                                .toString() + " - Successfully priceeth refresh graph operation"
                        )
                    }catch (e:Exception)
                    {
                        commonLib.appendLog(
                            sdf.format(Date())
                                .toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + javaClass.simpleName + " "+e.message
                        )
                    }
                }

                // Shown after the fetch call returns and hidden by the posted block once the chart
                // is drawn.
                loading.visibility=View.VISIBLE
            }
        }

        return false
    }

    /**
     * Selects the week range on release, fetching with argument 7 and drawing all returned points.
     * It follows the same disable, post and re-enable sequence as dayListener.
     */
    private fun weekListener(event: MotionEvent, v: View, weekbtn: Button, daybtn: Button, hourbtn: Button, graph: GraphView, comLib: CommonLibrary, view: View, flag: ImageView, loading: LinearLayout): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.setBackgroundResource(R.drawable.transition)
                v.invalidate()
            }
            MotionEvent.ACTION_UP ->
            {
                weekbtn.setBackgroundResource(R.drawable.button_selected)
                weekbtn.setTextColor(Color.WHITE)
                daybtn.setBackgroundResource(R.drawable.button_unselected)
                daybtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                daybtn.setTextColor(Color.BLACK)
                daybtn.stateListAnimator=null //disable pressed effect
                daybtn.isPressed=true
                hourbtn.setBackgroundResource(R.drawable.button_unselected)
                hourbtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                hourbtn.setTextColor(Color.BLACK)
                hourbtn.stateListAnimator=null //disable pressed effect
                hourbtn.isPressed=true
                // Hour and day stay disabled until the posted block re-enables them.
                hourbtn.isEnabled = false
                daybtn.isEnabled=false
                graph.removeAllSeries()
                var fetchedData :List<HistoryChart>?=null
                // The same fetch argument as refreshListener, so this chart and a pull-to-refresh
                // chart come from the same data request.
                comLib.fetchJsonEthereumChart(7){res-> fetchedData = res
                    try {
                        handler.post {
                            // A detached fragment skips the rebuild, and the hour and day buttons
                            // are not re-enabled.
                            if (context == null) return@post
                            hourbtn.isEnabled = true
                            daybtn.isEnabled=true
                            series=LineGraphSeries(getDataPoint(fetchedData!!,graph))
                            graph.addSeries(this.series)
                            graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                                override fun formatLabel(value: Double, isValueX: Boolean): String {
                                    return if (isValueX) {
                                        sdf.format(Date(value.toLong()))
                                    } else {
                                        super.formatLabel(value, isValueX)
                                    }
                                }
                            }

                            series.color = ContextCompat.getColor(context!!,R.color.line_purple)
                            series.isDrawBackground = true
                            series.backgroundColor = ContextCompat.getColor(context!!,R.color.purple_graph)

                            // enable scrolling and zooming on the chart
                            graph.viewport.isScrollable = true // enables horizontal scrolling
                            graph.viewport.setScrollableY(true) // enables vertical scrolling
                            graph.viewport.setScalable(true) // enables horizontal zooming and scrolling
                            graph.viewport.setScalableY(true) // enables vertical zooming and scrolling
                            graph.viewport.setDrawBorder(true)

                            graph.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                            graph.gridLabelRenderer.isHorizontalLabelsVisible = false
                            graph.gridLabelRenderer.isVerticalLabelsVisible=false

                            val coinID1:TextView=view.findViewById(R.id.priceCoinId)
                            val percentage:TextView=view.findViewById(R.id.percentageId)

                            CommonLibrary.backgroundTaskPriceChange(context!!,view,coinID1,percentage,flag,"ETH").execute()
                            loading.visibility = View.INVISIBLE
                            commonLib.appendLog(
                                sdf.format(Date())
                                    .toString() + " - Successfully priceeth refresh graph operation"
                            )

                        }
                    }catch (e:Exception)
                    {
                        commonLib.appendLog(
                            sdf.format(Date())
                                .toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + javaClass.simpleName + " "+e.message
                        )
                    }
                }
                // Shown after the fetch call returns and hidden once the posted rebuild has drawn
                // the chart.
                loading.visibility=View.VISIBLE
            }
        }
        return false
    }

    /**
     * Depends on onCreateView having assigned mShimmerViewContainer.
     */
    override fun onResume() {
        super.onResume()
        mShimmerViewContainer.startShimmerAnimation()
    }
    /**
     * The shimmer is stopped before the superclass pause runs.
     */
    override fun onPause() {
        mShimmerViewContainer.stopShimmerAnimation()
        super.onPause()
    }

    /**
     * Parses each entry's timestamp in the pattern "yyyy-MM-dd HH:mm" in the default time zone and
     * its price as the y value. It returns one point per entry in input order and pins the
     * viewport x range to the first and last entries.
     */
    fun getDataPoint(historyChart: List<HistoryChart>,graph: GraphView): Array<DataPoint?>
    {
        var i=0
        // The array is exactly as long as the input and every slot is filled in the loop, so the
        // series built from it at the call sites sees no nulls.
        val seriesEth = historyChart.size
        val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // The array is exactly as long as the input and every slot is filled in the loop, so the
        // series built from it at the call sites sees no nulls.
        val data = arrayOfNulls<DataPoint>(seriesEth)

        // Empty input returns an empty array and leaves the viewport bounds unchanged, which also
        // keeps data[0] from being read.
        if(historyChart.isNotEmpty())
        {
            for (hist in historyChart)
            {
                // A timestamp in any other pattern makes parse throw ParseException, which ends
                // this method; callers handle that in their own catch, if they have one.
                val formatDate = sdf1.parse(hist.timestamp)
                val point = hist.price.toDouble()
                // DataPoint with a Date stores its time in milliseconds as x, which the label
                // formatters turn back into a Date.
                data[i] = DataPoint(formatDate as Date,point)
                i += 1
            }

            // The bounds come from the first and last entries, so they span the whole series when
            // the input is in time order.
            graph.viewport.isXAxisBoundsManual = true
            graph.viewport.setMinX(data[0]!!.x)
            graph.viewport.setMaxX(data[i-1]!!.x)

        }

        return data
    }

    /**
     * Keeps only the entries timestamped no earlier than one hour before now, in input order, and
     * fits the viewport x range to them when any remain.
     */
    fun getDataPointHour(historyChart: List<HistoryChart>, graph: GraphView): Array<DataPoint?> {
        val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // Formatting and parsing through sdf drops the milliseconds of the current time, for
        // example 14:30:15.700 becomes 14:30:15.000.
        val currentTimestamp = sdf.parse(sdf.format(Date())).time
        // With that example the cutoff is 13:30:15.000, so an entry at 13:30 (parsed as 13:30:00)
        // is dropped and one at 13:31 is kept.
        var oneHourBack = currentTimestamp - (1 * 60 * 60 * 1000)

        // Sized for the worst case of every entry passing the filter; kept points are packed from
        // index 0 and newPos counts them.
        val newHistoryChart = arrayOfNulls<DataPoint>(historyChart.size)
        var newPos = 0
        if(historyChart.isNotEmpty())
        {
            for (hist in historyChart) {
                val formatDate: Date = sdf1.parse(hist.timestamp)

                // Find values for one hour timeframe.
                if (formatDate.time >= oneHourBack) {

                    // The price is read only for entries that pass the time filter.
                    val point = hist.price.toDouble()
                    newHistoryChart[newPos] = DataPoint(formatDate, point)
                    newPos++
                }
            }

            // Copy only hour values
            val hourDataPoint = arrayOfNulls<DataPoint>(newPos)
            // Trims the working array to the newPos kept points, so the result contains no nulls.
            val position = 0
            var i = position
            while (i < newPos) {
                hourDataPoint[i] = newHistoryChart[i]
                i++
            }

            // When nothing falls in the last hour, the viewport bounds are left unchanged.
            if (newPos > 0) {
                graph.viewport.isXAxisBoundsManual = true
                graph.viewport.setMinX(hourDataPoint[0]!!.x)
                graph.viewport.setMaxX(hourDataPoint[newPos - 1]!!.x)
            }
            // The returned array has length newPos, which is 0 when no entry is recent enough.
            return hourDataPoint
        }
        else
        {
            // Empty input returns the zero-length working array unchanged.
            return newHistoryChart
        }

    }

}
