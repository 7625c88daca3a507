/*
 * Runs the sell screen: the user picks a coin to sell and a coin to receive from two spinners that
 * share one adapter, types an amount and a price, and picks a fee level built from fee rows read
 * through DataBaseHandler. Whenever both coins and an amount are set, a TaskToGetCryptoValue run
 * fetches a conversion in the background and writes the converted value, max and min into the
 * form. The price watcher and the sell button then check the price against that max and min. Error
 * labels double as shared state: an empty label means no error, and the sell button goes on only
 * when all three are blank. Passing validation leads to swapFragment, which works out fee, service
 * charge and minimum balance from the stored wallet balances and either opens a confirmation
 * runnable or shows an insufficient-balance dialog. A pull-to-refresh header reloads balances, and
 * together with the scroll view it moves a header image.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.scwang.smartrefresh.layout.util.DensityUtil
import io.socket.client.Socket
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * Fragment whose form is built in onCreateView; most helpers below look their views up again by id
 * through view or requireView, so they must only run while the fragment's view exists, or the !!
 * and requireView calls throw.
 */
class sell : Fragment() {

    /**
     * Index of the right-hand entry in TextView.getCompoundDrawables(), which orders its drawables
     * left, top, right, bottom.
     */
    private val COMPOUND_DRAWABLE_RIGHT_INDEX = 2

    /**
     * Shared helper for log lines, error dialogs, start-up checks, service-charge lookup and coin
     * display formatting.
     */
    var commonLib = CommonLibrary()
    /**
     * Timestamp prefix for every log entry: year, month and day, an underscore, then hours,
     * minutes and seconds, in the device locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Taken from the application in onCreateView before sellerNoti uses it; reading it earlier
     * throws because it is lateinit.
     */
    private lateinit var socket : Socket

    /**
     * Pager of the two header pages; tab3 is bound to it as page dots.
     */
    private lateinit var viewPager3 : ViewPager
    private lateinit var tab3: TabLayout

    /**
     * mOffset is half the pull-to-refresh offset and mScrollY the scroll position capped at 170dp;
     * the parallax image is always moved to mOffset minus mScrollY, so both listeners must keep
     * these two fields current.
     */
    var mOffset = 0
    var mScrollY = 0

    /**
     * Both coin spinners use this list through one adapter, so a spinner position indexes it
     * directly; position 0, "Asset", means no coin chosen and the sell button rejects it.
     */
    val coinList = mutableListOf("Asset","Wowbit" ,"Bitcoin" )
    /**
     * Formats with up to ten fraction digits and drops trailing zeros.
     */
    val df = DecimalFormat("#.##########")

    /**
     * Passed together with coinList to sellSpinnerAdapter for the icons in the coin dropdowns.
     */
    val images = intArrayOf(R.drawable.les_wwb50px, R.drawable.wowoo_circle,R.drawable.bitcoin_redcircle,R.drawable.ethereum_redcircle,R.drawable.liberty_redcircle)

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n", "InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The three fee levels for the chosen coin: refreshEth and refreshLes hold the USEHI
        // amount and minutes, refreshBch and refreshBtc the USEMED pair, refreshUser and
        // refreshWwb the USELOW pair. The sell-coin listener fills them, and they keep their old
        // values for any level the new coin has no row for.
        var refreshEth = ""
        var refreshBch = ""
        var refreshUser = ""
        var refreshLes = ""
        var refreshBtc = ""
        var refreshWwb = ""

        // Assumes the host is an AppCompatActivity whose application is SocketIO; any other host
        // makes this cast throw.
        val app = (activity as AppCompatActivity).application as SocketIO
        // db supplies the user rows and the balance refresh; dataBaseHandler is a second handler
        // used only by the sell-coin listener for fee rows.
        val db = DataBaseHandler(this.activity!!)
        // userData is read once here; the sell button and swapFragment use this list, so balances
        // changed later in storage are not seen until the view is built again.
        val userData = db.readUserData()
        val dataBaseHandler = DataBaseHandler(this.activity!!)
        socket = app.getmSocket()

        // Start-up checks, seller notifications and the balance refresh all run before the layout
        // is inflated.
        commonLib.defaultCheckingSystem(app, userData, this.context!!, this.activity!!)
        commonLib.defaultCheckingfeeDD(app, userData, this.context!!, this.activity!!)
        commonLib.sellerNoti(db, userData, socket)
        refreshCurrentBalance(db, userData)

        // Start-up placeholders with empty values; the sell-coin listener replaces transFee, and
        // the sell button reads whatever list was built last to turn the fee spinner position into
        // its text.
        var transFee = mutableListOf("$refreshEth btc/kb", "$refreshBch btc/kb", "$refreshUser btc/kb")
        var transTime = mutableListOf("~${refreshLes}Minutes", "~${refreshBtc}Minutes", "~${refreshWwb}Minutes")

        //inflate fragment
        val view = inflater.inflate(R.layout.sell, container, false)

        // The dots follow the pager's pages; the pager's adapter is installed by setupFragment a
        // few steps below.
        viewPager3 = view.findViewById(R.id.contain2)
        tab3 = view.findViewById(R.id.tabDots)
        tab3.setupWithViewPager(viewPager3, true)

        //default show text receive
        val txtReceive = view.findViewById(R.id.txtValueReceive) as TextView
        txtReceive.visibility = View.VISIBLE

        //setup fragment
        val contain2 = view.findViewById<ViewPager>(R.id.contain2)
        setupFragment(contain2)

        //declaration id for component
        val outmax = view.findViewById(R.id.outMax) as TextView
        val outmin = view.findViewById(R.id.outMin) as TextView
        val txtValueReceive = view.findViewById(R.id.txtValueReceive) as TextView
        val sellCrypto = view.findViewById(R.id.spinnerCoinSell) as Spinner
        val sellReceive = view.findViewById(R.id.spinnerCoinReceive) as Spinner
        val transFees = view.findViewById(R.id.spinnerTransFees) as Spinner
        val txtValueSell = view.findViewById(R.id.txtValueSell) as EditText
        val txtSellingPrice = view.findViewById(R.id.txtSellingPrice) as EditText
        val txtSellingPriceX = view.findViewById(R.id.txtValueSell) as EditText
        val txtSellingPriceY = view.findViewById(R.id.txtSellingPrice) as EditText
        val sellSuccess = view.findViewById(R.id.btnSell) as Button
        val spinnerFee = view.findViewById(R.id.spinnerTransFees) as Spinner

        //disable receive value field so the user can't edit it
        txtValueReceive.isEnabled = false

        val lytIWant = view.findViewById(R.id.layoutIWant) as CardView
        val minMaxLayout = view.findViewById(R.id.layoutMinMax) as CardView
        val lytSellPrc = view.findViewById(R.id.layoutSellingPrice) as CardView
        val minMaxValueLayout = view.findViewById(R.id.minMaxValueLayout) as LinearLayout

        // When set, the next receive-coin selection skips the price fetch; the receive listener
        // puts it back to false after every selection.
        var autoSelect = false

        // Both flags are set only by the receive-coin listener, and the amount watcher fetches a
        // price only when both are true.
        var coinSell = false
        var coinRec = false

        // Gives the amount field a clear icon while it has text; tapping the icon empties the
        // field, blanks the sell error and also clears the price field.
        txtSellingPriceX.setupClearButtonWithAction(null, null)
        txtSellingPrice.onRightDrawableClicked {
            it.text.clear()
        }
        txtSellingPrice.makeClearableEditText(null, null)

        // Error labels; a blank label counts as no error in the sell button's check, so every path
        // that resolves a problem must blank its label.
        val sellError = view.findViewById(R.id.errorSell) as TextView
        val feeError = view.findViewById(R.id.errorfee) as TextView
        val receiveError = view.findViewById(R.id.errorReceive) as TextView
        val errorSpinnerSell = view.findViewById(R.id.errorSpinnerSell) as TextView
        val errSpinnerReceive = view.findViewById(R.id.errorSpinnerWant) as TextView

        // Tx Fee Listener
        spinnerFee.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Position 0 is the "--Choose fee--" prompt, so any real pick removes the fee
                // "Required" message.
                if (position != 0) {
                    feeError.text = ""
                }
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        // Sell Crypto Listener
        sellCrypto.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                errorSpinnerSell.text = ""
                errSpinnerReceive.text = ""
                sellError.text = ""
                feeError.text = ""

                // load the fee levels stored for the selected coin
                val coinName = when (position) {
                    1 -> "WWB"
                    2 -> "BTC"
                    3 -> "ETH"
                    4 -> "WWB"
                    else -> ""
                }
                // Each row's note chooses its level; if two rows share a note, the later one wins.
                for (fee in dataBaseHandler.readDataTXFeeByCoin(coinName)) {
                    when (fee.note) {
                        "USEHI" -> {
                            refreshEth = fee.amou
                            refreshLes = fee.min
                        }
                        "USEMED" -> {
                            refreshBch = fee.amou
                            refreshBtc = fee.min
                        }
                        "USELOW" -> {
                            refreshUser = fee.amou
                            refreshWwb = fee.min
                        }
                    }
                }
                // The prompt comes first, so fee positions 1, 2 and 3 are the high, medium and low
                // levels, the same order swapFragment expects. For example, a USEHI amount of
                // 0.0002 shows at position 1 as "0.0002 btc/kb".
                transFee = mutableListOf("--Choose fee--", "$refreshEth btc/kb", "$refreshBch btc/kb", "$refreshUser btc/kb")
                transTime = mutableListOf("~${refreshLes}Minutes", "~${refreshBtc}Minutes", "~${refreshWwb}Minutes")
                // A new adapter puts the fee spinner back on the prompt, so the user must pick a
                // fee again after changing the sell coin.
                transFees.adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, transFee)

                // The fetch needs a receive coin and a non-empty amount; coinList is indexed by
                // the spinner positions because both spinners share its adapter.
                if (position != 0 && sellReceive.selectedItemPosition != 0 && txtValueSell.text.toString() != "") {
                    // The task gets the form views and writes the converted value, max and min
                    // straight into them when it finishes.
                    TaskToGetCryptoValue(coinList[position], coinList[sellReceive.selectedItemPosition], txtValueSell,
                        outmax, outmin, txtValueReceive, sellSuccess, sellError, sellReceive, lytSellPrc,
                        txtSellingPriceY, context!!, minMaxValueLayout).execute()
                }
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }

        // Receive Crypto Listener
        sellReceive.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                errSpinnerReceive.text = ""
                errorSpinnerSell.text = ""
                receiveError.text = ""
                // Records whether each side has a real coin chosen, for the amount watcher's
                // check.
                coinRec = position != 0
                coinSell = sellCrypto.selectedItemPosition != 0
                // Clears the price because the max and min it was checked against belong to the
                // previous coin pair.
                txtSellingPriceY.text.clear()

                if (!coinRec) {
                    // Choosing "Asset" disables the price field instead of fetching.
                    hideReceiveLayout()
                } else if (coinSell && !autoSelect && txtValueSell.text.toString() != "") {
                    // Fetches only when a sell coin is chosen, autoSelect is off and the amount is
                    // non-empty.
                    TaskToGetCryptoValue(coinList[sellCrypto.selectedItemPosition], coinList[position], txtValueSell,
                        outmax, outmin, txtValueReceive, sellSuccess, sellError, sellReceive, lytSellPrc,
                        txtSellingPriceY, context!!, minMaxValueLayout).execute()
                }
                autoSelect = false
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        //showing image in dropdown
        val adapter2 = sellSpinnerAdapter(context!!, images, coinList)
        sellCrypto.adapter = adapter2
        sellReceive.adapter = adapter2

        //user input sell amount in text field
        txtValueSell.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // An emptied amount hides the price card and min/max row and clears the price;
            // otherwise a new conversion is fetched for every edit once both coins are chosen.
            override fun afterTextChanged(s: Editable?) {
                sellError.text = ""
                feeError.text = ""
                if (s.isNullOrEmpty()) {
                    lytSellPrc.visibility = View.GONE
                    minMaxValueLayout.visibility = View.INVISIBLE
                    txtSellingPriceY.text.clear()
                } else if (coinSell && coinRec) {
                    // Looks the amount field up again by id; it is the same view as txtValueSell.
                    TaskToGetCryptoValue(coinList[sellCrypto.selectedItemPosition],
                        coinList[sellReceive.selectedItemPosition], view.findViewById<EditText>(R.id.txtValueSell),
                        outmax, outmin, txtValueReceive, sellSuccess, sellError, sellReceive, lytSellPrc,
                        txtSellingPriceY, context!!, minMaxValueLayout).execute()
                }
            }
        })

        //user selling price
        txtSellingPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Checks each price edit against the current max and min; it stops without a message
            // when the price, max or min does not parse, such as an empty price before any
            // conversion. With max 0.5 and min 0.1, a price of 0.6 shows the "more than Max"
            // message.
            override fun afterTextChanged(s: Editable?) {
                receiveError.text = ""
                val price = s.toString().toDoubleOrNull() ?: return
                val maxValue = outmax.text.toString().toDoubleOrNull() ?: return
                val minValue = outmin.text.toString().toDoubleOrNull() ?: return
                if (price > maxValue) {
                    receiveError.text = "Price cannot be more than Max value"
                } else if (price < minValue) {
                    receiveError.text = "Price cannot be less than Min value"
                }
            }
        })

        //linear layout touched close the keyboard
        val llSell = view.findViewById(R.id.llsell) as LinearLayout
        // A touch on the background closes the keyboard; returning true consumes every touch on
        // this layout.
        llSell.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    closeKeyboard()
                }
                return true
            }
        })

        //click sell button to validate the input and goto swap fragment
        (view.findViewById(R.id.btnSell) as Button).setOnClickListener(object : View.OnClickListener {
            // Validates the form and, when everything passes, checks the stored balance of the
            // sell coin before handing over to swapFragment; otherwise it fills the matching error
            // labels and shows a snackbar.
            override fun onClick(v: View?) {
                try {
                    val sellCrypto = view.findViewById(R.id.spinnerCoinSell) as Spinner
                    val currency = view.findViewById(R.id.spinnerCoinReceive) as Spinner
                    val txtSellingAmount = view.findViewById(R.id.txtValueSell) as EditText
                    val txtSellPrice = view.findViewById(R.id.txtSellingPrice) as EditText
                    val sellC = coinList[sellCrypto.selectedItemPosition]
                    val currencyC = coinList[currency.selectedItemPosition]
                    // Reads the fee text from the last list the sell listener built, so "--Choose
                    // fee--" means no fee level chosen.
                    val selectedFee = transFee[spinnerFee.selectedItemPosition]

                    // Passes only with two different real coins, a chosen fee, an amount and a
                    // price both above zero, filled max and min labels, no error label set, and a
                    // price within min and max inclusive. Text that does not parse as a number
                    // throws here and the catch below only logs it, so the click shows nothing.
                    if ((sellC != currencyC && currencyC != "Asset" && sellC != "Asset" && selectedFee != "--Choose fee--" && txtSellingAmount.text.toString() != "" && txtSellPrice.text.toString() != "") && (txtSellingAmount.text.toString().toDouble() > 0.0000) && (txtSellPrice.text.toString().toDouble() > 0.00000) &&
                        (outmax.text != "" && outmin.text != "") && (sellError.text == "" && feeError.text == "" && receiveError.text == "") &&
                            (txtSellPrice.text.toString().toDouble()  <= outmax.text.toString().toDouble() && txtSellPrice.text.toString().toDouble() >= outmin.text.toString().toDouble())) {

                        val sellCoin = view.findViewById(R.id.spinnerCoinSell) as Spinner
                        var item = coinList[sellCoin.selectedItemPosition]

                        var insufficientBal:String? = null
                        var addressBalance: BigDecimal

                        addressBalance = BigDecimal.ZERO
                        insufficientBal = ""
                        var balanceLes=""
                        var balanceBtc=""
                        var balanceEth=""
                        var balanceWwb=""
                        // If several user rows exist, the balances of the last row win.
                        for (data in userData)
                        {
                            balanceBtc = data.btcWalletBalance
                            balanceLes = data.lesWalletBalance
                            balanceEth = data.ethWalletBalance
                            balanceWwb = data.wwbWalletBalance
                        }

                        // Picks the stored balance string of the coin being sold; a name not
                        // matched keeps the empty string.
                        when (item) {
                            "Liberty" -> {
                                insufficientBal = balanceLes.trim()
                            }
                            "Wowbit" -> {
                                insufficientBal = balanceWwb.trim()
                            }
                            "Bitcoin" -> {
                                insufficientBal = balanceBtc.trim()
                            }
                            "Ethereum" -> {
                                insufficientBal = balanceEth.trim()
                            }
                        }
                        // An empty balance is reported as needing a refresh; a non-numeric one
                        // makes BigDecimal throw into the catch below.
                        if (insufficientBal != "" )
                        {
                            addressBalance = BigDecimal(insufficientBal)
                            swapFragment(addressBalance, userData)
                        }
                        else
                        {
                            sellError.text = "Your balance is empty. Please refresh your balance again"
                        }
                    } else {
                        // Marks the max and min labels when a conversion has not filled them.
                        if (outmax.text == "")
                            outmax.error = ""
                        if (outmin.text == "")
                            outmin.error = ""
                        if (txtSellingAmount.text.toString() == ""){
                            sellError.text = "Required"
                        }else if(txtSellingAmount.text.toString().toDouble() <= 0.0000){
                            sellError.text = "Price cannot be 0"
                        }
                        if (txtSellPrice.text.toString() == ""){
                            if (lytSellPrc.visibility == View.VISIBLE) {
                                receiveError.text = "Required"
                            }
                        }else if(txtSellPrice.text.toString().toDouble() <= 0.00000){
                            receiveError.text = "Price cannot be 0"
                        }else if (txtSellPrice.text.toString().toDouble() > outmax.text.toString().toDouble()) {
                            receiveError.text = "Price cannot be more than Max value"
                        } else if (txtSellPrice.text.toString().toDouble() < outmin.text.toString().toDouble()) {
                            receiveError.text = "Price cannot be less than Min value"
                        }

                        // With "Asset" on either side, the message depends on whether the
                        // coin-choice card is showing.
                        if (currencyC == "Asset" || sellC == "Asset") {
                            if (lytIWant.visibility == View.VISIBLE){
                            showSnackbar("Please select asset")
                            } else {
                                showSnackbar("There are still error in the input value! \nPlease check")
                            }
                        }else{
                            if (currencyC == sellC) {
                                showSnackbar("Coin cannot be same")
                            }else if (receiveError.text == "" && selectedFee == "--Choose fee--") {
                                feeError.text = "Required"
                            } else if (sellError.text != null || receiveError.text != null) {
                                showSnackbar("There are still error in the input value! \nPlease check")
                            }
                        }
                    }
                    // Logged after either branch, so it is written even when validation failed.
                    commonLib.appendLog("${sdf.format(Date())} - Successfully btnSell setOnClickListener operation")
                } catch (e: Exception) {
                    commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this@sell.javaClass.simpleName} ${e.message}")
                }
            }
        })

        val nestedScrollView = view.findViewById(R.id.sellScroll) as NestedScrollView
        val parallax = view.findViewById(R.id.sellImage) as ImageView
        val refreshLayout = view.findViewById(R.id.refreshLayout) as SmartRefreshLayout

        //refresh smartreshlayout(pull to refresh)
        refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            // Moves the image by half the pull distance less the current scroll; a 120px pull with
            // 40px of scroll moves it 20px.
            override fun onHeaderPulling(header: RefreshHeader, percent: Float, offset: Int, bottomHeight: Int, extendHeight: Int) {
                mOffset = offset / 2
                parallax.translationY = (mOffset - mScrollY).toFloat()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Starts the balance refreshes and ends the refresh animation straight away,
                // without waiting for their callbacks.
                refreshCurrentBalance(db, userData)
                refreshLayout.finishRefresh()
            }
        })

        //set scroll changes on the nestedscrollview to show parallax view
        nestedScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            // 170dp converted to pixels; scrolling beyond it no longer moves the image.
            private val h = DensityUtil.dp2px(170f)
            private var lastScrollY = 0
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollYs: Int, oldScrollX: Int, oldScrollY: Int) {
                var scrollYY = scrollYs
                // Updates only while the last recorded scroll was under h, clamping to h. With h
                // at 510px, a scroll to 600 sets mScrollY to 510; after that lastScrollY takes the
                // raw scroll and updates resume once the scroll goes back under 510.
                if (lastScrollY < h) {
                    scrollYY = min(h, scrollYY)
                    mScrollY = if (scrollYY > h) h else scrollYY
                    parallax.translationY = (mOffset - mScrollY).toFloat()
                }
                lastScrollY = scrollYY
                // Every scroll change closes the keyboard, so closeKeyboard also writes a log
                // entry on each scroll.
                closeKeyboard()
            }
        })

        return view
    }

    /**
     * Disables the price field and blanks the price error; the card's visibility is not changed.
     * The local named outMax is the selling price field, not the max label.
     */
    fun hideReceiveLayout() {
        val mainMenuLayout = view!!.findViewById(R.id.layoutSellingPrice) as CardView
        val receiveLabel = view!!.findViewById(R.id.errorReceive) as TextView
        val outMax = view!!.findViewById(R.id.txtSellingPrice) as EditText

        outMax.isEnabled=false
        receiveLabel.text = ""
    }

    /**
     * Updates the form from a background caller: a non-empty item sets and shows the receive
     * value, a non-empty max also sets max and min and clears their errors, and sError replaces
     * the sell error or blanks it. Here txtPrice is the max label and txtValueSell is the min
     * label.
     */
    fun setTextItemValue(item: String, max: String, min: String, sError: String) {
        try {
            val txtPrice = requireView().findViewById<TextView>(R.id.outMax)
            val txtValueSell = requireView().findViewById<TextView>(R.id.outMin)
            val txtReceive = requireView().findViewById<TextView>(R.id.txtValueReceive)
            val txtErrMax = requireView().findViewById<TextView>(R.id.errorSell)

            // A zero-delay Timer runs on its own thread and hops to the UI thread; if the fragment
            // has no activity by then, the update is skipped.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread {
                        if (item != "") {
                            txtReceive.setText(item)
                            txtReceive.setVisibility(View.VISIBLE)

                            if (max != "") {
                                txtPrice.error=null
                                txtValueSell.error=null
                                txtPrice.setText(max)
                                txtValueSell.setText(min)
                            }
                        }

                        if (sError != "") {
                            txtErrMax.text = sError
                        } else {
                            txtErrMax.text=""
                        }
                    }
                }
            }, 0L)
            // Logged as soon as the update is scheduled, before it has run.
            commonLib.appendLog("${sdf.format(Date())} - Successfully setTextItemValue operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(context!!, "Error Occured", "Text item value operation failed")
        }
    }

    /**
     * Blanks the sell error at once on the calling thread, then shows a non-empty item as the
     * receive value on the UI thread.
     */
    fun setTextSell(item: String){
        try {
            val txtErrMax = requireView().findViewById<TextView>(R.id.errorSell)
            txtErrMax.text=""
            val txtReceive = requireView().findViewById<TextView>(R.id.txtValueReceive)

            Timer().schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread {
                        if (item != "") {
                            txtReceive.setText(item)
                            txtReceive.setVisibility(View.VISIBLE)
                        }
                    }
                }
            }, 0L)
            commonLib.appendLog("${sdf.format(Date())} - Successfully setTextSell operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(context!!, "Error Occured", "Text sell operation failed")
        }

    }

    //click the option menu to show pending sells
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // item1 swaps in sell_pending in place of R.id.content; adding to the back stack lets Back
        // return to this form.
        return if (id == R.id.item1) {
            val fm = activity!!.supportFragmentManager
            val fragmentTransaction = fm.beginTransaction()
            fragmentTransaction.replace(R.id.content, sell_pending())
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun swapFragment(balance: BigDecimal, userData: List<UserData>){
        try {
            var balanceEth = ""
            var balanceWwb = ""
            var balanceBtc = ""

            var arrayFee: List<TXFee>
            var firstFeeEst =""
            var secondFeeEst =""
            var thirdFeeEst =""
            var firstMinBal =""
            var secondMinBal =""
            var thirdMinBal =""
            val db = DataBaseHandler(activity!!)
            // bchFeeEst ends as the amount of the last "BCH" row, or 0.0 when there are none; a
            // non-numeric amount throws into the outer catch.
            arrayFee = db.readDataTXFeeByCoin("BCH")
            db.close()
            var bchFeeEst= 0.0
            for (fee in arrayFee){
                bchFeeEst = fee.amou.toDouble()
            }
            // The last user row supplies the ETH, WWB and BTC balances used below.
            for (data in userData) {
                balanceEth = data.ethWalletBalance
                balanceWwb = data.wwbWalletBalance
                balanceBtc = data.btcWalletBalance
            }

            val errorSell = requireView().findViewById<TextView>(R.id.errorSell)
            val errorFee = requireView().findViewById<TextView>(R.id.errorfee)
            val errorReceive = requireView().findViewById<TextView>(R.id.errorReceive)
            val swap = requireView().findViewById<Spinner>(R.id.spinnerCoinSell)
            // The keyboard is closed before any message appears.
            closeKeyboard()
            val txtValueSell = requireView().findViewById<EditText>(R.id.txtValueSell)
            if (txtValueSell.text.toString().trim().isEmpty()) {
                errorSell.text = "Required"
            } else {
                val txtSellingPrice = requireView().findViewById<EditText>(R.id.txtSellingPrice)
                if (txtSellingPrice.text.toString().trim().isEmpty()) {
                    errorReceive.text = "Required"
                } else {
                    // Compares exact decimals, e.g. a balance of 1.5 with an amount of 2 gives
                    // "Balance is not enough to sell"; a non-numeric amount throws into the outer
                    // catch.
                    if (balance < BigDecimal(txtValueSell.text.toString().trim())) {
                        errorSell.text = "Balance is not enough to sell"
                        showSnackbar("There are still error in the input value! \nPlease check")
                    } else {
                        val sellCrypto = requireView().findViewById<Spinner>(R.id.spinnerCoinSell)
                        val currency = requireView().findViewById<Spinner>(R.id.spinnerCoinReceive)
                        val txtSellingAmount = requireView().findViewById<EditText>(R.id.txtValueSell)
                        val txtSellPrice = requireView().findViewById<EditText>(R.id.txtSellingPrice)
                        val sellC = coinList[sellCrypto.selectedItemPosition]
                        val currencyC = coinList[currency.selectedItemPosition]
                        val transFee = requireView().findViewById<Spinner>(R.id.spinnerTransFees)
                        val sellCryptoSelection = requireView().findViewById<Spinner>(R.id.spinnerCoinSell)

                        val position = transFee.selectedItemPosition

                        var selectedFeeEst = ""
                        firstFeeEst = ""
                        secondFeeEst = ""
                        thirdFeeEst = ""
                        firstMinBal = ""
                        secondMinBal = ""
                        var selectedMinBal = ""
                        var coinName = ""

                        // Same position-to-code mapping as the sell listener, so the levels match
                        // the list the fee spinner shows.
                        coinName = when (sellCryptoSelection.selectedItemPosition) {
                            1 -> "WWB"
                            2 -> "BTC"
                            3 -> "ETH"
                            4 -> "WWB"
                            else -> {
                                ""
                            }
                        }

                        val db = DataBaseHandler(activity!!)
                        val arrayFee = db.readDataTXFeeByCoin(coinName)
                        // USEHI lands in the third pair, USEMED in the first and USELOW in the
                        // second; the fee-position switch below reads them back so that positions
                        // 1, 2 and 3 give high, medium and low.
                        if (arrayFee.size > 0) {
                            try {
                                for (fee in arrayFee) {
                                    when (fee.note) {
                                        "USEHI" -> {
                                            thirdFeeEst = fee.amou
                                            thirdMinBal = fee.min
                                        }
                                        "USEMED" -> {
                                            firstFeeEst = fee.amou
                                            firstMinBal = fee.min
                                        }
                                        "USELOW" -> {
                                            secondFeeEst = fee.amou
                                            secondMinBal = fee.min
                                        }
                                    }
                                }
                                commonLib.appendLog("${sdf.format(Date())} - Successfully setTextSell operation")
                            } catch (e: Exception) {
                                commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
                                commonLib.showErrorDialog(context!!, "Error Occured", "Text sell operation failed")
                            }
                        } else {
                            firstFeeEst = ""
                            secondFeeEst = ""
                            firstMinBal = ""
                            secondMinBal = ""
                            thirdMinBal = ""
                            thirdFeeEst = ""
                        }

                        // fee spinner: 1 = high, 2 = medium, 3 = low
                        when (position) {
                            // Position 0, the prompt, leaves no fee chosen, so selectedFeeEst
                            // stays empty.
                            1 -> {
                                requireView().findViewById<Button>(R.id.btnSell).isEnabled = true
                                selectedFeeEst = thirdFeeEst
                                selectedMinBal = thirdMinBal
                            }
                            2 -> {
                                requireView().findViewById<Button>(R.id.btnSell).isEnabled = true
                                selectedFeeEst = firstFeeEst
                                selectedMinBal = firstMinBal
                            }
                            3 -> {
                                requireView().findViewById<Button>(R.id.btnSell).isEnabled = true
                                selectedFeeEst = secondFeeEst
                                selectedMinBal = secondMinBal
                            }
                        }

                        var feeDisplay = ""
                        if (selectedFeeEst == "") {
                            selectedFeeEst = "0"
                        }
                        // Positions 1, 3 and 4 go through Double and back, so "20" shows as "20.0
                        // eth/gas" and "0.00000001" as "0.000000010 eth/gas"; position 2 keeps the
                        // stored text and appends " btc/B". Any other position leaves feeDisplay
                        // empty.
                        if (sellCryptoSelection.selectedItemPosition == 1) {
                            feeDisplay = BigDecimal(selectedFeeEst.toDouble().toString()).toPlainString() + " eth/gas"
                        } else if (sellCryptoSelection.selectedItemPosition == 2) {
                            feeDisplay = BigDecimal(selectedFeeEst).toPlainString() + " btc/B"
                        } else if (sellCryptoSelection.selectedItemPosition == 3) {
                            feeDisplay = BigDecimal(selectedFeeEst.toDouble().toString()).toPlainString() + " eth/gas"
                        } else if (sellCryptoSelection.selectedItemPosition == 4) {
                            feeDisplay = BigDecimal(selectedFeeEst.toDouble().toString()).toPlainString() + " eth/gas"
                        }

                        // Amount and price are turned into plain decimals, then formatted with up
                        // to 17 fraction digits and trailing zeros dropped, e.g. "1.50" becomes
                        // "1.5"; US symbols keep "." as the separator so BigDecimal can parse them
                        // later.
                        var priceS = BigDecimal(txtSellingAmount.text.toString()).toPlainString()
                        var priceR = BigDecimal(txtSellPrice.text.toString()).toPlainString()
                        val decimalFormat = DecimalFormat("0.#################", DecimalFormatSymbols(Locale.US))
                        priceS = decimalFormat.format(priceS.toDouble()).toString()
                        priceR = decimalFormat.format(priceR.toDouble()).toString()

                        val dbHandler = DataBaseHandler(activity!!)
                        var address = ""
                        var uid = ""
                        // uid comes from the last user row, and the address is that row's wallet
                        // for the receive coin; an unmatched coin name keeps the address empty.
                        for (data in userData) {
                            uid = data.uid
                            when (currencyC) {
                                "Liberty" -> address = data.lesWalletAddress
                                "Bitcoin" -> address = data.btcWalletAddress
                                "Ethereum" -> address = data.ethWalletAddress
                                "Wowbit" -> address = data.wwbWalletAddress
                            }
                        }

                        // For Wowbit the rate is multiplied by 37800, e.g. "20" gives "756000";
                        // for other coins the rate is kept as a plain decimal.
                        val estimateFee = getEstimateFee(selectedFeeEst, sellC)
                        val serviceCharge = calculateSrviceCharge(priceS.toDouble())
                        val serviceChargePlain = BigDecimal(serviceCharge.toString()).toPlainString()
                        // The total is the service charge plus the amount, e.g. 0.02 plus 2 gives
                        // 2.02.
                        val totalAmount = BigDecimal(serviceChargePlain).add(BigDecimal(priceS)).toPlainString()
                        val minBalance = calcMinimumBalEth(serviceCharge, priceS.toDouble(), selectedFeeEst.toDouble(), estimateFee.toDouble())

                        // The confirmation dialogs (Agree saves the order and asks for the PIN) read
                        // the order from shared holders: amount, price, fee, address, uid, the fee
                        // rate and its minutes.
                        val order = listOf(priceS, priceR, feeDisplay, address, uid, selectedFeeEst, selectedMinBal)
                            .map { Ref.ObjectRef<String>().apply { element = it } }
                        // Wowbit needs an ETH balance above the numeric part of feeDisplay, a
                        // total under the WWB balance and an ETH balance of at least
                        // minBalanceWwb. With a total of 2.02, a WWB balance of exactly 2.02
                        // already shows the dialog because the check is greater-or-equal.
                        if (sellC == "Wowbit") {
                            val minBalanceWwb = commonLib.wwbFormatCoinDisplay(minBalance.toString())
                            // feeDisplay is split on its space to get back the number before the
                            // unit.
                            if (balanceEth.toDouble() <= feeDisplay.split(" ")[0].toDouble()) {
                                errorFee.text = "Not enough ETH balance in your wallet for transaction fee"
                            } else if (BigDecimal(totalAmount) >= BigDecimal(balanceWwb)) {
                                showDialog("Your balance did not reach our minimum amount to make a transaction including service charge. \nYou must have atleast: " + BigDecimal(totalAmount).toPlainString() + " WWB")
                            } else if (BigDecimal(balanceEth) >= BigDecimal(minBalanceWwb)) {
                                activity!!.runOnUiThread(SwapConfirmPreciseRunnable(this, order[0], sellC, order[1], currencyC, order[2], serviceCharge, order[3], order[4],
                                    userData.toMutableList(), dbHandler, order[5], order[6]))
                            } else {
                                showDialog("Your balance did not reach our minimum amount to make a transaction including fee charge. \nYou must have atleast: " + BigDecimal(minBalanceWwb).toPlainString() + " ETH")
                            }
                        } else if (sellCryptoSelection.selectedItemPosition == 2) {
                            val minBalanceBtc = commonLib.btcFormatCoinDisplay(minBalance.toString())
                            if (balanceBtc.toDouble() <= priceS.toDouble() + feeDisplay.split(" ")[0].toDouble()) {
                                errorFee.text = "Not enough BTC balance in your wallet for transaction fee"
                            } else if (BigDecimal(balanceBtc) < BigDecimal(minBalanceBtc)) {
                                showDialog("Your balance did not reach our minimum amount to make a transaction including fee charge. \nYou must have atleast: " + BigDecimal(minBalanceBtc).toPlainString() + " BTC")
                            } else if (serviceCharge >= 0.00001) {
                                activity!!.runOnUiThread(SwapConfirmRunnable(this, order[0], sellC, order[1], currencyC, order[2], serviceCharge, order[3], order[4],
                                    userData.toMutableList(), dbHandler, order[5], order[6]))
                            } else {
                                // service charge below the minimum is not applied
                                activity!!.runOnUiThread(SwapFragmentRunnable(this, order[0], sellC, order[1], currencyC, order[2], order[3], order[4],
                                    userData, dbHandler, order[5], order[6]))
                            }
                        }
                    }
                }
            }
            // Written whenever no exception was thrown, including when a balance check stopped the
            // order.
            commonLib.appendLog("${sdf.format(Date())} - Successfully swapFragment operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(context!!, "Error Occured", "Swap fragment operation failed")
        }
    }

    /**
     * The Wowbit estimate is the rate times 37800; all other coins use the rate as is.
     */
    private fun getEstimateFee(fee: String, coin: String): String {
        return if (coin == "Wowbit") {
            BigDecimal(fee).multiply(BigDecimal.valueOf("37800".toLong())).toPlainString()
        } else {
            BigDecimal(fee).toPlainString()
        }
    }

    /**
     * Returns the price times the charge that serviceCharge hands to its callback; if that
     * callback has not run by the time serviceCharge returns, the result is 0.0.
     */
    private fun calculateSrviceCharge(price: Double): Double {
        var sc = 0.0
        commonLib.serviceCharge(context!!) { charge ->
            sc = price * charge.toDouble()
        }
        return sc
    }

    /**
     * Minimum balance by sell coin, read from the spinner: Bitcoin needs estimate plus amount,
     * plus the charge when it is at least 0.00001; Wowbit needs three times the estimate with a
     * charge, or twice it without. For example, Bitcoin with an estimate of 0.00002, an amount of
     * 0.01 and a charge of 0.0002 needs 0.01022. Any other coin gives 0.0. The fee argument is not
     * read.
     */
    private fun calcMinimumBalEth(sc: Double, price: Double, fee: Double, estimatefee: Double): Double {
        var balance = 0.0
        val sellCrypto = view!!.findViewById(R.id.spinnerCoinSell) as Spinner
        val item = coinList[sellCrypto.selectedItemPosition]

        if (sc >= 0.00001 && item == "Bitcoin") {
            balance = estimatefee + price + sc
        } else if (sc < 0.00001 && item == "Bitcoin") {
            balance = estimatefee + price
        } else if (sc >= 0.00001 && item == "Wowbit") {
            balance = estimatefee*3
        } else if (sc < 0.00001 && item == "Wowbit") {
            balance = estimatefee*2
        }
        return balance
    }

    /**
     * Closes the keyboard first so the long snackbar is not hidden, and anchors it to the
     * R.id.sell view with a dark background.
     */
    fun showSnackbar(message: String) {
        closeKeyboard()
        val snackbar = Snackbar.make(view!!.findViewById(R.id.sell), message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black_80_opacity))
        snackbar.show()
    }

    /**
     * Posted to the UI thread so callers on other threads can use it; the title is shown in bold
     * and "Ok" only dismisses.
     */
    private fun showDialog(msg: String) {
        activity!!.runOnUiThread {
            val mBuilder = AlertDialog.Builder(requireActivity())
                    .setTitle(
                        Html.fromHtml("<b> Insufficient balance </b>")
                    )
                    .setMessage(msg)
                    .setNegativeButton("Ok", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.dismiss()
                        }
                    })
                    .show()
        }
    }

    /**
     * Throws into its own catch when the view or context is gone, so it is harmless to call while
     * the view is being torn down; each call writes a log entry.
     */
    private fun closeKeyboard() {
        try {
            val view: View = this.view!!
            val imm: InputMethodManager? = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.hideSoftInputFromWindow(view.windowToken, 0)
            commonLib.appendLog("${sdf.format(Date())} - Successfully closeKeyboard operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    /**
     * Uses childFragmentManager so the two pages belong to this fragment rather than to the
     * activity.
     */
    private fun setupFragment(contain2: ViewPager) {
        try {
            val obctheorSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
            contain2.adapter = obctheorSectionsPagerAdapter
            commonLib.appendLog("${sdf.format(Date())} - Successfully setupFragment operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(context!!, "Error Occured", "Setup fragment operation failed")
        }
    }

    /**
     * Two pages, Wowbit and Bitcoin. getCount must stay equal to the number of cases in getItem,
     * or getItem throws for a page.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            var fragment: Fragment? = null
            when(position){
                0-> fragment = Wowbit()
                1-> fragment = Bitcoin()
            }

            return fragment!!
        }
        override fun getCount(): Int {
            return 2
        }
    }

    private fun addRightCancelDrawable(editText: EditText) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic size first; the other three sides are cleared.
        val img =
            ContextCompat.getDrawable(context!!, R.drawable.close)
        img?.setBounds(0, 0, img.intrinsicWidth, img.intrinsicHeight)
        editText.setCompoundDrawables(null, null, img, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun EditText.setupClearButtonWithAction(onIsNotEmpty: (() -> Unit)?, onCanceled: (() -> Unit)?) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val clearIcon = if (s.isNullOrEmpty()) 0 else R.drawable.close
                this@setupClearButtonWithAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIcon, 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // tapping the right drawable clears the field and its error
        this.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP
                && event.rawX >= this.right - this.compoundPaddingRight) {
                this.setText("")
                val txtValueSell = view!!.findViewById(R.id.txtValueSell) as EditText
                val txtSellingPrice = view!!.findViewById(R.id.txtSellingPrice) as EditText

                // Clearing the amount also clears the price and the sell error, since the price
                // depended on the amount's conversion; clearing the price only blanks the receive
                // error.
                if (this == txtValueSell) {
                    (view!!.findViewById(R.id.errorSell) as TextView).text = ""
                    txtSellingPrice.text.clear()
                } else if (this == txtSellingPrice) {
                    (view!!.findViewById(R.id.errorReceive) as TextView).text = ""
                }
                // Consuming the event keeps the tap from also moving the cursor; any other touch
                // returns false and is handled as usual.
                return@setOnTouchListener true
            }
            false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshCurrentBalance(dbh: DataBaseHandler, userData: List<UserData>) {
        val refreshcoin = Refreshcoin(dbh, userData)
        refreshcoin.balanceLes {
        }

        refreshcoin.balanceBtc(context!!) { _, _ ->
        }

        refreshcoin.balanceEth(context!!) {
        }

        refreshcoin.balanceWwb(context!!) {
        }
    }

    /**
     * Fetches a conversion for the sell coin and amount off the UI thread and writes value, max
     * and min into the passed views, applying per-coin floors. execute() uses AsyncTask's default
     * serial executor, so fast edits queue runs one after another and the last to finish sets the
     * labels. Being a nested class, it reaches the form only through these constructor arguments.
     */
    class TaskToGetCryptoValue(
        sellCryptoS: String,
        buyingCryptoS: String,
        sellingQuantity: TextView,
        outMax: TextView,
        outMin: TextView,
        cappedValue: TextView,
        btn_Sell: Button,
        sellError: TextView,
        sReceive: Spinner,
        lytSellPrc: CardView,
        buyingPriceValue: EditText,
        context: Context,
        layoutMinMaxValue: LinearLayout
    ) : AsyncTask<Void, Void, String>() {
        var sellCrypto: String = sellCryptoS
        var buyingCrypto: String = buyingCryptoS

        @SuppressLint("StaticFieldLeak")
        var sellingQuantity: TextView = sellingQuantity

        @SuppressLint("StaticFieldLeak")
        var outMax: TextView = outMax

        @SuppressLint("StaticFieldLeak")
        var outMin: TextView = outMin

        @SuppressLint("StaticFieldLeak")
        var cappedValue: TextView = cappedValue

        var commonLib = CommonLibrary()

        /**
         * item, max and min are filled by the fetch callback and read in onPostExecute; an empty
         * value means no usable result and leaves the form untouched.
         */
        var item: String = ""
        var max: String = ""
        var min: String = ""
        var tempMax = 0.0
        var tempMin = 0.0

        @SuppressLint("StaticFieldLeak")
        var button: Button = btn_Sell
        var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

        @SuppressLint("StaticFieldLeak")
        var sellError: TextView = sellError

        @SuppressLint("StaticFieldLeak")
        var sReceive: Spinner = sReceive

        var buyingPriceValue: EditText = buyingPriceValue

        var lytSellPrc: CardView = lytSellPrc

        @SuppressLint("StaticFieldLeak")
        var context: Context = context

        /**
         * Set when the background work throws; onPostExecute then shows it in an error dialog.
         */
        private var errMessage = ""

        var conversionLayout: LinearLayout = layoutMinMaxValue

        /**
         * Hides the min/max row and the price card and disables the price field until a result
         * arrives.
         */
        protected override fun onPreExecute() {
            this.conversionLayout.visibility = View.INVISIBLE
            buyingPriceValue.isEnabled=false
            lytSellPrc.visibility=View.GONE
        }

        /**
         * Runs on the UI thread in answer to publishProgress, after the fetch call returns.
         */
        protected override fun onProgressUpdate(vararg values: Void) {
            cappedValue.text = "Converting...."
        }

        protected override fun doInBackground(vararg params: Void): String? {
            // responseValue is set only inside the callback, and only when all three returned
            // values are non-empty. Bitcoin as the receive coin uses the BTC display format; every
            // other coin uses the WWB format.
            var responseValue = ""
            Log.d("In doInBackground", "background...............")
            try {
                Log.d("In doInBackground try", "background running")
                val sellCryptoS = this.sellCrypto
                val buyingCryptoS = this.buyingCrypto
                val sellingQuantity = this.sellingQuantity.text.toString()
                // Liberty prices are requested as Ethereum
                val sellCrypto = if (this.sellCrypto == "Liberty") "Ethereum" else sellCryptoS
                this.buyingCrypto == "Liberty"
                commonLib.fetchCoinPriceAPI(sellCrypto, sellingQuantity) { average, mMax, mMin ->
                    if (average != "" && mMax != "" && mMin != "") {
                        if (buyingCrypto == "Bitcoin") {
                            item = commonLib.btcFormatCoinDisplay(average)
                            max = commonLib.btcFormatCoinDisplay(mMax)
                            min = commonLib.btcFormatCoinDisplay(mMin)
                            responseValue = "$item,$max,$min"

                        } else {
                            item = commonLib.wwbFormatCoinDisplay(average)
                            max = commonLib.wwbFormatCoinDisplay(mMax)
                            min = commonLib.wwbFormatCoinDisplay(mMin)
                            responseValue = "$item,$max,$min"
                        }
                    }
                }
                // Shows "Converting...." and then waits one second, so the final labels appear at
                // least a second after it.
                publishProgress()
                Thread.sleep(1000);
                commonLib.appendLog("${sdf.format(Date())} - Successfully TaskToGetCryptoValue background operation")
            } catch (e: Exception) {
                commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
                errMessage = "TaskToGetCryptoValue background operation failed"
            }

            // The returned text is not used by onPostExecute, which reads item, max and min from
            // the fields instead.
            return responseValue
        }

        @SuppressLint("SetTextI18n")
        override fun onPostExecute(result: String) {
            // Failure and network problems are reported first, and the result is still applied
            // below if one was set.
            if (errMessage != "") {
                commonLib.showErrorDialog(context, "Oops, something went wrong", errMessage)
            }

            try {
                if (!isNetworkAvailable()) {
                    showConnectionDialog()
                }
                commonLib.appendLog("${sdf.format(Date())} - Successfully isNetworkAvailable operation")
            } catch (e: Exception) {
                commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
                commonLib.showErrorDialog(context, "Oops, something went wrong", "Network available operation failed")
            }


            try {
                Log.d("Post Execute", "Post Execute ........ ${item}")
                // Results are applied only when all three are present, which also shows the
                // min/max row and the price card and enables the price field.
                if (item != "" && max != "" && min != "") {
                    this.conversionLayout.visibility = View.VISIBLE
                    lytSellPrc.visibility = View.VISIBLE
                    buyingPriceValue.isEnabled=true

                    Log.d("Post Execute", "item :$item" + "max :$max" + "min :$min")
                    outMax.error = null
                    outMin.error = null
                    cappedValue.text = item
                    outMax.text = max
                    outMin.text = min
                    // The first three names here match coinList, so the receive spinner position
                    // picks the same coin on both lists.
                    val receiveCoin = mutableListOf("Asset", "Wowbit", "Bitcoin", "Ethereum", "Liberty")[sReceive.selectedItemPosition]
                    if (receiveCoin == "Liberty") {
                        // Liberty and Ethereum treat a max under 0.00000001 as too small and
                        // otherwise show all three values to eight decimals, e.g. 0.123456789
                        // becomes 0.12345679.
                        if (max.toDouble() < 0.00000001) {
                            sellError.text = "Price too small"
                        } else {
                            sellError.text = ""
                            cappedValue.text = String.format ("%.8f", item.toDouble())
                            outMax.text = String.format ("%.8f", max.toDouble())
                            outMin.text = String.format ("%.8f", min.toDouble())
                            buyingPriceValue.isEnabled=true
                        }
                    } else if (receiveCoin == "Bitcoin") {
                        // For Bitcoin and Wowbit a max under the floor zeroes all three fields. An
                        // average under the floor lifts both the average and the min up to the
                        // floor, and a min alone under the floor lifts only the min. For example,
                        // a Bitcoin min of 0.000004 is shown as 0.000010.
                        if (max.toDouble() < 0.00001) {
                            sellError.text = "Price too small"
                            outMin.text = 0.toString()
                            outMax.text = 0.toString()
                            cappedValue.text = 0.toString()
                        } else if (item.toDouble() < 0.00001) {
                            outMin.text = BigDecimal(0.00001.toString()).toPlainString()
                            cappedValue.text = BigDecimal(0.00001.toString()).toPlainString()

                        } else if (min.toDouble() < 0.00001) {
                            outMin.text = BigDecimal(0.00001.toString()).toPlainString()
                        } else {
                            sellError.text = ""
                        }
                    } else if (receiveCoin == "Ethereum") {
                        if (max.toDouble() < 0.00000001) {
                            sellError.text = "Price too small"
                        } else {
                            cappedValue.text = String.format ("%.8f", item.toDouble())
                            outMax.text = String.format ("%.8f", max.toDouble())
                            outMin.text = String.format ("%.8f", min.toDouble())
                            sellError.text = ""
                        }
                    } else if (receiveCoin == "Wowbit") {
                        if (max.toDouble() < 0.000001) {
                            outMin.text = 0.toString()
                            outMax.text = 0.toString()
                            cappedValue.text = 0.toString()
                            sellError.text = "Price too small"
                        } else if (item.toDouble() < 0.000001) {
                            // 0.000001 turns into "1.0E-6" as a Double string, and BigDecimal's
                            // plain form shows it as 0.0000010.
                            outMin.text = BigDecimal(0.000001.toString()).toPlainString()
                            cappedValue.text = BigDecimal(0.000001.toString()).toPlainString()

                        } else if (min.toDouble() < 0.000001) {
                            outMin.text = BigDecimal(0.000001.toString()).toPlainString()
                        } else {
                            sellError.text = ""
                        }
                    }
                }
                commonLib.appendLog("${sdf.format(Date())} - Successfully TaskToGetCryptoValue onPostExecute operation")
            } catch (e: Exception) {
                commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
                commonLib.showErrorDialog(context, "Oops, something went wrong", "Task get crypto value operation failed")
            }
        }

        private fun isNetworkAvailable(): Boolean {
            // Returns false when there is no active network or it is not connected.
            val connectivityManager = this.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        private fun showConnectionDialog() {
            // Both buttons start splash_screen, and the dialog cannot be dismissed any other way.
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder.setTitle("No internet connection!")
            builder.setCancelable(false)
            builder.setMessage("Wowoo Portal application requires internet connection to proceed. Please turn on your internet connection")
            builder.setPositiveButton("Retry", DialogInterface.OnClickListener { dialog, which ->
                val i = Intent(context, splash_screen::class.java)
                context.startActivities(arrayOf(i))
            })

            builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which ->
                val i = Intent(context, splash_screen::class.java)
                context.startActivities(arrayOf(i))
            })

            val dialog = builder.create()
            dialog.show()
        }
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle; onCreateView reads nothing from it.
         */
        fun newInstance(): sell {
            val args = Bundle()
            val fragment = sell()
            fragment.arguments = args
            return fragment
        }
    }
}
