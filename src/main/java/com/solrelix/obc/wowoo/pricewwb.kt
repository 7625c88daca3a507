/*
 * Shows the WWB price screen. On creation it takes the activity's socket, runs the shared
 * background checks, fills the wallet balance from the local database, and starts two background
 * tasks with the code WWB. Three buttons pick a chart range by calling fetchJsonWowbitChart with
 * 1, 24 or 168. Each callback turns the returned HistoryChart rows into DataPoints through
 * getDataPoint or getDataPointHour, which also fix the viewport's X bounds, and then rebuilds the
 * shared series on the graph. Range callbacks do their UI work through the handler field, and
 * pull-to-refresh resets the selection to the week button and repeats the 168 request.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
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
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.solrelix.obc.wowoo.CommonLibrary.backgroundGetDefaultGraph
import com.solrelix.obc.wowoo.CommonLibrary.backgroundTaskPriceChange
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

/**
 * Keeps the series, Handler, socket and shimmer view as fields because the touch and network
 * callbacks built in onCreateView reach them after that method has returned.
 */
class pricewwb : Fragment() {
    /**
     * Shared pattern for log prefixes, X-axis labels and the round trip in getDataPointHour. It
     * has no fraction of a second, so formatting and then parsing a Date drops its milliseconds.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Every chart callback replaces this with a new LineGraphSeries. The first, empty one, created
     * in onCreateView, is the one backgroundGetDefaultGraph receives.
     */
    private lateinit var series: LineGraphSeries<DataPoint>
    /**
     * Assigned in onCreateView, where a local DataBaseHandler named handler shadows it. The range
     * listeners post their UI work through this field, so it must be set before any button is
     * released.
     */
    private lateinit var handler: Handler
    var commonLib = CommonLibrary()
    /**
     * Taken from the SocketIO application in onCreateView, before sellerNoti receives it.
     */
    private lateinit var socket: Socket
    /**
     * Bound in onCreateView. onResume relies on the fragment lifecycle having run onCreateView
     * first, or the lateinit read throws.
     */
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout


    companion object {
        /**
         * Attaches an empty arguments Bundle; nothing in this class reads values from it.
         */
        fun newInstance(): pricewwb = pricewwb().apply {
            arguments = Bundle()
        }
    }
    /**
     * ClickableViewAccessibility is suppressed because the range buttons react through touch
     * listeners that never call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? { //------------------------------- Setup ------------------------------------------------------------>
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.fragment_pricewwb, container, false)
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()
        val backbtn = view.findViewById<ImageButton>(R.id.action_add)
        // Requires the Application object to be a SocketIO instance.
        val socketio = (activity as AppCompatActivity).application as SocketIO
        // This local handler is a DataBaseHandler used for readUserData and sellerNoti. The
        // Handler field is assigned separately further down through this.handler.
        val handler = DataBaseHandler(activity!!)
        // The same list feeds the background checks, the seller notification setup and
        // wwbWalletSetup.
        val userData: List<UserData> = handler.readUserData()
         val graphWWB: GraphView = view.findViewById(R.id.graphWWB)
        val walletLayout = view.findViewById<LinearLayout>(R.id.wwb_layout)
        val priceCoinId = view.findViewById<TextView>(R.id.priceCoinId)
        val percentageId = view.findViewById<TextView>(R.id.percentageId)
        val statusPriceCoin = view.findViewById<ImageView>(R.id.statusId)
        val weekbtn = view.findViewById<Button>(R.id.weekbtn)
        val daybtn = view.findViewById<Button>(R.id.daybtn)
        val hourbtn = view.findViewById<Button>(R.id.hourbtn)
        val loadingLayout = view.findViewById<LinearLayout>(R.id.loadingLayout)
        // The loading overlay starts hidden. Each range listener shows it when its fetch starts
        // and hides it in the posted callback.
        loadingLayout.visibility = View.INVISIBLE
        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipelayout)
        //------------------------------- Setup ------------------------------------------------------------>

        //------------------------------- Set socketIO ------------------------------------------------------------>
        socket = socketio.getmSocket()
        //------------------------------- Set socketIO ------------------------------------------------------------>

        //------------------------------- Key --------------->
        backbtn.setOnClickListener {
            // Replaces whatever fills R.id.content with a new home fragment. Because the
            // transaction goes on the back stack, system back returns to this screen.
            val fragment: Fragment = home()
            val fragmentManager: FragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right)
            fragmentTransaction.replace(R.id.content, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
        //------------------------------- Key --------------->

        //------------------------------- Background worker ------------------------------------------------------------>

           //---------------------- Default background checker -------------------->
           commonLib.defaultCheckingSystem(socketio,userData,this@pricewwb.context!!,this@pricewwb.activity!!)

           //----------------------- Check for notification socket io -------------------->
           commonLib.sellerNoti(handler,userData,socket)

        //------------------------------- Put wowbit value from DB ------------------------------------------------------------>
        wwbWalletSetup(userData, view)
        //------------------------------- Put wowbit value from DB ------------------------------------------------------------>

        this.handler = Handler()
        // A new empty series goes to backgroundGetDefaultGraph. Later fetches assign a new series
        // to the field instead of changing this one.
        series = LineGraphSeries()
        // The wallet layout is hidden here, and no code in this class makes it visible again.
        walletLayout.visibility = View.INVISIBLE
        // Both tasks get the coin code WWB and are started one after the other; this code enforces
        // no order between their results.
        backgroundGetDefaultGraph(series, graphWWB, context!!,"WWB").execute()
        backgroundTaskPriceChange(context!!,view,priceCoinId,percentageId,statusPriceCoin,"WWB").execute()

           //----------------------------- Week program -------------->
           weekbtn.setOnTouchListener { v, event -> weekListener(event,v,weekbtn,daybtn,hourbtn,graphWWB,commonLib,view,statusPriceCoin,loadingLayout) }

           //-----------------------------  Day program -------------->
           daybtn.setOnTouchListener { v, event -> dayListener(event,v,daybtn,weekbtn,hourbtn,graphWWB,commonLib,view,statusPriceCoin,loadingLayout) }

           //-----------------------------  Hour program -------------->
           hourbtn.setOnTouchListener { v, event -> hourListener(event,v,hourbtn,daybtn,weekbtn,graphWWB,commonLib,view,statusPriceCoin,loadingLayout) }

           //----------------------------- ShimerEffect program -------------->
           mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container1)

           //----------------------------- Swipe refresh program -------------->
           swipeLayout.setOnRefreshListener { refreshListener(weekbtn,daybtn,hourbtn,graphWWB,commonLib,view,priceCoinId,percentageId,statusPriceCoin,swipeLayout) }

          //------------------------------- Background worker ------------------------------------------------------------>
        return view
    }

    //------------------------------- Set Wowbit ------------------------------------------------------------>
    @SuppressLint("SetTextI18n")
    private fun wwbWalletSetup(userData: List<UserData>, view: View?) {
        // Any exception, such as a NumberFormatException from BigDecimal or a null view, is logged
        // and shown in an error dialog instead of being thrown.
        try {
            var balance = ""
            val balTxt = view!!.findViewById<TextView>(R.id.balance)
            val rotateWwb = RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)

            // With several rows, only the last row's formatted balance is kept. With no rows,
            // balance stays empty and the label keeps its layout text.
            for (data in userData) {
                balance = commonLib.wwbFormatCoinDisplay(data.wwbWalletBalance)
            }
            if (balance !="")
            {
                // toPlainString keeps the amount out of exponent form; for example,
                // BigDecimal("1E-8") is shown as 0.00000001 WWB.
                balTxt.text = BigDecimal(balance).toPlainString() + " WWB"
            }

            rotateWwb.repeatCount = Animation.INFINITE
            rotateWwb.duration = 2000

            commonLib.appendLog(sdf.format(Date()).toString() + " - Wowbit loaded successfully")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line 126 : pricewwb.kt " + e.message)
            commonLib.showErrorDialog(context!!,"Error Occured", " Wowbit loaded graph failed")
        }
    }
    //------------------------------- Set Wowbit ------------------------------------------------------------>

    private fun refreshListener(weekbtn: Button, daybtn: Button, hourbtn: Button, graphWWB: GraphView, comLib: CommonLibrary, view: View, priceCoinId: TextView, percentageId: TextView, statusPriceCoin: ImageView, swipeLayout: SwipeRefreshLayout){
        // Runs on a swipe. It forces the week button to look selected and the other two
        // unselected, without changing whether they are enabled, then clears the graph before
        // reloading.
        try {
            weekbtn.setBackgroundResource(R.drawable.button_selected)
            weekbtn.setTextColor(Color.WHITE)
            daybtn.setBackgroundResource(R.drawable.button_unselected)
            daybtn.setTextColor(Color.BLACK)
            hourbtn.setBackgroundResource(R.drawable.button_unselected)
            hourbtn.setTextColor(Color.BLACK)

            graphWWB.removeAllSeries()

            // The default graph task receives whatever series the field holds at this moment,
            // which after any range fetch is the last series built.
            backgroundGetDefaultGraph(series, graphWWB, context!!,"WWB").execute()
            var result: List<HistoryChart>? = null
            @Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
            val fetch = comLib.fetchJsonWowbitChart(168) { res ->
                result = res
                // This callback updates the graph directly rather than through handler.post. It
                // uses getDataPoint, so every returned row is plotted, with the first and last
                // rows as the X bounds.
                try {
                            val datapoint: Array<DataPoint?> = getDataPoint(result!!,graphWWB)
                            series = LineGraphSeries(datapoint)
                            graphWWB.addSeries(series)
                            val format: GridLabelRenderer = graphWWB.gridLabelRenderer
                            // X values are the millisecond times of the Dates given to each
                            // DataPoint, so Date(value.toLong()) turns them back into sdf-style
                            // labels. Y labels keep the default formatting.
                            format.labelFormatter = object : DefaultLabelFormatter() {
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
                            // The price change task runs again only after the chart data has been
                            // turned into a series, so it runs only when that step succeeds.
                            backgroundTaskPriceChange(context!!, view, priceCoinId, percentageId, statusPriceCoin, "WWB").execute()
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricewwb refresh graph operation")

                } catch (e: Exception) {
                    // Exception().stackTrace[0].lineNumber records the line where this new
                    // Exception is created, logged together with the caught message.
                    commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : " + javaClass.simpleName + " " + e.message)
                }
            }

            // The refresh spinner is cleared 2000 ms after the swipe whatever the fetch does. This
            // new Handler is bound to the looper of the thread that runs the refresh listener.
            Handler().postDelayed({
                // This method will be executed once the timer is over
                swipeLayout.isRefreshing = false
            },2000)
            // This message is logged as soon as the requests have been started, before the
            // callback has built any graph.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricewwb refresh graph operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : " + javaClass.simpleName + " " + e.message)
        }
    }

    /**
     * Returns false so the event is not consumed, which lets the button's own touch handling still
     * run after these steps.
     */
    private fun hourListener(event: MotionEvent, v: View, hourbtn: Button, daybtn: Button, weekbtn: Button, graphWWB: GraphView, comLib: CommonLibrary, view: View, statusPriceCoin: ImageView, loadingLayout: LinearLayout): Boolean {
        //---------------- Hour display program ---------------------->
        when (event.action) {
            // ACTION_DOWN only swaps in the transition drawable; the chart does not change until
            // the finger is lifted.
            MotionEvent.ACTION_DOWN -> {
                v.invalidate()
                v.setBackgroundResource(R.drawable.transition)
            }
            // On ACTION_UP the hour button is styled as selected. The other two are forced to a
            // white, unselected, pressed look and disabled, so neither can start a range until
            // this fetch's posted runnable enables them again. Other actions, including
            // ACTION_CANCEL, change nothing further.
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

                // The old series are removed before the request, so the graph stays empty while
                // the loading overlay is shown.
                graphWWB.removeAllSeries()

                //------------------------ Get server data -------------->
                var result: List<HistoryChart>? = null
                // The callback stores its list in result, and the posted runnable reads it. This
                // button passes 1, where the day and week buttons pass 24 and 168.
                @Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
                val fetch = comLib.fetchJsonWowbitChart(1) { res ->
                    result = res
                    try {
                        // Posting to the Handler created in onCreateView runs the graph and view
                        // changes on the main thread's looper, where onCreateView ran.
                        handler.post {
                            // The buttons are enabled again before the context check, so they
                            // recover even after the fragment detaches. In that case nothing is
                            // drawn, and the loading overlay is left as it is.
                            weekbtn.isEnabled = true
                            daybtn.isEnabled = true
                            if (context == null) return@post
                            // getDataPointHour keeps only rows from the last hour and narrows the
                            // X axis to them.
                            val datapoint: Array<DataPoint?> = getDataPointHour(result!!,graphWWB)
                            series = LineGraphSeries(datapoint)
                            graphWWB.addSeries(series)
                            val format: GridLabelRenderer = graphWWB.gridLabelRenderer
                            format.labelFormatter = object : DefaultLabelFormatter() {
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

                            // Enables scrolling and pinch scaling on both axes, draws a border,
                            // and hides the grid and both rows of axis labels.
                            graphWWB.viewport.isScrollable = true
                            graphWWB.viewport.setScrollableY(true)
                            graphWWB.viewport.isScalable = true
                            graphWWB.viewport.setScalableY(true)
                            graphWWB.viewport.setDrawBorder(true)
                            graphWWB.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                            graphWWB.gridLabelRenderer.isHorizontalLabelsVisible = false
                            graphWWB.gridLabelRenderer.isVerticalLabelsVisible = false
                            // The price views are looked up again in the inflated view because
                            // only the status image is passed into this listener.
                            val priceCoinId = view.findViewById<TextView>(R.id.priceCoinId)
                            val percentageId = view.findViewById<TextView>(R.id.percentageId)
                            backgroundTaskPriceChange(context!!, view, priceCoinId, percentageId, statusPriceCoin, "WWB").execute()
                            // Hides the overlay shown when the fetch started, after the series and
                            // price task are in place.
                            loadingLayout.visibility = View.INVISIBLE
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricewwb refresh graph operation")
                        }
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : " + javaClass.simpleName + " " + e.message)
                    }
                }
                //------------------------ Get server data -------------->

                loadingLayout.visibility = View.VISIBLE
            }
        }
        // Returning false for every action keeps the button's default press and click handling
        // working.
        return false
        //---------------- Hour display program ---------------------->
    }

    /**
     * Follows the same flow as hourListener with the day button selected and 24 as the fetch
     * argument. Its callback uses getDataPoint, which plots every returned row instead of keeping
     * only the last hour.
     */
    private fun dayListener(event: MotionEvent, v: View, daybtn: Button, weekbtn: Button, hourbtn: Button, graphWWB: GraphView, comLib: CommonLibrary, view: View, statusPriceCoin: ImageView, loadingLayout: LinearLayout): Boolean {
        //---------------- Day display program ---------------------->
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

                // The hour and week buttons stay disabled until the posted runnable below enables
                // them again.
                hourbtn.isEnabled = false
                weekbtn.isEnabled = false

                graphWWB.removeAllSeries()

                var result: List<HistoryChart>? = null
                @Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
                val fetch = comLib.fetchJsonWowbitChart(24) { res ->
                    result = res
                    try {
                        handler.post {
                            hourbtn.isEnabled = true
                            weekbtn.isEnabled = true
                            if (context == null) return@post
                            // Every row is plotted, and the X axis spans from the first row to the
                            // last in list order.
                            val datapoint: Array<DataPoint?> = getDataPoint(result!!,graphWWB)
                            series = LineGraphSeries(datapoint)
                            graphWWB.addSeries(series)
                            val format: GridLabelRenderer = graphWWB.gridLabelRenderer
                            format.labelFormatter = object : DefaultLabelFormatter() {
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

                            graphWWB.viewport.isScrollable = true
                            graphWWB.viewport.setScrollableY(true)
                            graphWWB.viewport.isScalable = true
                            graphWWB.viewport.setScalableY(true)
                            graphWWB.viewport.setDrawBorder(true)
                            graphWWB.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                            graphWWB.gridLabelRenderer.isHorizontalLabelsVisible = false
                            graphWWB.gridLabelRenderer.isVerticalLabelsVisible = false
                            val priceCoinId = view.findViewById<TextView>(R.id.priceCoinId)
                            val percentageId = view.findViewById<TextView>(R.id.percentageId)
                            backgroundTaskPriceChange(context!!,view,priceCoinId,percentageId,statusPriceCoin,"WWB").execute()

                            loadingLayout.visibility = View.INVISIBLE
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricewwb refresh graph operation")
                        }
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : " + javaClass.simpleName + " " + e.message)
                    }
                }
                // Set after fetchJsonWowbitChart returns. The runnable that hides the overlay is
                // posted to the main looper, so it cannot run before this touch handler finishes.
                loadingLayout.visibility = View.VISIBLE
            }
        }
        return false
        //---------------- Day display program ---------------------->
    }

    /**
     * Follows the same flow as dayListener with the week button selected and 168 as the fetch
     * argument, the same argument refreshListener passes.
     */
    private fun weekListener(event: MotionEvent, v: View, weekbtn: Button, daybtn: Button, hourbtn: Button, graphWWB:GraphView, comLib: CommonLibrary, view: View, statusPriceCoin: ImageView, loadingLayout: LinearLayout): Boolean {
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

                // The hour and day buttons stay disabled until the posted runnable enables them
                // again.
                hourbtn.isEnabled = false
                daybtn.isEnabled = false

                graphWWB.removeAllSeries()

                //------------------------ Get server data -------------->
                var result: List<HistoryChart>? = null
                @Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
                val fetch = comLib.fetchJsonWowbitChart(168) { res ->
                    result = res
                    try {
                        handler.post {
                            hourbtn.isEnabled = true
                            daybtn.isEnabled = true
                            if (context == null) return@post
                            // Uses getDataPoint like the day range, so every returned row for 168
                            // is plotted.
                            val datapoint: Array<DataPoint?> = getDataPoint(result!!,graphWWB)
                            series = LineGraphSeries(datapoint)
                            graphWWB.addSeries(series)
                            val format: GridLabelRenderer = graphWWB.gridLabelRenderer
                            format.labelFormatter = object : DefaultLabelFormatter() {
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

                            graphWWB.viewport.isScrollable = true
                            graphWWB.viewport.setScrollableY(true)
                            graphWWB.viewport.isScalable = true
                            graphWWB.viewport.setScalableY(true)
                            graphWWB.viewport.setDrawBorder(true)
                            graphWWB.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
                            graphWWB.gridLabelRenderer.isHorizontalLabelsVisible = false
                            graphWWB.gridLabelRenderer.isVerticalLabelsVisible = false
                            val priceCoinId = view.findViewById<TextView>(R.id.priceCoinId)
                            val percentageId = view.findViewById<TextView>(R.id.percentageId)
                            backgroundTaskPriceChange(context!!,view,priceCoinId,percentageId,statusPriceCoin,"WWB").execute()
                            // Hides the overlay only on the path where the context check passed
                            // and the graph was rebuilt.
                            loadingLayout.visibility = View.INVISIBLE
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pricewwb refresh graph operation")
                        }
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : " + javaClass.simpleName + " " + e.message)
                    }
                }
                //------------------------ Get server data -------------->
                loadingLayout.visibility = View.VISIBLE
            }
        }
        return false
    }

    /**
     * Starts the shimmer each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        mShimmerViewContainer.startShimmerAnimation()
    }

    /**
     * Stops the shimmer before super.onPause, so it does not keep running while the fragment is
     * paused.
     */
    override fun onPause() {
        mShimmerViewContainer.stopShimmerAnimation()
        super.onPause()
    }

    //--------------------------- Hour Set DataPoint graph -------------------------------->
    fun getDataPointHour(list: List<HistoryChart>, graphWWB: GraphView): Array<DataPoint?> {
        // sdf1 parses the row timestamps, which are expected as "yyyy-MM-dd HH:mm" with no
        // seconds.
        val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // Formatting the current time with sdf and parsing it back drops the milliseconds, so the
        // cutoff falls on a whole second.
        val getCurrentTime = sdf.parse(sdf.format(Date()))
        // 3600000 ms is one hour. For example, at 12:30:45 the cutoff is 11:30:45, so a row
        // stamped 11:31 is kept and one stamped 11:30 is dropped because it parses as 11:30:00.
        val getOneHourBeforeCurrentTime = getCurrentTime!!.time - 3600000
        // Sized for every row. Kept points are packed at the front, and i counts them.
        val oriData: Array<DataPoint?> = arrayOfNulls(list.size)
        return if (list.isNotEmpty()) {
            var i = 0
            for (data in list) {
                // A timestamp that does not match sdf1 throws ParseException, which passes to the
                // caller.
                val timestamp = sdf1.parse(data.timestamp)
                if (timestamp!!.time >= getOneHourBeforeCurrentTime) {
                    val price = data.price.toDouble()
                    oriData[i] = DataPoint(timestamp, price)
                    i++
                }
            }
            // Copies only the first i slots so the result has no trailing nulls. For example, 60
            // rows with 12 inside the last hour give a 12-element array.
            val newData: Array<DataPoint?> = arrayOfNulls(i)
            for (j in 0 until i) {
                newData[j] = oriData[j]
            }
            // If no row is recent enough, the viewport keeps its earlier bounds and an empty array
            // is returned.
            if (i > 0) {
                graphWWB.viewport.setXAxisBoundsManual(true)
                // The bounds come from the first and last kept points in list order, not from a
                // search for the smallest and largest time.
                graphWWB.viewport.setMinX(newData[0]!!.x)
                graphWWB.viewport.setMaxX(newData[i - 1]!!.x)
            }

            newData
        } else {
            // An empty list gives an empty array and leaves the viewport untouched.
            oriData
        }
    }
    //--------------------------- Hour Set DataPoint graph -------------------------------->

    //--------------------------- Set DataPoint graph -------------------------------->
    fun getDataPoint(list: List<HistoryChart>, graphWWB: GraphView): Array<DataPoint?> {
        // This local sdf shadows the field. It parses row timestamps, while the field formats axis
        // labels and log prefixes.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        var count = 0
        // Each row fills one slot, so count ends equal to list.size and no slot is left null.
        val dataPoint: Array<DataPoint?> = arrayOfNulls(list.size)
        return if (list.isNotEmpty()) {
            for (data in list) {
                val timestamp = sdf.parse(data.timestamp)
                val price = data.price.toDouble()
                dataPoint[count] = DataPoint(timestamp, price)
                count++
            }
            // X bounds come from the first and last entries, so the list's order decides the shown
            // range; rows in ascending time give oldest to newest.
            graphWWB.viewport.setXAxisBoundsManual(true)
            graphWWB.viewport.setMinX(dataPoint[0]!!.x)
            graphWWB.viewport.setMaxX(dataPoint[count - 1]!!.x)

            dataPoint
        } else {
            // An empty list returns the empty array without setting any viewport bounds.
            dataPoint
        }
    }
    //--------------------------- Set DataPoint graph -------------------------------->
}
