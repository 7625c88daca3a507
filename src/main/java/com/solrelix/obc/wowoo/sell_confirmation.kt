/*
 * Runs the seller's side of a buyer match: it reads the match details from the launching intent,
 * shows a 30-second countdown, and turns the seller's Agree, Decline or Back choice into socket
 * events, local database changes and a move to the next screen. The socket fields are assigned in
 * defaultCheckingSystem, so that call must come first. The room value parsed from the "sellList"
 * extra goes into every socket emit. calcTime checks the screen's own opening timestamp, so a late
 * tap gets a timeout dialog instead. The nested servicecharge task sends the BTC or SHIBA service
 * charge after a 6-second delay and reports the outcome on the UI thread.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.socket.client.Socket
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class sell_confirmation : AppCompatActivity() {
    // Init sockets
    lateinit var socket: Socket
    /**
     * Second socket connection, used only to start the background socket task together with
     * socket.
     */
    lateinit var socketN: Socket

    /**
     * First field of the "sellList" extra; shown as the coin amount on screen.
     */
    var buyPrice = ""
    var ethBalance = ""
    var wwbBalance = ""
    var btcBalance = ""

    private var btcFunction = com.solrelix.obc.wowoo.BTCfunction()
    /**
     * Set by checkSCCoin to the service charge as a plain decimal string, never in exponent form.
     */
    var amountSC = ""
    var wwbWalletAddress = ""
    /**
     * Set by checkSCCoin just before it calls its callback with the same value.
     */
    var minBal = 0.00
    var ethFunction = com.solrelix.obc.wowoo.ETHfunction()
    /**
     * Second field of "sellList"; it identifies the match in every socket emit from this screen.
     */
    var room = ""
    var addr = ""
    /**
     * Fourth field of "sellList", cut at its first "g"; checkSCCoin parses it as a number, so an
     * empty or non-numeric value throws there.
     */
    var fee = ""
    /**
     * Holds the onCreate timer so onBackPressed can stop it; it stays null until onCreate has run.
     */
    private var countdown: CountDownTimer? = null

    /**
     * Local store for the user data, the client transaction record and the buyer entries this
     * screen removes.
     */
    val dbh = DataBaseHandler(this)
    /**
     * Builds the time prefix for each log line; the match timestamp uses its own slash-separated
     * format.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = com.solrelix.obc.wowoo.CommonLibrary()

    @SuppressLint("ResourceAsColor", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sell_confirmation)

        val coin_left = findViewById<TextView>(R.id.number) as TextView
        // The record's timestamp feeds calcTime; the record itself goes to AgreeClickListener and
        // is saved by addTXRecordClient on the agree path.
        val txListDataTx = TXListDataTx()
        // The match is timed from when this screen opens.
        txListDataTx.timestamp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
        // Reset text view
        coin_left.text = getString(R.string.timerValue)

        //Setup listener for socketIO
        val app = application as SocketIO
        // Get Data from DB
        val readData = dbh.readUserData()
        // sellerNoti on the next line uses socket, which is assigned inside this call; if this
        // call fails before that point, the lateinit socket is still unassigned.
        defaultCheckingSystem(app, readData)
        commonLib.sellerNoti(dbh, readData, socket)

        //Identify which page to fragment to when timeout
        intent.putExtra("fragment", "home")
        val gets = intent
        val imBundle = gets.extras
        // Without extras the match fields stay empty strings.
        if (imBundle != null) {
            try {
                val cF = imBundle.getString("changeFragment")
                val sL = imBundle.getString("sellList")

                if (cF == "sell_confirm") {
                    // Expects at least four comma-separated fields, e.g. "1.5,r1,addrX,0.002g"
                    // gives buyPrice "1.5", room "r1", addr "addrX", fee "0.002"; a missing field
                    // or null sellList throws and is caught below.
                    val tmp = sL!!.split(",")
                    buyPrice = tmp[0]
                    room = tmp[1]
                    addr = tmp[2]
                    fee = tmp[3].split("g")[0].toString()

                    val adress = findViewById<TextView>(R.id.adressNumber) as TextView
                    val coin = findViewById<TextView>(R.id.coin) as TextView

                    adress.text = addr
                    coin.text = buyPrice
                }
                // Written whether or not changeFragment was "sell_confirm".
                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully bundle operation")
            } catch (e: Exception) {
                // The line number comes from a new Exception made here, so it points at this
                // logging line and not at the throw; the cause is carried only by e.message.
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
                commonLib.showErrorDialog(applicationContext, "Error Occured", "Bundle operation failed")
            }
        }

        // 31 s total with 1 s ticks, so the first tick shows 30 (30999 / 1000) and the count
        // reaches 0 before onFinish leaves the screen.
        val timer = object : CountDownTimer(31000, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                coin_left.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                // No answer in time, go back to the home page
                startActivity(Intent(this@sell_confirmation, WOWOO::class.java).putExtra("fragment", "home"))
                finish()
            }
        }
        timer.start()
        // Kept only for onBackPressed; the click listeners use timer directly.
        countdown = timer

        val agree = findViewById<Button>(R.id.agree) as Button
        val decline = findViewById<Button>(R.id.decline) as Button

        // Both buttons are hidden before the time check, so they stay hidden in the timeout case
        // too.
        agree.setOnClickListener {
            timer.cancel()
            agree.visibility = View.GONE
            decline.visibility = View.GONE
            // Agreeing only goes ahead while calcTime says the match has not expired; once it has,
            // the timeout dialog is shown instead.
            val timefail = calcTime(txListDataTx.timestamp)
            if (!timefail) {
                // Only a "useLatest" result goes ahead; any other result does nothing in this
                // callback.
                commonLib.checkVersion(applicationContext, supportFragmentManager, object : CommonLibrary.VolleyCallbackVersion {
                    override fun onSuccessResponseVersion(result: String) {
                        try {
                            if (result == "useLatest") {
                                // The address lookup and the "manualPay" emit run off the UI
                                // thread. SellProcess is started straight away and does not wait
                                // for them; the coins go to the buyer through AgreeClickListener.
                                runOnUiThread { AgreeClickListener(this@sell_confirmation, decline, agree, timer, readData, txListDataTx).onClick(agree) }
                                val Thread = Thread {
                                    // Inside the callback, the "showCancel" listener is registered
                                    // and the transaction record is stored before "manualPay" is
                                    // sent with the room and the looked-up address.
                                    commonLib.getHashereumAddress(applicationContext, readData) { hashAddress ->
                                        // Cancel notification
                                        socket.on("showCancel") { args ->
                                            runOnUiThread(Notification(this@sell_confirmation, args))
                                        }
                                        dbh.addTXRecordClient(txListDataTx)
                                        // Ready 2 Pay
                                        socket.emit("manualPay", "Ready 2 Pay", room, hashAddress, "Seller agree")
                                    }
                                }
                                Thread.start()
                                try {
                                    // Runs right after the thread starts, whether or not the
                                    // address lookup has finished or succeeded.
                                    startActivity(Intent(this@sell_confirmation, SellProcess::class.java))
                                } catch (e: Exception) {
                                    commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
                                    commonLib.showErrorDialog(applicationContext, "Error Occured", "Unable to proceed. Please try again later.")
                                }
                            }
                        } catch (e: Exception) {
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
                            commonLib.showErrorDialog(applicationContext, "Error Occured", "Version checking failed")
                        }
                    }
                })
            } else {
                // show error popup Timeout
                val builder = AlertDialog.Builder(this@sell_confirmation)
                builder.setTitle("Timeout Error!")
                builder.setCancelable(false)
                builder.setMessage("Buyer has cancel the match. Please find another buyer !")
                // This dialog cannot be dismissed any other way, and choosing Okay opens the sell
                // list but does not finish this screen.
                builder.setPositiveButton("Okay", DialogInterface.OnClickListener { dialog, which ->
                    socket.emit("SellConfirmation", "no", room, "Manual cancel by seller", "Unknown")
                    startActivity(Intent(this@sell_confirmation, SellingListFillup::class.java).putExtra("fragment", "sellList"))
                    // Remove buyer from the current
                    dbh.removeWWB(wwbWalletAddress)
                })
                builder.create().show()
            }
        }

        decline.setOnClickListener {
            timer.cancel()
            // The buttons are hidden only when still in time; in the timeout case they stay
            // visible behind the dialog.
            val timefail = calcTime(txListDataTx.timestamp)
            if (!timefail) {
                agree.visibility = View.GONE
                decline.visibility = View.GONE

                // Reopen as future buyers
                socket.emit("SellConfirmation", "no", room, "Seller decline", "Unknown")

                // 1234 is the same notification id that the timeout dialog and onBackPressed
                // clear.
                val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(1234)
                val i = Intent().setClass(this@sell_confirmation, HoldExchange::class.java)
                    .putExtra("fragment", "holdExchange")

                // Remove buyer from the current
                dbh.removeTXRecordClient()
                dbh.removeWWB(wwbWalletAddress)
                startActivity(i)
            } else {
                // show error popup Timeout
                val builder = AlertDialog.Builder(this@sell_confirmation)
                builder.setTitle("Timeout Error!")
                builder.setCancelable(false)
                builder.setMessage("Buyer has cancel the match. Please find another buyer !")
                builder.setPositiveButton("Okay", DialogInterface.OnClickListener { dialog, which ->
                    socket.emit("SellConfirmation", "no", room, "Manual cancel by seller", "Unknown")
                    val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    manager.cancel(1234)
                    startActivity(Intent(this@sell_confirmation, SellingListFillup::class.java).putExtra("fragment", "sellList"))
                    // Remove buyer from the current
                    dbh.removeWWB(wwbWalletAddress)
                })
                builder.create().show()
            }
        }

    }

    /**
     * Multiplies the percentage returned by serviceCharge by price, e.g. result "0.5" and price
     * "2" give 0.005 × 2 = 0.01. For WWB the minimum is fee × 37800 × 3, or × 2 below 0.000001, so
     * fee 0.001 gives 113.4. For BTC it is fee + charge + price, e.g. 0.0001 + 0.01 + 2 = 2.0101;
     * below 0.00001 the charge is left out. Any other coin never calls the callback.
     */
    fun checkSCCoin(coin: String, price: String, callback: (minBal: Double) -> Unit) {
        commonLib.serviceCharge(applicationContext) { result ->
            var tmp = result.toDouble() / 100
            var amountSC2 = tmp.toDouble() * price.toDouble()
            // Converting through BigDecimal of the Double's text turns a value such as 1.0E-5 into
            // "0.000010".
            amountSC = BigDecimal(amountSC2.toString()).toPlainString()
            if (amountSC.toDouble() >= 0.000001 && coin == "WWB") {
                minBal = (fee.toDouble() * 37800) * 3
                callback(minBal)
            } else if (amountSC.toDouble() < 0.000001 && coin == "WWB") {
                minBal = (fee.toDouble() * 37800) * 2
                callback(minBal)
            } else if (amountSC.toDouble() >= 0.00001 && coin == "BTC") {
                minBal = fee.toDouble() + amountSC.toDouble() + price.toDouble()
                callback(minBal)
            } else if (amountSC.toDouble() < 0.00001 && coin == "BTC") {
                minBal = fee.toDouble() + price.toDouble()
                callback(minBal)
            }
        }
    }

    /**
     * The no-connection dialog does not stop the setup: socket assignment, the background socket
     * task and the version and downtime checks still run. Any exception is logged and shown as an
     * error dialog.
     */
    fun defaultCheckingSystem(app: SocketIO, UD: List<UserData>) {
        try {
            // Ask user to turn on internet if there is no internet
            if (!commonLib.isNetworkAvailable(applicationContext)) {
                showConnectionDialog()
            }
            socket = app.getmSocket()
            socketN = app.getnSocket()
            CommonLibrary.backgroundTaskSocketIODouble(socket, socketN, UD, applicationContext).execute()
            checkVersion()
            checkDowntime()
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully isNetworkAvailable operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Network available operation failed")
        }
    }

    /**
     * Parses the timestamp at whole-second precision in the default locale's time zone. Values
     * below 10^12 are treated as seconds and multiplied by 1000. The result is true once 30000 ms
     * or more have passed, e.g. stamp 12:00:00 and now 12:00:29.5 gives 29500 and false. An
     * unparseable string throws ParseException to the caller.
     */
    fun calcTime(date: String): Boolean {
        val myDate = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).parse(date)
        var buyerTime = myDate.time
        buyerTime = if (buyerTime < 1000000000000L) buyerTime * 1000 else buyerTime
        val timeNow = System.currentTimeMillis()

        // Because the stamp drops milliseconds, the elapsed time can read up to 999 ms more than
        // the real wait.
        return timeNow - buyerTime >= 30000
    }

    // Remove the notification and ask before leaving the exchange
    override fun onBackPressed() {
        // super.onBackPressed is not called, so Back only shows this dialog; the notification is
        // cleared even when the user answers No.
        try {
            val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(1234)

            AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Cancel Transaction")
                .setMessage("Do you wish to decline an exchange?")
                .setPositiveButton("Yes") { dialog, which ->
                    countdown?.cancel()
                    // Tells the other side the seller declined before this screen closes and the
                    // home screen opens.
                    socket.emit("SellConfirmation", "no", room, "Seller decline", "Unknown")
                    finish()
                    val intent = Intent(this, WOWOO::class.java)
                    startActivity(intent)
                }.setNegativeButton("No", null).show()
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully ProgressBarWaitingSeller onBackPressed operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "ProgressBarWaitingSeller back pressed operation failed")
        }
    }

    /**
     * The version callback hands its result to showVersionDialog, which reacts only to "Failed".
     */
    fun checkVersion() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName

            commonLib.appVersion(version, applicationContext) { result ->
                showVersionDialog(result)
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully checkVersionAndNetworkAvailability")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Check version and network availability failed")
        }
    }

    fun checkDowntime() {
        commonLib.checkDowntime(applicationContext, supportFragmentManager)
    }

    /**
     * Posted with runOnUiThread because the version result can arrive off the main thread; the
     * dialog cannot be dismissed, and Okay closes this screen.
     */
    fun showVersionDialog(result: String) {
        try {
            if (result == "Failed") {
                runOnUiThread {
                    // Ask the user to update to the latest version
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Update required")
                    builder.setCancelable(false)
                    builder.setMessage("Please update the application to the latest version to proceed.")
                    builder.setPositiveButton("Okay") { dialog, which ->
                        finish()
                    }
                    builder.create().show()
                }
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully showVersionDialog")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Version dialog failed")
        }
    }

    /**
     * Both buttons restart from splash_screen without finishing this screen, and the dialog cannot
     * be dismissed.
     */
    fun showConnectionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("No internet connection!")
        builder.setCancelable(false)
        builder.setMessage("Wowoo Portal. application requires internet connection to proceed. Please turn on your internet connection")
        builder.setPositiveButton("Retry", DialogInterface.OnClickListener { dialog, which ->
            startActivity(Intent(this, splash_screen::class.java))
        })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which ->
            startActivity(Intent(this, splash_screen::class.java))
        })
        val alertDialog = builder.create()
        alertDialog.show()
    }


    /**
     * This task takes the service charge for BTC or SHIBA sales (a buy's through ServiceChargeDelay).
     * For any other coinSell it does nothing and returns "".
     */
    class servicecharge(context: Context, receiveAddress: String = "", price: String = "", walletAddress: String = "", passkey: String = "", feeHalf: String = "", coinSell: String = "", result: String = "",
                        activity: AppCompatActivity, dbh: DataBaseHandler) : AsyncTask<Void, Void, String>() {
        var receiveAddress = receiveAddress
        var price = price
        var walletAddress = walletAddress
        var passkey = passkey
        var feeHalf = feeHalf
        var coinSell = coinSell
        var finalResult = result
        var commonLib = CommonLibrary()
        var ethFunction = ETHfunction()
        val dbh = dbh
        var sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        /**
         * Read when the task is built, so SocketIO.context6 must already be set or the !! throws.
         */
        var scEthAddr = SocketIO.context6!!.getString(R.string.scEthAddr)

        @SuppressLint("StaticFieldLeak")
        var activity: AppCompatActivity = activity
        /**
         * Read when the task is built; the transfer paths use data[0], so at least one client
         * transaction record must exist by then.
         */
        val data = dbh.readTXDataClient()

        var context = context
        var errMessage = ""

        /**
         * The transfer is posted to the UI thread, delayed 6000 ms by a main-looper Handler, then
         * run on a new Thread, with its result handed back to the UI thread. The method returns ""
         * at once, so onPostExecute runs before any transfer has finished.
         */
        override fun doInBackground(vararg params: Void): String? {
            // A buyer's charge (ProgressBarWaitingSeller) runs its own part, ServiceChargeDelay.
            if (activity is ProgressBarWaitingSeller) return "".also { activity.runOnUiThread(ServiceChargeDelay(this)) }
            activity.runOnUiThread {
                if (coinSell == "BTC") {
                    Handler().postDelayed({ Thread {
                        val returnBool: String = commonLib.serviceChargeTransfer(price, scEthAddr, "BTC", walletAddress, data[0].TXID,
                            feeHalf, passkey)
                        // Takes the part after the first "_", then splits it on "/": index 3 is
                        // the charge transaction id and index 1 the text shown on failure, e.g.
                        // "x_a/b/c/d" gives "d" and "b". A shorter reply throws inside the thread,
                        // and nothing catches it.
                        val returnData: String = returnBool.split("_")[1]
                        val scTXID: String = returnData.split("/")[3]
                        val receiveAddr: String = returnData.split("/")[1]
                        activity.runOnUiThread {
                        // Sends transaction id to user db
                        if (scTXID == " Failed") {
                            commonLib.showErrorDialog(context, "Oops, something went wrong", receiveAddr)
                        } else if (!commonLib.isNetworkAvailable(context)) {
                            commonLib.pushFailedTXData(coinSell, data[0].ToAddress, data[0].SubtractAmt, walletAddress, scTXID, data[0].Fee, dbh, sdf)
                        } else if (scTXID == "Failed to receive data") {
                            commonLib.showErrorDialog(context, "Oops, Seems like the application is experiencing some issues. Please try again later :", receiveAddr)
                        } else {
                            commonLib.transactionFailed(coinSell, data[0].ToAddress, scTXID, sdf, walletAddress, dbh, activity)
                        }
                        }
                    }.start() }, 6000)
                } else if (coinSell == "SHIBA") {
                    Handler().postDelayed({ Thread {
                        // Unlike the BTC reply, this one is split on "/" directly, with no "_"
                        // prefix removed.
                        val returnData: String = commonLib.serviceChargeTransferShiba(receiveAddress, price, walletAddress, coinSell, feeHalf, passkey)
                        val scTXID: String = returnData.split("/")[3]
                        val receiveAddr: String = returnData.split("/")[1]
                        activity.runOnUiThread {
                        // Sends transaction id to user db
                        if (scTXID == " Failed") {
                            commonLib.showErrorDialog(context, "Oops, something went wrong", receiveAddr)
                        } else if (!commonLib.isNetworkAvailable(context)) {
                            commonLib.pushFailedTXData(coinSell, data[0].ToAddress, data[0].SubtractAmt, walletAddress, scTXID, data[0].Fee, dbh, sdf)
                        } else if (scTXID == "Failed to receive data") {
                            commonLib.showErrorDialog(context, "Oops, Seems like the application is experiencing some issues. Please try again later :", receiveAddr)
                        } else {
                            commonLib.transactionFailed(coinSell, data[0].ToAddress, scTXID, sdf, walletAddress, dbh, activity)
                        }
                        }
                    }.start() }, 6000)
                }
            }
            return ""
        }

        override fun onPostExecute(result: String?) {
            if (errMessage != "") {
                commonLib.showErrorDialog(context, "Oops, something went wrong", errMessage)
            }
        }
    }
}
