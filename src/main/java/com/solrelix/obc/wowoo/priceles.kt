/*
 * Shows the LES coin screen: the wallet balance from the local database, a price-history line
 * chart and a price-change readout. onCreateView wires the views, runs the CommonLibrary start-up
 * checks and seller notifications, draws the default graph, and installs touch listeners on the
 * week, day and hour buttons plus a swipe-to-refresh listener. Each listener clears the graph,
 * calls fetchJsonLifexChart with 7 or 1, and in the callback turns the HistoryChart entries into
 * DataPoints through getDataPoint or getDataPointHour. It then stores a new series in the shared
 * series field and labels the X axis with the shared sdf. The shimmer is started and stopped in
 * onResume and onPause, so onCreateView must have run first.
 */
package com.solrelix.obc.wowoo

import android.animation.ValueAnimator
import android.annotation.SuppressLint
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
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.GridLabelRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries

import io.socket.client.Socket

import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fragment for the LES price page; its state is the chart series, the shimmer container, the
 * socket and the shared date format.
 */
class priceles : Fragment() {
    /**
     * Assigned only in onCreateView; onResume and onPause read it, so reaching them before the
     * view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout

    /**
     * Starts as an empty series handed to backgroundGetDefaultGraph, then each fetch callback
     * replaces it with a new series built from the fetched points.
     */
    private lateinit var series: LineGraphSeries<DataPoint>
    /**
     * Used for log timestamps, for X-axis labels and by getDataPointHour; the pattern keeps
     * seconds but no milliseconds.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    /**
     * Set in onCreateView from the application's SocketIO and passed to sellerNoti.
     */
    private lateinit var socket: Socket

    /**
     * The touch listeners below return false and never call performClick, which is what this lint
     * suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_priceles, container, false)
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()
        val info = view.findViewById<ImageButton>(R.id.action_add)

        val graphLES =
            view.findViewById<GraphView>(R.id.graphLES)
        // The application object must be a SocketIO, or this cast throws.
        val socketIo = (activity as AppCompatActivity).application as SocketIO
        // activity!! and context!! are used throughout; the chart fetch callbacks, which can run
        // after the fragment is detached, return early then instead.
        val handler = DataBaseHandler(activity!!)
        val boxLayout = view.findViewById<LinearLayout>(R.id.les_layout)
        val priceCoinId = view.findViewById<TextView>(R.id.priceCoinId)
        val percentageId = view.findViewById<TextView>(R.id.percentageId)
        val statusId = view.findViewById<ImageView>(R.id.statusId)
        val weekBtn = view.findViewById<Button>(R.id.weekbtn)
        val dayBtn = view.findViewById<Button>(R.id.daybtn)
        val hourBtn = view.findViewById<Button>(R.id.hourbtn)
        val loading = view.findViewById<LinearLayout>(R.id.loadingLayout)
        // The loading overlay stays hidden until a period button is released.
        loading.visibility = View.INVISIBLE
        // lesWalletSetup reads the balance from the last row of this list.
        val data = handler.readUserData()
        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipelayout)
        socket = socketIo.getmSocket()

        // These start-up calls run before any listener is installed, so they finish their
        // synchronous part before the user can tap anything.
        commonLib.defaultCheckingSystem(socketIo, data, context!!, activity!!)
        commonLib.sellerNoti(handler, data, socket)
        lesWalletSetup(data, view)

        // The info button swaps the content container for a home fragment; addToBackStack lets
        // Back return to this screen.
        info.setOnClickListener {
            val home1 = home()
            val act = activity!!
            val fragmentManager: FragmentManager = act.supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            // The two-argument form sets only the enter and exit animations, with none for pop.
            fragmentTransaction.setCustomAnimations(
                R.animator.slide_out_left,
                R.animator.slide_in_right
            )
            fragmentTransaction.replace(R.id.content, home1)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
        // A fresh empty series is created before the default graph task receives it, so the
        // lateinit field is set before any callback reads it.
        series = LineGraphSeries()
        // Nothing in this file makes boxLayout visible again.
        boxLayout.visibility = View.INVISIBLE
        // Starts the default LES graph task with the empty series; the week, day and hour data
        // arrive later only through the button listeners or refresh.
        CommonLibrary.backgroundGetDefaultGraph(series, graphLES, context!!, "LES").execute()
        CommonLibrary.backgroundTaskPriceChange(context!!, view,priceCoinId, percentageId, statusId,"LES").execute()
        // Each listener returns false, so the button still runs its own touch handling after the
        // custom code.
        weekBtn.setOnTouchListener { v, event ->
            weekListener(event, v, weekBtn, dayBtn,hourBtn,graphLES,commonLib,view,statusId,loading)
        };dayBtn.setOnTouchListener { v, event ->
            dayListener(event, v, dayBtn, weekBtn,hourBtn, graphLES,commonLib,view,statusId,loading)
        };hourBtn.setOnTouchListener { v, event ->
            hourListener(event, v, hourBtn, dayBtn, weekBtn,graphLES,commonLib,view,statusId,loading)
        }
        // Must be assigned here, before onResume starts the shimmer.
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container1)
        // Pull-to-refresh resets the chart to the week view; see refreshListener.
        swipeLayout.setOnRefreshListener {
            refreshListener(
                weekBtn,
                dayBtn,
                hourBtn,
                graphLES,
                commonLib,
                view,
                priceCoinId,
                percentageId,
                statusId,
                swipeLayout
            )
        }
        return view
    }

    @SuppressLint("SetTextI18n")
    private fun lesWalletSetup(data: MutableList<UserData>, view: View) {
        try {
            var lesWalBal1 = ""
            val walletLES =
                view.findViewById<TextView>(R.id.balance)
            val animate = RotateAnimation(
                0.0f,
                360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            // The loop keeps overwriting, so only the last row's balance survives; with no rows
            // the string stays empty.
            for (tableData1 in data)
                lesWalBal1 = tableData1.lesWalletBalance
            // An empty balance leaves the TextView with its layout text.
            if (lesWalBal1 != "")
                // toPlainString avoids exponent notation, so a stored "1E+3" is shown as "1000
                // LES".
                walletLES.text = BigDecimal(lesWalBal1).toPlainString() + " LES"
            animate.repeatCount = ValueAnimator.INFINITE; animate.duration = 2000
            commonLib.appendLog(sdf.format(Date()).toString() + " - Liberty loaded successfully")
        } catch (ex: Exception) {
            // The line number logged is that of the new Exception created in this statement, not
            // of ex.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + ex.message)
            commonLib.showErrorDialog(
                context!!,
                "Error Occured",
                "Liberty loaded failed"
            )
        }
    }


    /**
     * Forces the week selection, redraws the default graph, then fetches 7 and adds the resulting
     * series; the spinner is cleared on a fixed timer, not when the fetch finishes.
     */
    private fun refreshListener(

        weekBtn: Button,
        dayBtn: Button,
        hourBtn: Button,
        graphLES: GraphView,
        comLib: CommonLibrary,
        view: View,
        priceCoinId: TextView,
        percentageId: TextView,
        statusId: ImageView,
        swipeLayout: SwipeRefreshLayout
    ) {
        try {
            // Captured by the callback and assigned there; json!! throws if the result is null,
            // and the inner catch then shows the error dialog.
            var json: List<HistoryChart>? = null
            weekBtn.setBackgroundResource(R.drawable.button_selected)
            dayBtn.setBackgroundResource(R.drawable.button_unselected)
            hourBtn.setBackgroundResource(R.drawable.button_unselected)
            // Clearing first means the series added by the callback is the only one left from this
            // refresh.
            graphLES.removeAllSeries()
            CommonLibrary.backgroundGetDefaultGraph(series, graphLES, context!!, "LES").execute()
            comLib.fetchJsonLifexChart(7) { res ->
                json = res
                // Leaves the callback without drawing if the fragment has lost its context since
                // the fetch started.
                val ctx = context ?: return@fetchJsonLifexChart
                try {
                    val dpis = getDataPoint(json!!, graphLES)
                    series = LineGraphSeries(dpis)
                    graphLES.addSeries(series)
                    // DataPoint built from a Date stores its epoch milliseconds as X, so
                    // Date(value.toLong()) turns each X value back into that instant for the
                    // label.
                    graphLES.gridLabelRenderer.labelFormatter = object :
                        com.jjoe64.graphview.DefaultLabelFormatter() {
                        override fun formatLabel(value: Double, isValueX: Boolean): String {
                            return if (isValueX) {
                                val xDate = Date(value.toLong())
                                sdf.format(xDate)
                            } else {
                                super.formatLabel(value, isValueX)
                            }
                        }
                    }
                    // The context is needed for the colours, which is why ctx is checked first.
                    series.color = ContextCompat.getColor(ctx, R.color.line_purple)
                    series.isDrawBackground = true
                    series.backgroundColor = ContextCompat.getColor(ctx, R.color.purple_graph)
                    // The price change readout is refreshed only after the new series has been
                    // drawn.
                    CommonLibrary.backgroundTaskPriceChange(ctx, view,priceCoinId, percentageId, statusId,"LES").execute()
                    commonLib.appendLog(
                        sdf.format(Date()).toString() + " - Successfully priceles refresh graph operation"
                    )
                } catch (e: Exception) {
                    commonLib.appendLog(
                        sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + e.message
                    )
                    commonLib.showErrorDialog(
                        ctx,
                        "Error Occured",
                        "priceles refresh graphfailed"
                    )
                }
            }
            // Handler() with no looper binds to the current thread, the main thread here; the
            // spinner is cleared after 2000 ms whether or not the fetch has returned.
            Handler().postDelayed({
                swipeLayout.isRefreshing = false
            }, 2000)
            // Logged as soon as the fetch is started, before its callback runs.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully priceles refresh graph operation")
        } catch (ex: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + ex.message)
            commonLib.showErrorDialog(
                context!!,
                "Error Occured",
                "priceles refresh graphfailed"
            )
        }
    }

    /**
     * Handles the hour button: on press it shows the transition background; on release it marks
     * hour selected, resets and disables the other two, and fetches 1 for a last-hour chart.
     */
    private fun hourListener(
        event: MotionEvent,
        v: View,
        hourBtn: Button,
        dayBtn: Button,
        weekBtn: Button,
        graphLES: GraphView,
        comLib: CommonLibrary,
        view: View,
        statusId: ImageView,
        loading: LinearLayout
    ): Boolean {
        when (event.action) {
            // ACTION_DOWN only changes the look; the fetch is started only on ACTION_UP.
            MotionEvent.ACTION_DOWN -> {
                v.invalidate()
                v.setBackgroundResource(R.drawable.transition)
            }
            MotionEvent.ACTION_UP -> {
                // The other two buttons get the unselected drawable, white colour, no state
                // animator and pressed state, so only the hour button looks chosen.
                hourBtn.setBackgroundResource(R.drawable.button_selected)
                dayBtn.setBackgroundResource(R.drawable.button_unselected)
                dayBtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                dayBtn.stateListAnimator = null
                dayBtn.isPressed = true
                weekBtn.setBackgroundResource(R.drawable.button_unselected)
                weekBtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                weekBtn.stateListAnimator = null
                weekBtn.isPressed = true
                // Week and day stay disabled until the fetch callback re-enables them, which
                // prevents a second fetch being started mid-flight.
                weekBtn.isEnabled = false
                dayBtn.isEnabled = false
                // Removing all series first means the chart is empty while the fetch runs.
                graphLES.removeAllSeries()
                var json: List<HistoryChart>? = null
                comLib.fetchJsonLifexChart(1) { res ->
                    json = res
                    val ctx = context ?: return@fetchJsonLifexChart
                    try {
                        weekBtn.isEnabled = true
                        dayBtn.isEnabled = true
                        loading.visibility = View.INVISIBLE
                        // Unlike day and week, this trims the points to those within the last
                        // hour.
                        val dpis = getDataPointHour(json!!, graphLES)
                        series = LineGraphSeries(dpis)
                        graphLES.addSeries(series)
                        graphLES.gridLabelRenderer.labelFormatter = object :
                            com.jjoe64.graphview.DefaultLabelFormatter() {
                            override fun formatLabel(value: Double, isValueX: Boolean): String {
                                return if (isValueX) {
                                    val xDate = Date(value.toLong())
                                    sdf.format(xDate)
                                } else {
                                    super.formatLabel(value, isValueX)
                                }
                            }
                        }
                        series.color = ContextCompat.getColor(ctx, R.color.line_purple)
                        series.isDrawBackground = true
                        series.backgroundColor =
                            ContextCompat.getColor(ctx, R.color.purple_graph)
                        // Scrolling and zoom are enabled on both axes and the grid and axis labels
                        // are hidden, so the date formatter above does not show on this view.
                        graphLES.viewport.isScrollable = true
                        graphLES.viewport.setScrollableY(true)
                        graphLES.viewport.setScalable(true)
                        graphLES.viewport.setScalableY(true)
                        graphLES.viewport.setDrawBorder(true)
                        graphLES.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE;
                        graphLES.gridLabelRenderer.isHorizontalLabelsVisible = false;
                        graphLES.gridLabelRenderer.isVerticalLabelsVisible = false;
                        // These views are looked up again from the root view because they are not
                        // passed to this listener.
                        val priceCoinId = view.findViewById<TextView>(R.id.priceCoinId)
                        val percentageId = view.findViewById<TextView>(R.id.percentageId)
                        CommonLibrary.backgroundTaskPriceChange(
                            ctx,
                            view,
                            priceCoinId,
                            percentageId,
                            statusId,
                            "LES"
                        ).execute()
                        loading.visibility = View.INVISIBLE
                        commonLib.appendLog(
                            sdf.format(Date()).toString() + " - Successfully priceles refresh graph operation"
                        )
                    } catch (e: Exception) {
                        commonLib.appendLog(
                            sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + e.message
                        )
                        commonLib.showErrorDialog(
                            ctx,
                            "Error Occured",
                            "priceles refresh graph operation failed"
                        )
                    }
                }
                // The loading overlay is shown after the fetch has been started. It is hidden
                // again at the start of the callback, so a failure does not leave it visible.
                loading.visibility = View.VISIBLE
            }
        }
        // Returning false leaves the event unconsumed so the button's normal touch handling also
        // runs.
        return false
    }

    /**
     * Same flow as hourListener for the day button, but it fetches 1 and keeps every returned
     * point through getDataPoint.
     */
    private fun dayListener(
        event: MotionEvent,
        v: View,
        dayBtn: Button,
        weekBtn: Button,
        hourBtn: Button,
        graphLES: GraphView,
        comLib: CommonLibrary,
        view: View,
        statusId: ImageView,
        loading: LinearLayout
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.setBackgroundResource(R.drawable.transition)
                v.invalidate()
            }
            MotionEvent.ACTION_UP -> {
                dayBtn.setBackgroundResource(R.drawable.button_selected)
                weekBtn.setBackgroundResource(R.drawable.button_unselected)
                weekBtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                weekBtn.stateListAnimator = null
                weekBtn.isPressed = true
                hourBtn.setBackgroundResource(R.drawable.button_unselected)
                hourBtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                hourBtn.stateListAnimator = null
                hourBtn.isPressed = true
                // Hour and week are disabled until the callback runs.
                hourBtn.isEnabled = false
                weekBtn.isEnabled = false
                graphLES.removeAllSeries()
                var json: List<HistoryChart>? = null
                comLib.fetchJsonLifexChart(1) { res ->
                    json = res
                    val ctx = context ?: return@fetchJsonLifexChart
                    try {
                        hourBtn.isEnabled = true
                        weekBtn.isEnabled = true
                        loading.visibility = View.INVISIBLE
                        // All fetched points are kept; there is no time filter here.
                        val dpis = getDataPoint(json!!, graphLES)
                        series = LineGraphSeries(dpis)
                        graphLES.addSeries(series)
                        graphLES.gridLabelRenderer.labelFormatter = object :
                            com.jjoe64.graphview.DefaultLabelFormatter() {
                            override fun formatLabel(value: Double, isValueX: Boolean): String {
                                return if (isValueX) {
                                    val xDate = Date(value.toLong())
                                    sdf.format(xDate)
                                } else {
                                    super.formatLabel(value, isValueX)
                                }
                            }
                        }
                        series.color = ContextCompat.getColor(ctx, R.color.line_purple)
                        series.isDrawBackground = true
                        series.backgroundColor =
                            ContextCompat.getColor(ctx, R.color.purple_graph)
                        graphLES.viewport.isScrollable = true
                        graphLES.viewport.setScrollableY(true)
                        graphLES.viewport.setScalable(true)
                        graphLES.viewport.setScalableY(true)
                        graphLES.viewport.setDrawBorder(true)
                        graphLES.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE;
                        graphLES.gridLabelRenderer.isHorizontalLabelsVisible = false;
                        graphLES.gridLabelRenderer.isVerticalLabelsVisible = false;
                        val priceCoinId = view.findViewById<TextView>(R.id.priceCoinId)
                        val percentageId = view.findViewById<TextView>(R.id.percentageId)
                        CommonLibrary.backgroundTaskPriceChange(
                            ctx,
                            view,
                            priceCoinId,
                            percentageId,
                            statusId,
                            "LES"
                        ).execute()
                        loading.visibility = View.INVISIBLE
                        commonLib.appendLog(
                            sdf.format(Date()).toString() + " - Successfully priceles refresh graph operation"
                        )
                    } catch (e: Exception) {
                        commonLib.appendLog(
                            sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + e.message
                        )
                        commonLib.showErrorDialog(
                            ctx,
                            "Error Occured",
                            "priceles refresh graph operation failed"
                        )
                    }
                }
                loading.visibility = View.VISIBLE
            }
        }
        return false
    }

    /**
     * Same flow for the week button, fetching 7 as refreshListener does, and keeping every point.
     */
    private fun weekListener(
        event: MotionEvent,
        v: View,
        weekBtn: Button,
        dayBtn: Button,
        hourBtn: Button,
        graphLES: GraphView,
        comLib: CommonLibrary,
        view: View,
        statusId: ImageView,
        loading: LinearLayout
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.setBackgroundResource(R.drawable.transition)
                v.invalidate()
            }
            MotionEvent.ACTION_UP -> {


                weekBtn.setBackgroundResource(R.drawable.button_selected)
                dayBtn.setBackgroundResource(R.drawable.button_unselected)
                dayBtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                dayBtn.stateListAnimator = null
                dayBtn.isPressed = true
                hourBtn.setBackgroundResource(R.drawable.button_unselected)
                hourBtn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                hourBtn.stateListAnimator = null
                hourBtn.isPressed = true
                // Hour and day are disabled until the callback runs.
                hourBtn.isEnabled = false
                dayBtn.isEnabled = false
                graphLES.removeAllSeries()
                var json: List<HistoryChart>? = null
                comLib.fetchJsonLifexChart(7) { res ->
                    json = res
                    val ctx = context ?: return@fetchJsonLifexChart
                    try {
                        hourBtn.isEnabled = true
                        dayBtn.isEnabled = true
                        loading.visibility = View.INVISIBLE
                        val dpis = getDataPoint(json!!, graphLES)
                        series = LineGraphSeries(dpis)
                        graphLES.addSeries(series)
                        graphLES.gridLabelRenderer.labelFormatter = object :
                            com.jjoe64.graphview.DefaultLabelFormatter() {
                            override fun formatLabel(value: Double, isValueX: Boolean): String {
                                return if (isValueX) {
                                    val xDate = Date(value.toLong())
                                    sdf.format(xDate)
                                } else {
                                    super.formatLabel(value, isValueX)
                                }
                            }
                        }
                        series.color = ContextCompat.getColor(ctx, R.color.line_purple)
                        series.isDrawBackground = true
                        series.backgroundColor =
                            ContextCompat.getColor(ctx, R.color.purple_graph)
                        graphLES.viewport.isScrollable = true
                        graphLES.viewport.setScrollableY(true)
                        graphLES.viewport.setScalable(true)
                        graphLES.viewport.setScalableY(true)
                        graphLES.viewport.setDrawBorder(true)
                        graphLES.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE;
                        graphLES.gridLabelRenderer.isHorizontalLabelsVisible = false;
                        graphLES.gridLabelRenderer.isVerticalLabelsVisible = false;
                        val priceCoinId = view.findViewById<TextView>(R.id.priceCoinId)
                        val percentageId = view.findViewById<TextView>(R.id.percentageId)
                        CommonLibrary.backgroundTaskPriceChange(
                            ctx,
                            view,
                            priceCoinId,
                            percentageId,
                            statusId,
                            "LES"
                        ).execute()
                        loading.visibility = View.INVISIBLE
                        commonLib.appendLog(
                            sdf.format(Date()).toString() + " - Successfully priceles refresh graph operation"
                        )
                    } catch (e: Exception) {
                        commonLib.appendLog(
                            sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + e.message
                        )
                        commonLib.showErrorDialog(
                            ctx,
                            "Error Occured",
                            "priceles refresh graph operation failed"
                        )
                    }
                }
                loading.visibility = View.VISIBLE
            }
        }
        return false
    }

    /**
     * Shimmer runs only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        mShimmerViewContainer.startShimmerAnimation()
    }

    /**
     * Stopped before super.onPause, the reverse of the start order in onResume.
     */
    override fun onPause() {
        mShimmerViewContainer.stopShimmerAnimation()
        super.onPause()
    }

    companion object {
        /**
         * Returns a fragment with an empty arguments Bundle; nothing in this file reads the
         * arguments.
         */
        fun newInstance(): priceles {
            val fragmentSecond = priceles()
            val args = Bundle()
            fragmentSecond.arguments = args
            return fragmentSecond
        }
    }

    /**
     * Turns each entry into a point with the parsed timestamp as X and the price as Y, then pins
     * the X axis from the first to the last entry in list order. A timestamp that does not match
     * the pattern throws ParseException out to the caller's catch.
     */
    @Throws(ParseException::class)
    internal fun getDataPoint(
        jsonObject: List<HistoryChart>,
        graphLES: GraphView
    ): Array<DataPoint> {
        val lenth = jsonObject.size
        var i = 0
        // This local format shadows the field sdf and matches the timestamp text of the fetched
        // entries, to the minute.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // Sized to the list and filled in every slot, so the cast at the end yields an array with
        // no nulls.
        val dataPoint = arrayOfNulls<DataPoint>(lenth)
        // An empty list returns an empty array and leaves the viewport bounds untouched.
        if (jsonObject.isNotEmpty()) {
            for (each in jsonObject) {
                val date = sdf.parse(each.timestamp)
                val value: Double = each.price.toDouble()
                dataPoint[i++] = DataPoint(date, value)
            }
            graphLES.viewport.isXAxisBoundsManual = true
            // Bounds come from list position, not from the smallest and largest time; with three
            // entries the range runs from entry 0 to entry 2.
            graphLES.viewport.setMinX(dataPoint[0]!!.x)
            graphLES.viewport.setMaxX(dataPoint[i - 1]!!.x)
        }
        return dataPoint as Array<DataPoint>
    }

    // Keeps only the points whose timestamp falls within the last hour
    @Throws(ParseException::class)
    internal fun getDataPointHour(
        jsonObject: List<HistoryChart>,
        graphLES: GraphView
    ): Array<DataPoint> {
        // Counts the kept points; after the loop it is also the length of the trimmed array.
        var i = 0
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val lastHourCurrDate = Date()
        // Formatting and parsing with the field pattern drops the milliseconds of now, so a
        // current time with 456 ms becomes the same second with 0 ms.
        val lastHourDate = this.sdf.parse(this.sdf.format(lastHourCurrDate))
        // 60 * 60 * 1000 is 3,600,000 ms, one hour, which fits in Int before being subtracted from
        // the Long.
        val last1Hour = lastHourDate.time - 60 * 60 * 1000
        // Allocated for every entry, then cut down to the kept ones below.
        var dataPoint = arrayOfNulls<DataPoint>(jsonObject.size)
        if (jsonObject.isNotEmpty()) {
            for (each in jsonObject) {
                val date = sdf.parse(each.timestamp)
                // The test is >=, so an entry exactly one hour old is kept; timestamps carry only
                // minutes, so an entry is judged by the start of its minute.
                if (date.time >= last1Hour) {
                    val value: Double = each.price.toDouble()
                    dataPoint[i++] = DataPoint(date, value)
                }
            }
            // Copies the first i slots; with i equal to 0 the range 1..0 is empty and the result
            // is an empty array.
            val tempDataPoint = arrayOfNulls<DataPoint>(i)
            for (i1 in 1..i) {
                tempDataPoint[i1 - 1] = dataPoint[i1 - 1]
            }
            dataPoint = tempDataPoint
            graphLES.viewport.isXAxisBoundsManual = true
            // If the list is non-empty but no entry falls within the last hour, i is 0 and
            // the X bounds are left as they were, giving an empty hour graph.
            if (i > 0) {
                graphLES.viewport.setMinX(dataPoint[0]!!.x)
                graphLES.viewport.setMaxX(dataPoint[i - 1]!!.x)
            }
        }
        // An empty input list skips the block above and returns the untrimmed empty array.
        return dataPoint as Array<DataPoint>
    }


}
