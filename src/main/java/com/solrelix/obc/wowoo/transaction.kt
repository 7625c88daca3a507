/*
 * Shows the user's transaction history, filtered by coin, and keeps the local transaction table in
 * step with remote history lookups. onCreateView creates the Refreshcoin and socket and installs a
 * pull-to-refresh listener. onViewCreated then makes the first getAllTransaction call with session
 * 1; each swipe calls it with session 0. getAllTransaction starts a RefreshTask that fetches BTC,
 * ETH and three token histories in the background, inserts rows whose txid is not yet stored and
 * checks pending rows, while the fragment fills its list from the rows already in the database. A
 * coin spinner reloads the list from that coin's stored rows and shows a balance string that
 * Refreshcoin delivered earlier.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomnavigation.BottomNavigationView

import io.socket.client.Socket

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray

/**
 * The fragment expects its host activity to be both an AppCompatActivity and a WOWOO, and its
 * application to be SocketIO. onCreateView casts to all three, and a failed cast throws
 * ClassCastException.
 */
class transaction : Fragment() {
    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle; nothing in this class reads those
         * arguments.
         */
        fun newInstance(): transaction {
            val fragment = transaction()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Gives each appendLog line a local-time prefix of date digits, an underscore and time digits.
     * The same pattern is used inside RefreshTask through its own sdf field.
     */
    private var sdfLog = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Shared helper for logging, error dialogs, number formatting and duplicate checks. The same
     * instance is passed to every RefreshTask, so background logging goes through it too.
     */
    var commonLib: CommonLibrary = CommonLibrary()


    /**
     * Runs before onViewCreated, so the fields it sets are ready for the first getAllTransaction
     * call. It hides the action bar, shows the bottom navigation through WOWOO and runs the
     * downtime check before inflating the layout. The !! on activity and context throw if the
     * fragment is not attached.
     */
    @SuppressLint("ResourceAsColor")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Spinner icons, in the same order as stringData in getAllTransaction: index 0 pairs with
        // Wowbit, 1 with Bitcoin, 2 with Ethereum, 3 with Lifex and 4 with Wowoo Exchange. Adding
        // a coin means extending both lists in step, both here and in onViewCreated.
        val imageCoin = intArrayOf(
            R.drawable.wowoo_circle,
            R.drawable.bitcoin_redcircle,
            R.drawable.ethereum_redcircle,
            R.drawable.lfx_red,
            R.drawable.wwxred
        )
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).showbnv()
        (activity as AppCompatActivity).supportActionBar?.setTitle("Transaction")
        (activity as WOWOO).checkDowntime()
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.transaction, container, false)
        val appContext = (activity as AppCompatActivity).application as SocketIO
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipelayout)
        // The swipe listener captures this handler and this userData list and reuses them for
        // every pull-to-refresh. The user rows are therefore the ones read here, not re-read on
        // each swipe.
        var dbh = DataBaseHandler(activity!!)
        var userData = dbh.readUserData()
        // refreshcoin and socket are lateinit, so they must be set here before getAllTransaction
        // or sellerNoti use them. Refreshcoin gets its own handler: its balance callbacks close
        // the database that the swipe listener's list reads.
        refreshcoin = Refreshcoin(DataBaseHandler(activity!!), userData)
        socket = appContext.getmSocket()

        // Both default checks run on every view creation, before any transaction loading starts,
        // and receive the same socket application, user rows, context and activity.
        commonLib.defaultCheckingSystem(appContext, userData, context!!, activity!!)
        commonLib.defaultCheckingfeeDD(appContext, userData, context!!, activity!!)

        commonLib.sellerNoti(dbh,userData,socket)


        // A swipe passes session 0, so RefreshTask leaves the loading overlay and bottom
        // navigation untouched. The swipe indicator itself is cleared at the end of
        // getAllTransaction.
        swipeRefreshLayout.setOnRefreshListener {
            getAllTransaction(
                dbh,
                userData,
                view,
                imageCoin,
                swipeRefreshLayout,
                0
            )
        }

        return view
    }

    /**
     * Does the first load with session 1, which makes RefreshTask show the full-screen loading
     * layout and hide the navigation until it finishes. It opens its own DataBaseHandler rather
     * than reusing the one the swipe listener holds. The !! on dbh and userData throw if the
     * fragment has no activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipelayout)
        val imageCoin = intArrayOf(
            R.drawable.wowoo_circle,
            R.drawable.bitcoin_redcircle,
            R.drawable.ethereum_redcircle,
            R.drawable.lfx_red,
            R.drawable.wwxred
        )
        //Load Data Base
        var dbh = activity?.let { DataBaseHandler(it) }
        var userData = dbh?.readUserData()

        getAllTransaction(dbh!!, userData!!, view, imageCoin, swipeRefreshLayout, 1)
    }

    /**
     * Called with session 1 on first display and session 0 on each swipe. It starts the background
     * refresh, rebuilds the spinner and its listener, requests five balance strings from
     * Refreshcoin, then fills the list with every stored transaction and stops the swipe
     * indicator. The list reflects the database at call time; rows the refresh adds appear on a
     * later call or a later spinner selection.
     */
    private fun getAllTransaction(
        dbh: DataBaseHandler,
        userData: List<UserData>,
        view: View,
        imageCoin: IntArray,
        swipeRefreshLayout: SwipeRefreshLayout,
        session: Int
    ) {
        // The refresh runs asynchronously. The list built below from the database shows whatever
        // rows are stored now, not the rows this refresh will add. It works on its own handler,
        // since its updateTX closes the database that this list reads.
        RefreshTask(context!!, DataBaseHandler(context!!), userData, view, activity!!, session, commonLib).execute()

        // All five names look up the same coin_balance view. Whichever coin is chosen therefore
        // writes its balance and unit suffix into that one TextView.
        var coinBalLFX = view.findViewById<TextView>(R.id.coin_balance)
        var coinBalBTC = view.findViewById<TextView>(R.id.coin_balance)
        var coinBalETH = view.findViewById<TextView>(R.id.coin_balance)
        var coinBalWWB = view.findViewById<TextView>(R.id.coin_balance)
        var coinBalWWX = view.findViewById<TextView>(R.id.coin_balance)
        // The spinner position indexes this list, and onItemSelected matches these exact strings
        // in its when. Renaming an entry here needs the same change in the matching branch.
        val stringData =mutableListOf("Wowbit", "Bitcoin", "Ethereum", "Lifex", "Wowoo Exchange")
        val spinner4: Spinner = view.findViewById(R.id.spinnerCoinTran)
        var mySpinnerAdapters4 = transSpinnerAdapter(context!!, imageCoin, stringData)
        spinner4.adapter = mySpinnerAdapters4
        // Shown when the chosen coin has no rows, and set to INVISIBLE otherwise, which keeps its
        // layout space. Every use goes through ?., so a missing view is skipped instead of
        // throwing.
        var lytNoData = view.findViewById<View>(R.id.lyt_no_data)
        // These receive the results of the Refreshcoin callbacks below, and the spinner listener
        // reads them when an item is chosen. Until a callback has stored its value, each one stays
        // at its initial empty value.
        var txtAddressLFX = ""
        var txtAddressBTC = ""
        var txtAddressETH = ""
        var txtAddressWWB = ""
        var txtAddressWWX = ""
        // Each call only registers a callback that stores its result in the matching var. Whether
        // a value is present before the first spinner selection depends on when Refreshcoin
        // invokes the callback. The btcValue argument of the BTC callback is not used.
        refreshcoin.balanceLes { result ->
            txtAddressLFX = result
        }
        refreshcoin.balanceBtc(context!!) { result, btcValue ->
            txtAddressBTC = result
        }
        refreshcoin.balanceEth(context!!) { result ->
            txtAddressETH = result
        }
        refreshcoin.balanceWwb(context!!) { result ->
            txtAddressWWB = result
        }
        refreshcoin.balanceWwx() { result ->
            txtAddressWWX = result
        }
        // This try covers only installing the listener. The body of onItemSelected runs later, on
        // a selection event, so exceptions thrown there are not caught here; only its own inner
        // catches around the balance text apply.
        try {
            spinner4.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Android spinners usually report their initial selection as well as user choices,
                // so each new spinner normally loads the Wowbit rows once without user action.
                // Each branch builds the list from the chosen coin's stored rows, writes the
                // balance label, and toggles the empty-state view.
                @SuppressLint("SetTextI18n")
                override fun onItemSelected(adapterView: AdapterView<*>, view2: View?, position: Int, id: Long) {
                    val coinType4 = stringData[spinner4.selectedItemPosition]
                    // Built fresh on each selection, so rows from a previously chosen coin are not
                    // carried over.
                    val txList = ArrayList<TXListDataTx>()
                    //Load Data Base
                    var dbh = DataBaseHandler(SocketIO.context6!!)
                    for (ud in userData){
                        when (coinType4) {
                            "Lifex" -> {
                                // Reads only rows stored with coin type LFX. Each branch below
                                // repeats this pattern with its own code: BTC, ETH, WWB or WWX.
                                var txCoinList = dbh.readTXDataCoin("LFX")
                                try {
                                    // The formatted balance goes through BigDecimal and
                                    // toPlainString, which prints without an exponent: a string
                                    // such as 1E-7 appears as 0.0000001. Text that BigDecimal
                                    // cannot parse throws, and the catch shows Checking...
                                    // instead.
                                    coinBalLFX.text =
                                        "${BigDecimal(commonLib.formatCoinDisplay(txtAddressLFX)).toPlainString()} LFX"
                                } catch (e: Exception) {
                                    coinBalLFX.text = "Checking... LFX"
                                }
                                for(coin in txCoinList) {
                                    txList.add(coin)
                                }
                                // insertTX only copies the rows into a new ArrayList; it writes
                                // nothing to the database.
                                var recylerList = insertTX(txList)
                                // Replaces the whole adapter on the UI thread through a zero-delay
                                // timer; see setTextItemValue.
                                setTextItemValue(recylerList)
                                if(txList.isEmpty()){
                                    lytNoData?.setVisibility(View.VISIBLE)
                                }else{
                                    lytNoData?.setVisibility(View.INVISIBLE)
                                }
                            }
                            "Bitcoin" -> {
                                var txCoinList = dbh.readTXDataCoin("BTC")
                                try {
                                    coinBalBTC.text = "${BigDecimal(commonLib.formatCoinDisplay(txtAddressBTC)).toPlainString()} BTC"
                                } catch (e: Exception) {
                                    coinBalBTC.text = "Checking... BTC"
                                }

                                for (coin in txCoinList) {
                                    txList.add(coin)
                                }
                                var recylerList = insertTX(txList)
                                setTextItemValue(recylerList)
                                if(txList.isEmpty()){
                                    lytNoData?.setVisibility(View.VISIBLE)
                                }else{
                                    lytNoData?.setVisibility(View.INVISIBLE)
                                }
                            }
                            "Ethereum" -> {
                                var txCoinList = dbh.readTXDataCoin("ETH")
                                try{
                                    coinBalETH.text = "${BigDecimal(commonLib.formatCoinDisplay(txtAddressETH)).toPlainString()} ETH"
                                }catch (e: Exception){
                                    coinBalETH.text ="Checking... ETH"
                                }

                                for(coin in txCoinList) {
                                    txList.add(coin)
                                }
                                var recylerList = insertTX(txList)
                                setTextItemValue(recylerList)
                                if(txList.isEmpty()){
                                    lytNoData?.setVisibility(View.VISIBLE)
                                }else{
                                    lytNoData?.setVisibility(View.INVISIBLE)
                                }

                            }
                            "Wowbit" -> {
                                var txCoinList = dbh.readTXDataCoin("WWB")
                                // Only the Wowbit label is set through a Handler, 300 ms later on
                                // the main looper, so it reads txtAddressWWB as it stands then
                                // rather than at selection time. The list below is still filled
                                // immediately. This is also the only branch that formats with
                                // wwbFormatCoinDisplay.
                                Handler().postDelayed({
                                    try {
                                        coinBalWWB.text = "${BigDecimal(commonLib.wwbFormatCoinDisplay(txtAddressWWB)).toPlainString()} WWB"
                                    } catch (e: Exception) {
                                        coinBalWWB.text = "Checking... WWB"
                                    }

                                }, 300)

                                for(coin in txCoinList) {
                                    txList.add(coin)
                                }
                                var recylerList = insertTX(txList)
                                setTextItemValue(recylerList)
                                if(txList.isEmpty()){
                                    lytNoData?.setVisibility(View.VISIBLE)
                                }else{
                                    lytNoData?.setVisibility(View.INVISIBLE)
                                }

                            }
                            "Wowoo Exchange" -> {
                                // Wowoo Exchange maps to the WWX coin type, the same code
                                // RefreshTask writes for this token.
                                var txCoinList = dbh.readTXDataCoin("WWX")
                                try {
                                    coinBalWWX.text =
                                        "${BigDecimal(commonLib.formatCoinDisplay(txtAddressWWX)).toPlainString()} WWX"
                                } catch (e: Exception) {
                                    coinBalWWX.text = "Checking... WWX"
                                }
                                for (coin in txCoinList) {
                                    txList.add(coin)
                                }
                                var recylerList = insertTX(txList)
                                setTextItemValue(recylerList)
                                if(txList.isEmpty()){
                                    lytNoData?.setVisibility(View.VISIBLE)
                                }else{
                                    lytNoData?.setVisibility(View.INVISIBLE)
                                }
                            }
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
            commonLib.appendLog(sdfLog.format(Date()).toString() + " - " +"Successfully transaction onViewCreated operation")
        } catch (e: Exception) {
            // Exception().stackTrace[0].lineNumber reports the line where this new Exception is
            // created inside the catch, not the line where e was thrown.
            commonLib.appendLog(sdfLog.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
            commonLib.showErrorDialog(
                context!!,
                "Error Occured",
                "Transaction view created operation failed"
            )

        }
        // Runs synchronously right after execute has only queued RefreshTask, so rows the task
        // inserts are not in this list. The list covers all coins regardless of the spinner; a
        // spinner selection later replaces it with one coin's rows.
        var txListAll = dbh.readTXData()
        var recylerList = insertTX(txListAll)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = mLayoutManager
        val nmAdapter = TransactionAdapter(recylerList)
        mRecyclerView.adapter = nmAdapter
        // Stops the pull-to-refresh indicator now, before RefreshTask completes. The session-1
        // overlay is cleared by the task's onPostExecute instead.
        swipeRefreshLayout.isRefreshing = false

    }

    /**
     * Syncs remote transaction history into the local table. AsyncTask runs onPreExecute and
     * onPostExecute on the main thread and doInBackground on a worker thread. As a nested,
     * non-inner class, it holds the view and activity only through its constructor fields, not
     * through the fragment.
     */
    private class RefreshTask(
        private val context: Context,
        dataBaseHandler: DataBaseHandler,
        userDataS: List<UserData>,
        private val view: View,
        private val activity: FragmentActivity,
        private val session: Int,
        commonLibrary: CommonLibrary
    ) : AsyncTask<Void, Void, String>() {

        var dbh: DataBaseHandler = dataBaseHandler
        /**
         * doInBackground returns this value unchanged, and onPostExecute does not use its result
         * argument.
         */
        var str: String = ""
        var userData = userDataS
        var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        private val commonLib = commonLibrary
        /**
         * Holds only the latest failure text, because every catch overwrites it. onPostExecute
         * logs it if it has been set.
         */
        private var errMessage = ""

        /**
         * For session 1 only, this shows the fragment's loading_icon and the activity's
         * loading_layout and hides the bottom navigation. onPostExecute reverses the same three
         * views under the same session check, so the two methods must stay in step.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            var layoutLoading: LinearLayout
            var progressBar: ProgressBar
            var navView: BottomNavigationView

            if (session == 1) {
                progressBar =
                    view.findViewById<ProgressBar>(R.id.loading_icon)
                layoutLoading =
                    activity.findViewById<LinearLayout>(R.id.loading_layout)
                // The navigation id comes from the R class of package com.solrelix.obc.WOWOO, not
                // from this package's R.
                navView = activity.findViewById<BottomNavigationView>(com.solrelix.obc.WOWOO.R.id.navigation)

                progressBar.setVisibility(View.VISIBLE)
                layoutLoading.setVisibility(View.VISIBLE)
                navView.setVisibility(View.GONE)
            }
        }

        /**
         * Runs ten steps in order: BTC history, then BTC pending checks, then the same pair for
         * ETH, WWX, LFX and WWB. Each step has its own try, so one failing step does not stop the
         * rest; the outer catch handles anything else. Whether a pending check sees rows its fetch
         * just inserted depends on whether the fetch callback runs before the call returns.
         */
        override fun doInBackground(vararg params: Void): String? {
            try {
                var cfunction = BTCfunction()
                var hfunction = ETHfunction()
                // Takes btcWallet from the last user row. With no rows it stays empty and is still
                // passed to listTransactionBTC.
                var btcWallet = ""
                for (uD in userData) {
                    btcWallet = uD.btcWallet
                }
                cfunction.listTransactionBTC(btcWallet) { resultBTC ->
                    try {
                        // The literal replies [] and error are skipped. Any other reply must parse
                        // as a JSON array of objects with amount, time, txid and address fields,
                        // or the catch below records a parsing failure.
                        if (resultBTC != "[]" && resultBTC != "error") {
                            var jsonArray = JSONArray(resultBTC)
                            var count = jsonArray.length()
                            for (i in 0 until count) {
                                val txData = TXListDataTx()
                                // Every BTC entry is recorded as a pending Receive from an Unknown
                                // sender; no direction field is read from the reply.
                                txData.sf = "Unknown"
                                txData.ctype = "BTC"
                                txData.txtype = "Receive"
                                txData.txstatus = "Pending"

                                var insertDB = true
                                if (jsonArray.get(i) != null) {
                                    var object1 = jsonArray.getJSONObject(i)
                                    txData.sv = object1.getString("amount")
                                    // time is read as seconds and multiplied by 1000 for
                                    // DateFormat, so 1500000000 becomes 1500000000000 ms. It is
                                    // then formatted in the device's time zone.
                                    txData.timestamp = DateFormat.format("yyyy/MM/dd HH:mm:ss", object1.getString("time").toLong()*1000).toString()
                                    txData.txid = object1.getString("txid")
                                    txData.st = object1.getString("address")
                                    println(object1.getString("amount"))
                                }
                                try{
                                    // The entry is inserted only when no stored row has this txid.
                                    // If the lookup throws, insertDB keeps its initial true value
                                    // and the entry is inserted anyway.
                                    insertDB = (dbh.readTXDataByTXid(txData.txid)).count() <= 0 &&  jsonArray.get(i) != null
                                    commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully gettransaction2 operation")
                                }
                                catch (e: Exception) {
                                    commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                                    errMessage = "gettransaction2 operation failed"
                                }
                                if (insertDB == true) {
                                    dbh.insertTX(txData)
                                }

                                // checkDuplicate runs for every entry, whether or not it was just
                                // inserted.
                                commonLib.checkDuplicate(dbh, txData.txid)
                            }
                        }
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully parsing data operation")
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                        errMessage = "parsing data operation failed"
                    }
                }
                try {
                    // For each stored BTC row still marked Pending, this queries by txid and calls
                    // updateTX when the reply parses to an integer of 1 or more. A reply that is
                    // not an integer makes toInt throw NumberFormatException.
                    var txCoinList = dbh.readTXDataCoin("BTC")
                    for (coin in txCoinList) {
                        if (coin.txstatus == "Pending") {
                            cfunction.listTransactionBTCLatestByTXID(
                                btcWallet,
                                coin.txid,
                                context
                            ) { result ->
                                if (result.toInt() >= 1) {
                                    dbh.updateTX(coin.txid)
                                }
                            }
                        }
                    }
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully gettransaction2 operation")
                }
                catch (e: Exception) {
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                    errMessage = "broadcastRawTransaction operation failed"
                }
                // Starts as a single space and takes lesWalletAddress from the last user row. It
                // is used for the ETH lookup and all three token lookups, and is the address
                // compared when choosing Receive or Send.
                var lesWAddress = " "
                for (wAddress in userData) {
                    lesWAddress = wAddress.lesWalletAddress
                }
                hfunction.listTransactionETH(lesWAddress) { resultETH ->
                    try {
                        // Only the empty reply is skipped. A reply that is not a JSON array throws
                        // in JSONArray and ends up in the catch below, which sets errMessage.
                        if (resultETH != "") {
                            var jsonArray = JSONArray(resultETH)
                            var count = jsonArray.length()

                            for (i in 0 until count) {
                                val txData = TXListDataTx()
                                var object1 = jsonArray.getJSONObject(i)
                                txData.txid = object1.getString("hash")
                                txData.timestamp =
                                    DateFormat.format(
                                        "yyyy/MM/dd HH:mm:ss",
                                        object1.getString("timeStamp").toLong() * 1000
                                    ).toString()
                                // value is an integer string divided by 10^18 as a double, so
                                // 1500000000000000000 gives 1.5. BigDecimal(amount.toString())
                                // then prints it without an exponent, so 1.0E-5 becomes 0.000010.
                                var amount = object1.getString("value").toDouble() / 1000000000000000000L
                                txData.sv = BigDecimal(amount.toString()).toPlainString()
                                txData.st = object1.getString("to")
                                txData.sf = object1.getString("from")
                                txData.ctype = "ETH"

                                // The to address is compared with lesWAddress ignoring letter case
                                // only. A transfer from and to the user's own address therefore
                                // counts as Receive.
                                if((txData.st).lowercase(Locale.getDefault()) == lesWAddress.lowercase(Locale.getDefault())){
                                    txData.txtype = "Receive"
                                }else{
                                    txData.txtype = "Send"
                                }

                                // The fee is gasPrice scaled by 10^18 times gasUsed. For example,
                                // gasPrice 20000000000 and gasUsed 21000 give 2.0E-8 × 21000 =
                                // 4.2E-4, stored as 0.00042.
                                var gasprice = object1.getString("gasPrice").toDouble() / 1000000000000000000L

                                var gasused = object1.getString("gasUsed").toDouble()

                                var gasfee = gasprice  * gasused
                                txData.fee=BigDecimal(gasfee.toString()).toPlainString()
                                txData.txstatus = "Pending"

                                // ETH rows are de-duplicated by txid alone, whereas the token
                                // stages also match the coin type.
                                if ((dbh.readTXDataByTXid(txData.txid)).count() <= 0) {
                                    dbh.insertTX(txData)
                                }
                                commonLib.checkDuplicate(dbh, txData.txid)
                            }
                        }
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully parsing data operation")
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                        errMessage = "parsing data operation failed"
                    }
                }
                try {
                    var txCoinList = dbh.readTXDataCoin("ETH")
                    for (coin in txCoinList) {
                        if (coin.txstatus == "Pending") {
                            // A pending ETH row is updated only when the reply is exactly the
                            // string 1. The BTC check instead accepts any integer of 1 or more.
                            cfunction.listTransactionETHLatestByTXID(
                                coin.txid,
                                context
                            ) { result ->
                                if (result == "1") {
                                    dbh.updateTX(coin.txid)
                                }
                            }
                        }
                    }
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully gettransaction2 operation")
                }
                catch (e: Exception) {
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                    errMessage = "broadcastRawTransaction operation failed"
                }
                commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully RefreshTask doInBackground operation")
                // The contract address is read from string resources through SocketIO.context6,
                // which must be non-null, or the !! throws.
                var wwxContract = SocketIO.context6!!.getString(R.string.wwxContract)
                hfunction.listTransactionERC20(lesWAddress, wwxContract) { resultWWX ->
                    try {
                        // An empty reply returns from this callback only, so the stages after it
                        // still run.
                        if (resultWWX == "") {
                            return@listTransactionERC20
                        }
                        var jsonArray = JSONArray(resultWWX)
                        var count = jsonArray.length()

                        for (i in 0 until count) {
                            val txData = TXListDataTx()
                            var object1 = jsonArray.getJSONObject(i)
                            txData.txid = object1.getString("hash")
                            txData.timestamp =
                                DateFormat.format(
                                    "yyyy/MM/dd HH:mm:ss",
                                    object1.getString("timeStamp").toLong() * 1000
                                ).toString()
                            // Same 10^18 scaling as ETH, so 2000000000000000000 gives 2.0, stored
                            // as 2.0.
                            var amount = object1.getString("value").toDouble() / 1000000000000000000L
                            txData.sv = BigDecimal(amount.toString()).toPlainString()
                            txData.st = object1.getString("to")
                            txData.sf = object1.getString("from")
                            txData.ctype = "WWX"

                            if((txData.st).lowercase(Locale.getDefault()) == lesWAddress.lowercase(Locale.getDefault())){
                                txData.txtype = "Receive"
                            }else{
                                txData.txtype = "Send"
                            }

                            var gasprice = object1.getString("gasPrice").toDouble() / 1000000000000000000L

                            var gasused = object1.getString("gasUsed").toDouble()

                            var gasfee = gasprice  * gasused
                            txData.fee=BigDecimal(gasfee.toString()).toPlainString()
                            txData.txstatus = "Pending"

                            // Matching on both txid and ctype lets a token transfer share a hash
                            // with a stored ETH row and still be saved under its own coin type.
                            if ((dbh.readTXDataByTXidCtype(txData.txid,txData.ctype)).count() <= 0) {
                                dbh.insertTX(txData)
                            }
                            commonLib.checkDuplicate(dbh, txData.txid)
                        }
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully parsing data operation")
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                        errMessage = "parsing data operation failed"
                    }
                }
                try {
                    // Pending WWX rows use the same exact-1 check as ETH, through the same
                    // listTransactionETHLatestByTXID call.
                    var txCoinList = dbh.readTXDataCoin("WWX")
                    for (coin in txCoinList) {
                        if (coin.txstatus == "Pending") {
                            cfunction.listTransactionETHLatestByTXID(
                                coin.txid,
                                context
                            ) { result ->
                                if (result == "1") {
                                    dbh.updateTX(coin.txid)
                                }
                            }
                        }
                    }
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully gettransaction2 operation")
                }
                catch (e: Exception) {
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                    errMessage = "broadcastRawTransaction operation failed"
                }
                commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully RefreshTask doInBackground operation")
                // The LFX stage repeats the WWX stage with its own contract resource and the coin
                // type LFX.
                var lfxContract = SocketIO.context6!!.getString(R.string.lfxContract)
                hfunction.listTransactionERC20(lesWAddress, lfxContract) { resultLFX ->
                    try {
                        if (resultLFX == "") {
                            return@listTransactionERC20
                        }
                        var jsonArray = JSONArray(resultLFX)
                        var count = jsonArray.length()

                        for (i in 0 until count) {
                            val txData = TXListDataTx()
                            var object1 = jsonArray.getJSONObject(i)
                            txData.txid = object1.getString("hash")
                            txData.timestamp =
                                DateFormat.format(
                                    "yyyy/MM/dd HH:mm:ss",
                                    object1.getString("timeStamp").toLong() * 1000
                                ).toString()
                            var amount = object1.getString("value").toDouble() / 1000000000000000000L
                            txData.sv = BigDecimal(amount.toString()).toPlainString()
                            txData.st = object1.getString("to")
                            txData.sf = object1.getString("from")
                            // Stored as LFX, the code the Lifex branch of the spinner reads.
                            txData.ctype = "LFX"

                            if((txData.st).lowercase(Locale.getDefault()) == lesWAddress.lowercase(Locale.getDefault())){
                                txData.txtype = "Receive"
                            }else{
                                txData.txtype = "Send"
                            }

                            var gasprice = object1.getString("gasPrice").toDouble() / 1000000000000000000L

                            var gasused = object1.getString("gasUsed").toDouble()

                            var gasfee = gasprice  * gasused
                            txData.fee=BigDecimal(gasfee.toString()).toPlainString()
                            txData.txstatus = "Pending"

                            if ((dbh.readTXDataByTXidCtype(txData.txid,txData.ctype)).count() <= 0) {
                                dbh.insertTX(txData)
                            }
                            commonLib.checkDuplicate(dbh, txData.txid)
                        }
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully parsing data operation")
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                        errMessage = "parsing data operation failed"
                    }
                }
                try {
                    var txCoinList = dbh.readTXDataCoin("LFX")
                    for (coin in txCoinList) {
                        if (coin.txstatus == "Pending") {
                            cfunction.listTransactionETHLatestByTXID(
                                coin.txid,
                                context
                            ) { result ->
                                if (result == "1") {
                                    dbh.updateTX(coin.txid)
                                }
                            }
                        }
                    }
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully gettransaction2 operation")
                }
                catch (e: Exception) {
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                    errMessage = "broadcastRawTransaction operation failed"
                }
                commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully RefreshTask doInBackground operation")
                // The WWB stage follows the same pattern with its own contract resource, but
                // scales amounts differently, as shown below.
                var wwbContract = SocketIO.context6!!.getString(R.string.wwbContract)
                hfunction.listTransactionERC20(lesWAddress, wwbContract) { resultWWB ->
                    try {
                        if (resultWWB == "") {
                            return@listTransactionERC20
                        }
                        var jsonArray = JSONArray(resultWWB)
                        var count = jsonArray.length()

                        for (i in 0 until count) {
                            val txData = TXListDataTx()
                            var object1 = jsonArray.getJSONObject(i)
                            txData.txid = object1.getString("hash")
                            txData.timestamp =
                                DateFormat.format(
                                    "yyyy/MM/dd HH:mm:ss",
                                    object1.getString("timeStamp").toLong() * 1000
                                ).toString()
                            // WWB values are divided by 10^6, not 10^18, so 2500000 gives 2.5. The
                            // gas fee below still uses the 10^18 scaling.
                            var amount = object1.getString("value").toDouble() / 1000000L
                            txData.sv = BigDecimal(amount.toString()).toPlainString()
                            txData.st = object1.getString("to")
                            txData.sf = object1.getString("from")
                            txData.ctype = "WWB"

                            if((txData.st).lowercase(Locale.getDefault()) == lesWAddress.lowercase(Locale.getDefault())){
                                txData.txtype = "Receive"
                            }else{
                                txData.txtype = "Send"
                            }

                            var gasprice = object1.getString("gasPrice").toDouble() / 1000000000000000000L

                            var gasused = object1.getString("gasUsed").toDouble()

                            var gasfee = gasprice  * gasused
                            txData.fee=BigDecimal(gasfee.toString()).toPlainString()
                            txData.txstatus = "Pending"

                            if ((dbh.readTXDataByTXidCtype(txData.txid,txData.ctype)).count() <= 0) {
                                dbh.insertTX(txData)
                            }
                            commonLib.checkDuplicate(dbh, txData.txid)
                        }
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully parsing data operation")
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                        errMessage = "parsing data operation failed"
                    }
                }
                try {
                    // Pending WWB rows use the same exact-1 check as the other tokens.
                    var txCoinList = dbh.readTXDataCoin("WWB")
                    for (coin in txCoinList) {
                        if (coin.txstatus == "Pending") {
                            cfunction.listTransactionETHLatestByTXID(
                                coin.txid,
                                context
                            ) { result ->
                                if (result == "1") {
                                    dbh.updateTX(coin.txid)
                                }
                            }
                        }
                    }
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully gettransaction2 operation")
                }
                catch (e: Exception) {
                    commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                    errMessage = "broadcastRawTransaction operation failed"
                }
                commonLib.appendLog(sdf.format(Date()).toString() + " - " +"Successfully RefreshTask doInBackground operation")

            }
            catch (e: Exception) {
                // Catches failures outside the per-step handlers, such as a null
                // SocketIO.context6. The message is both appended to the log file and written to
                // Logcat.
                commonLib.appendLog(sdf.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
                errMessage = " RefreshTask doInBackground  operation failed"
                Log.d("Refresh.Tx.History.bg 2", e.message.toString())
            }
            // Keeps the worker busy one more second after the last step returns. onPostExecute,
            // and so the removal of the session-1 overlay, runs at least that much later.
            Thread.sleep(1000L)
            return str
        }

        /**
         * Runs on the main thread. For session 1 it hides the loading icon and layout and shows
         * the navigation again. A recorded failure is only written to Logcat; no dialog is shown,
         * unlike failures in the fragment itself.
         */
        override fun onPostExecute(result: String) {
            var layoutLoading: LinearLayout
            var progressBar: ProgressBar
            var navView: BottomNavigationView

            if (session == 1) {
                progressBar =
                    view.findViewById<ProgressBar>(R.id.loading_icon)
                layoutLoading =
                    activity.findViewById<LinearLayout>(R.id.loading_layout)
                navView = activity.findViewById<BottomNavigationView>(com.solrelix.obc.WOWOO.R.id.navigation)

                progressBar.setVisibility(View.GONE)
                layoutLoading.setVisibility(View.GONE)
                navView.setVisibility(View.VISIBLE)}
            if(errMessage != ""){
                Log.d("Refresh.Tx.History.bg",errMessage)
            }
        }
    }

    /**
     * Each call builds a new layout manager and TransactionAdapter for the given list instead of
     * updating the current adapter. The zero-delay Timer runs on its own thread and hands the work
     * to the UI thread through runOnUiThread; if the fragment has detached by then, activity is
     * null and nothing runs. getView()!! throws before scheduling when the view is gone, and the
     * catch logs that and shows a dialog.
     */
    fun setTextItemValue(tableList: java.util.ArrayList<TXListDataTx>) {
        try {
            var mAdapter: RecyclerView.Adapter<*>? = null
            var rootView = getView()!!
            val mRecyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread(java.lang.Runnable {
                        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                        mRecyclerView.layoutManager = mLayoutManager
                        mAdapter = TransactionAdapter(tableList)
                        mRecyclerView.setAdapter(mAdapter)
                    })
                }
            }, 0)
            commonLib.appendLog(sdfLog.format(Date()).toString() + " - " +"Successfully setTextItemValue operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdfLog.format(Date()).toString() + " - " + "Line "+ Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
            commonLib.showErrorDialog(
                context!!,
                "Error Occured",
                " Text item value  operation failed"
            )

        }
    }

    /**
     * Copies each row into a new TXListDataTx with the same ten fields, in the same order. An
     * empty input gives an empty list. The copies are separate objects, so the caller's list and
     * its items are not changed.
     */
    fun insertTX(txList: List<TXListDataTx>) : java.util.ArrayList<TXListDataTx> {
        val txList2: java.util.ArrayList<TXListDataTx> = ArrayList()
        for (tx in txList){
            txList2.add(
                TXListDataTx(
                    tx.id,
                    tx.st,
                    tx.sf,
                    tx.sv,
                    tx.txid,
                    tx.ctype,
                    tx.txtype,
                    tx.fee,
                    tx.txstatus,
                    tx.timestamp
                )
            )
        }
        return txList2
    }
    /**
     * Replaced on every onCreateView with a new Refreshcoin that holds that call's user rows and
     * its own DataBaseHandler.
     */
    private lateinit var refreshcoin: Refreshcoin
    /**
     * Taken from SocketIO.getmSocket; in this class only sellerNoti uses it.
     */
    private lateinit var socket: Socket

}
