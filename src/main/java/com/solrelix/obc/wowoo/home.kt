/*
 * Builds the home screen fragment, which shows wallet balances, a pricing trend pager and a lockup
 * timer with an unlock action. onCreateView inflates the layout, starts the background checks and
 * fee and trend tasks, and wires pull-to-refresh so that it reruns refreshWalletBalance and the
 * trend task. The refresh header drag and the scroll position feed the shared fields mOffset and
 * mScrollY, which together set the header image's vertical offset. lockupStatus asks for the
 * lockup state and hands valid data to countdown, which renders either a day count or a live hour
 * timer. A preference flag written in onStop limits the balance notice dialog to views created
 * before the first stop.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.facebook.shimmer.ShimmerFrameLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator

import io.socket.client.Socket

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import okhttp3.OkHttpClient

class home : Fragment() {

     /**
      * Half of the refresh header's current drag offset, written by onHeaderMoving and read by
      * both the drag and scroll handlers.
      */
     private var mOffset = 0

     /**
      * Scroll position clamped to the 170dp limit; subtracted from mOffset so dragging pushes the
      * header image down and scrolling pulls it up.
      */
     private var mScrollY = 0
     private lateinit var mShimmerViewContainer: ShimmerFrameLayout
     private lateinit var socket: Socket
     private val client = OkHttpClient()
     var coin: String = ""
     /**
      * Formats the year-to-second timestamp prefixed to every log line written by this fragment.
      */
     var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
     var commonLib = CommonLibrary()


     @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The views looked up below all come from this layout, and the closures created here keep
        // references to them.
        val layout = inflater.inflate(R.layout.home, container, false)
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.hide()
         (activity as WOWOO).showbnv()
        val nestedScrollView: androidx.core.widget.NestedScrollView = layout.findViewById(R.id.nes_scrollview) as androidx.core.widget.NestedScrollView
        val dbh = DataBaseHandler(activity!!)
        // The application object is cast to SocketIO; the socket assigned from it further down
        // must be set before sellerNoti uses it.
        var app = (activity as AppCompatActivity).application as SocketIO
         var userData = dbh.readUserData()

         val viewPager: ViewPager = layout.findViewById(R.id.contain)
         val s_adapter = DotIndicatorAdapter(childFragmentManager)
         val txfee = TXFee()
         val coin_header_im: ImageView
         coin_header_im = layout.findViewById(R.id.home_header)
         val refresh: SmartRefreshLayout = layout.findViewById(R.id.refreshLayout)
         val myTypeface: Typeface? =
             context?.assets?.let { Typeface.createFromAsset(it, "fonts/HindSiliguri-Regular.ttf") }
         val wormDotsIndicator = layout.findViewById<SpringDotsIndicator>(R.id.worm_dots_indicator)

         val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
         // The flag becomes true in onStop, so the notice dialog only appears on views created
         // before the fragment first stops.
         val isDialogShown = sharedPreferences.getBoolean("isDialogShown", false)

         if (!isDialogShown) {
             WwbEthNoti(layout.context)
         }
         lockupStatus(layout, userData, dbh)

         nestedScrollView.isFillViewport = true

         socket = app.getmSocket()
         commonLib.defaultCheckingSystem(app, userData, context!!, activity!!)
         commonLib.defaultCheckingfeeDD(app, userData, context!!, activity!!)
         commonLib.sellerNoti(dbh, userData, socket)
         // The shared OkHttpClient is handed to the fee task so fee requests reuse this fragment's
         // client.
         CommonLibrary.BackgroundTXFeeProcess(context!!, dbh, txfee, client).execute()

        (activity as WOWOO).checkDowntime()

         viewPager.adapter = s_adapter
         wormDotsIndicator.setViewPager(viewPager)

         CommonLibrary.BackgroundTaskPricingTrend(layout, context!!).execute()

         // Runs one balance load at creation; the refresh listener below repeats the same load on
         // every pull.
         refreshWalletBalance(refresh, dbh, myTypeface!!, userData)

         refresh.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
             @SuppressLint("InflateParams")
             override fun onRefresh(refreshLayout: RefreshLayout) {
                 refreshWalletBalance(refreshLayout, dbh, myTypeface, userData)
                 CommonLibrary.BackgroundTaskPricingTrend(layout, context!!).execute()
             }

             override fun onLoadMore(refreshLayout: RefreshLayout) {
                 // Load-more has nothing to fetch, so it only closes the footer after 1500 ms.
                 refreshLayout.finishLoadMore(1500)
             }

             override fun onHeaderMoving(
                 header: RefreshHeader?,
                 isDragging: Boolean,
                 percent: Float,
                 offset: Int,
                 headerHeight: Int,
                 maxDragHeight: Int
             ) {
                 // Example: a header drag offset of 200 gives mOffset 100; with mScrollY at 50 the
                 // image sits 50 px lower.
                 mOffset = offset / 2
                 coin_header_im.translationY = (mOffset - mScrollY).toFloat()
             }
         })

         nestedScrollView.setOnScrollChangeListener(object : androidx.core.widget.NestedScrollView.OnScrollChangeListener {

             private var lastScrollY = 0
             // 170dp in pixels, the scroll distance over which the header image follows the
             // scroll.
             private val h = DensityUtil.dp2px(170f)


             override fun onScrollChange(
                 v: androidx.core.widget.NestedScrollView,
                 scrollX: Int,
                 scrollY: Int,
                 oldScrollX: Int,
                 oldScrollY: Int
             ) {
                 var scrollYY = scrollY
                 // Only updates while the previous position was under h. Once a clamped event
                 // stores exactly h, later events just record the raw scrollY, and tracking
                 // resumes on the event after the scroll drops back below h.
                 if (lastScrollY < h) {
                     // Clamps to h, so with h at 510 px a scrollY of 600 sets mScrollY to 510.
                     scrollYY = Math.min(h, scrollYY)
                     mScrollY = if (scrollYY > h) h else scrollYY
                     coin_header_im.translationY = (mOffset - mScrollY).toFloat()
                 }
                 lastScrollY = scrollYY
             }
         })

         // Assigned last, so onResume must not run before onCreateView has finished.
         mShimmerViewContainer = layout.findViewById(R.id.shimmer_view_container)

        return layout
    }
    /**
     * Wires the unlock button, then asks for the lockup state and shows either the countdown timer
     * or the unlock container.
     */
    fun lockupStatus(layout: View, userData: List<UserData>, dbh: DataBaseHandler) {
        val timerContainer = layout.findViewById<LinearLayout>(R.id.lockupTimer)
        val unlockContainer = layout.findViewById<LinearLayout>(R.id.unlock_container)

        var walletAddress = ""
        var statusLockup = ""
        val btnUnlock = layout.findViewById<Button>(R.id.btnUnlock)
        val mainHandler = Handler()

        // Each record overwrites the previous one, so the last row wins; with an empty list both
        // values stay empty strings.
        for (x in userData) {
            walletAddress = x.wwbWalletAddress
            statusLockup = x.privateKey
        }

        // The stored status is set to "Completed" and the button hidden only once the background
        // call reports success.
        btnUnlock.setOnClickListener {
            // apply sets onResult before execute, so the background callback always finds it set;
            // the callback hops to the UI thread before touching views.
            endLockup(walletAddress, context!!).apply {
                onResult = { isSuccess ->
                    activity?.runOnUiThread {
                        if (isSuccess) {
                            dbh.updateLockStatus("Completed")
                            unlockContainer.visibility = View.GONE
                        }
                    }
                }
            }.execute()

            // The pending dialog is shown as soon as the request starts, without waiting for its
            // result.
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.dialog_pending_unlock)
            dialog.setCanceledOnTouchOutside(true)

            val btnIn: Button = dialog.findViewById(R.id.btnAgree)
            btnIn.setOnClickListener {
                dialog.cancel()
            }
            dialog.show()
        }

        try {
            commonLib.getLockupStatus(walletAddress, context!!) { status, endDate, value, period, interest ->
                if (status == "true") {
                    activity?.runOnUiThread(Runnable {
                        // The timer only appears when all four lockup fields are non-empty;
                        // otherwise the container keeps its layout visibility.
                        if (value != "" && endDate != "" && period != "" && interest != "") {
                            timerContainer.visibility = View.VISIBLE
                            countdown(layout, endDate, interest, value, walletAddress, statusLockup)

                            val calendar = Calendar.getInstance()
                            val currentMillis = calendar.timeInMillis
                            // endDate is in epoch seconds; multiplying by 1000 compares it with
                            // the current epoch milliseconds.
                            val millis = endDate.toLong() * 1000

                            // lockup period is over but not yet unlocked
                            if (currentMillis > millis && millis > 0 && statusLockup != "Completed") {
                                unlockContainer.visibility = View.VISIBLE
                                timerContainer.visibility = View.GONE
                            }
                        }
                    })
                } else {
                    activity?.runOnUiThread(Runnable {
                        timerContainer.visibility = View.GONE
                    })
                }
            }
        } catch (e: Exception) {
            // This path handles exceptions thrown by the getLockupStatus call itself and hides the
            // timer.
            timerContainer.visibility = View.GONE
            commonLib.appendLog(
                "${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this::class.java.simpleName} ${e.message}"
            )
        }
    }
    @SuppressLint("SetTextI18n")
    fun countdown(layout: View?, endDate: String, interest: String, value: String, walletAddress: String, statusLockup: String) {
        val lockup_rootView = layout!!.findViewById<View>(R.id.lockup_rootView)
        val timerText = lockup_rootView.findViewById<TextView>(R.id.timerText)
        val total = lockup_rootView.findViewById<TextView>(R.id.total)
        val interestPercent = lockup_rootView.findViewById<TextView>(R.id.interest)

        val relativeContainer = layout.findViewById<LinearLayout>(R.id.unlock_container)

        // BigDecimal keeps the total exact. Example: value "100" and interest "0.05" give interest
        // 5, total 105, and a label of "5.0%".
        val dec1 = value.toBigDecimal()
        val dec2 = interest.toBigDecimal()
        val interestAmount = dec1.multiply(dec2)

        val totalDec1 = value.toBigDecimal()
        val totalDec2 = interestAmount
        val totalBalance = totalDec1.add(totalDec2)

        val totalStr = totalBalance.toPlainString()
        val interestStr = String.format("%.1f", interest.toDouble() * 100)

        interestPercent.text = "$interestStr%"
        total.text = "${commonLib.wwbFormatCoinDisplay(totalStr)} WWB"

        val calendar = Calendar.getInstance()
        val currentMillis = calendar.timeInMillis / 1000

        // seconds left until the lockup ends
        val countDown: Long = endDate.toLong() - currentMillis
        // Whole days by Long division: 90000 seconds gives 1 ("1 Day"), and 3700 seconds gives 0,
        // which starts the ticking timer.
        val days: Long = countDown / 86400

        var milisLeft = countDown * 1000
        val mainHandler = Handler()

        if (days > 0) {
            if (days == 1L){
                timerText.text = "$days Day"

            } else {
                timerText.text = "$days Days"

            }

        } else if (days == 0L) {

            // Ticks every second for the remaining time; when it finishes, the lockup view hides
            // and, unless the status is "Completed", the unlock container shows.
            object: CountDownTimer(milisLeft,1000) {
                override fun onFinish() {
                    lockup_rootView.visibility = View.GONE
                    if (statusLockup != "Completed") {
                        relativeContainer.visibility = View.VISIBLE
                    }

                }

                override fun onTick(millisUntilFinished: Long) {

                    milisLeft = millisUntilFinished
                    // Example: 3,700,000 ms left gives 1 hour, 1 minute and 40 seconds, shown as
                    // "1:01:40".
                    val hours = (milisLeft / 1000) / 3600
                    val minutes = ((milisLeft / 1000) % 3600) / 60
                    val seconds = (milisLeft / 1000) % 60

                    val timeString = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
                    timerText.text = timeString

                }
            }.start()


        } else {
            // A negative day count hides the whole lockup view.
            lockup_rootView.visibility = View.GONE
        }
    }

    /**
     * Runs endLockupFunction off the main thread and reports through onResult whether the returned
     * status was exactly "success".
     */
    class endLockup(val address: String, var context: Context) :
        AsyncTask<Unit, Unit, Unit>() {

        val commonLibrary = CommonLibrary()

        /**
         * Invoked from whatever thread endLockupFunction's callback runs on, so callers must post
         * view changes to the UI thread.
         */
        var onResult: ((Boolean) -> Unit)? = null

        /**
         * Runs on a background thread; the result callback prints the status and passes the
         * outcome to onResult.
         */
        override fun doInBackground(vararg params: Unit?) {

            commonLibrary.endLockupFunction(address, context) { status, amount ->
                val isSuccess = status == "success"

                println(status)
                onResult?.invoke(isSuccess)
            }
        }
    }

    private fun noticonvertaccount() {
    }

    companion object {
        fun newInstance(): home {
            return home().apply {
                // Attaches an empty argument bundle to the new fragment.
                arguments = Bundle()
            }
        }
    }
    /**
     * Starts five independent balance queries. Each non-empty result is posted to the UI thread,
     * given the custom typeface and written to that coin's shared TextView in formatted form.
     */
    private fun refreshWalletBalance(
        refresh: RefreshLayout,
        dbh: DataBaseHandler,
        myTypeface: Typeface,
        userData: MutableList<UserData>
    ) {
        var refreshcoin = Refreshcoin(dbh, userData)
        refreshcoin.balanceLes { result3 ->
            if (result3 != "") {
                activity?.runOnUiThread(Runnable {
                    Lifex_bal.tvresult4?.setTypeface(myTypeface)
                    if (result3 != "") {
                        try {
                            // If formatting throws, the raw string is shown instead.
                            Lifex_bal.tvresult4?.text = commonLib.formatCoinDisplay(result3)
                        } catch (e: Exception) {
                            Lifex_bal.tvresult4?.text = result3

                        }
                    }
                })
            }

        }
        refreshcoin.balanceBtc(context!!) { result1, _ ->
            if (result1 != "") {
                activity?.runOnUiThread(Runnable {
                    Bitcoin_bal.tvresult1?.setTypeface(myTypeface)
                    if (result1 != "") {
                        try {
                            Bitcoin_bal.tvresult1?.text = commonLib.formatCoinDisplay(result1)
                        } catch (e: java.lang.Exception) {
                            // For Bitcoin a formatting failure shows "Checking", resets the
                            // unconfirmed value to "0" and hides it with its label.
                            Bitcoin_bal.tvresult1?.text = "Checking"
                            Bitcoin.tvresultUn?.text = "0"
                            Bitcoin.tvresultUn?.isVisible = false
                            Bitcoin.tvresultUnLabel?.isVisible = false

                        }
                    }
                })
            }

        }
        refreshcoin.balanceWwx { result5 ->
            if (result5 != "") {
                activity?.runOnUiThread(Runnable {
                    Wowooex_bal.tvresult5?.setTypeface(myTypeface)
                    if (result5 != "") {
                        try {
                            Wowooex_bal.tvresult5?.text = commonLib.formatCoinDisplay(result5)
                        } catch (e: java.lang.Exception) {
                            Wowooex_bal.tvresult5?.text = result5

                        }
                    }
                })
            }

        }
        refreshcoin.balanceWwb(context!!) { result4 ->
            if (result4 != "") {
                activity?.runOnUiThread(Runnable {
                    Wowbit_bal_home.tvresult4?.setTypeface(myTypeface)
                    if (result4 != "") {
                        try {
                            Wowbit_bal_home.tvresult4?.text =
                                commonLib.wwbFormatCoinDisplay(result4)
                        } catch (e: java.lang.Exception) {
                            Wowbit_bal_home.tvresult4?.text = result4

                        }
                    }
                })
            }

        }
        refreshcoin.balanceEth(context!!) { result2 ->
            if (result2 != "") {
                activity?.runOnUiThread(Runnable {
                    Ethereum_bal.tvresult2?.setTypeface(myTypeface)
                    if (result2 != "") {
                        try {
                            Ethereum_bal.tvresult2?.text = commonLib.formatCoinDisplay(result2)
                        } catch (e: java.lang.Exception) {
                            Ethereum_bal.tvresult2?.text = result2

                        }
                    }
                })
            }

        }
        // The refresh indicator is closed after 1500 ms without waiting for any of the balance
        // callbacks.
        refresh.finishRefresh(1500)
    }
    override fun onResume() {
        super.onResume()
        mShimmerViewContainer.startShimmerAnimation()
    }

    /**
     * The shimmer is stopped before the superclass pause, mirroring its start after resume.
     */
    override fun onPause() {
        mShimmerViewContainer.stopShimmerAnimation()
        super.onPause()
    }
    override fun onStop() {
        super.onStop()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        // Set on every stop, so views created after this point skip WwbEthNoti.
        editor.putBoolean("isDialogShown", true)
        editor.apply()
    }
    /**
     * Shows the important notice dialog unless the stored WWB2 balance is exactly "0" after
     * trimming. An empty user list leaves the balance empty, so the dialog still shows.
     */
    private fun WwbEthNoti(
        layout: Context,
    ) {
        var dbh = DataBaseHandler(layout)

        val userData: MutableList<UserData> = dbh.readUserData();
        var wwbbal = ""

        val dialog = Dialog(layout)
        dialog!!.setContentView(R.layout.wowbiteth_important)

        try {
            for (user in userData) {
                // Keeps the balance from the last user record.
                wwbbal = user.wwb2WalletBalance
            }

            if (wwbbal.trim() == "0") {
                dialog?.dismiss()
            }else{
                dialog?.show()
                val btnAgree: Button = dialog!!.findViewById(R.id.btnAgree)
                btnAgree.setOnClickListener {
                    dialog!!.cancel()
                }
            }
            commonLib.appendLog("${sdf.format(Date())} - Wowbit loaded successfully")
        } catch (e: Exception) {
            // Any exception is logged with this class's name and reported to the user through an
            // error dialog.
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this::class.java.simpleName} ${e.message}")
            commonLib.showErrorDialog(layout, "Error Occured", " Wowbit loaded  failed")
        }
    }
}
