/*
 * Runs the app's main screen: a bottom navigation bar swaps fragments into one content container,
 * and onCreate wires two sockets, starts a background balance refresh, then routes on the
 * "changeFragment" extra to a fragment, a result dialog or a pending coin send. Each proceedTx
 * method reads the pending row from the client transaction table, asks a coin helper to build a
 * raw transaction and passes the outcome to a result handler. For WWB, a chain of nested handlers
 * validates and broadcasts the transaction, shows a dialog, stores the send record and clears the
 * pending table. The sockets must be assigned by defaultCheckingSystem before anything emits on
 * them or listens to them. The activity's database calls go through dbh, which builds a fresh
 * handler on each access. Failures are logged with a timestamp and usually shown in an error
 * dialog rather than rethrown.
 */
package com.solrelix.obc.wowoo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.GsonBuilder
import com.google.zxing.integration.android.IntentIntegrator
import com.onesignal.OneSignal

import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer

import kotlin.jvm.internal.Ref
import kotlin.system.exitProcess

class WOWOO() : AppCompatActivity() {

    /**
     * Maps each bottom-bar item to a newly built fragment and shows it through addFragment.
     * Returning true marks the tapped item as selected; an unknown id returns false and leaves the
     * selection as it was. A new instance is built on every selection, so fragment state does not
     * survive a tab switch. Setting selectedItemId from code also runs this listener when that
     * item is not already selected, and onCreate's routing relies on that.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                val fragment = home.newInstance()
                addFragment(fragment)
                true
            }
            R.id.navigation_wallet -> {
                val fragment = wallet()
                addFragment(fragment)
                true
            }
            R.id.navigation_transaction -> {
                val fragment = transaction()
                addFragment(fragment)
                true
            }
            R.id.navigation_trades -> {
                val fragment = trades()
                addFragment(fragment)
                true
            }
            R.id.navigation_account -> {
                val fragment = account()
                addFragment(fragment)
                true
            }
            else -> false
        }
    }
    /**
     * Replaces whatever is in the content container, so only one fragment shows at a time, and
     * tags it with its simple class name, e.g. "trades" for a trades instance. No back-stack entry
     * is added, so Back does not return to the previous fragment; onBackPressed handles Back
     * itself. The fragment library runs commit() asynchronously and throws if it is called after
     * the activity has saved its state.
     */
    @SuppressLint("PrivateResource")
    fun addFragment(fragment: Fragment){
        val fm=supportFragmentManager
        fm.beginTransaction()
            .setCustomAnimations(
                R.anim.design_bottom_sheet_slide_in,
                R.anim.design_bottom_sheet_slide_out
            )
            .replace(
                R.id.content,
                fragment,
                fragment.javaClass.simpleName
            )
            .commit()
    }

    /**
     * The whole body sits in one try. A failure anywhere, including a !! on a missing extra, logs
     * the error and shows a generic dialog, and every step after the failing one is skipped.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            // Only registers OneSignalIdsHandler with the push library; the ids arrive later
            // through that handler, not here.
            OneSignal.idsAvailable(OneSignalIdsHandler)

            setContentView(R.layout.activity_ccxc2)
            val navView: BottomNavigationView = findViewById(R.id.navigation)
            navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)


            // The cast requires the application class to be SocketIO; otherwise the
            // ClassCastException lands in this method's catch.
            val socketIO = application as SocketIO
            // dbh builds a new handler, so this read runs on its own instance. userData is shared
            // by the later steps and may be empty; the address loops below then keep their
            // defaults.
            val userData = dbh.readUserData()

            val navigationView = findViewById<BottomNavigationView>(R.id.navigation)


            // Must run before BackgroundTask and the socket listeners below because it assigns the
            // lateinit socket and socketN. If it fails before that assignment, the next use of
            // socket throws UninitializedPropertyAccessException, and this method's catch ends the
            // routing.
            defaultCheckingSystem(socketIO, userData)

            checkUserIdOneSignal(userData)

            // execute() returns at once, so the routing below does not wait for balances or the
            // insertingWowoo listener.
            BackgroundTask(dbh, socket, socketN, userData, this).execute()

            // once() drops the listener after its first event, so only the first sellerNoti in
            // this activity's life triggers it. The listener runs on the socket's thread, not the
            // main thread.
            socket.once("sellerNoti", Emitter.Listener {
              newmsg()
           })
            socket.on("DepoStatus", Emitter.Listener {
                runOnUiThread {
                    newmsg()
                }
            }).off("DepoStatus")
            // Because this extra is written into the activity's own intent before extras are read,
            // extras is never null below and the "fragment" value is always "home". Any
            // changeFragment value that no branch names therefore falls through to the else branch
            // and shows home.
            intent.putExtra("fragment","home")


            val intent = this.intent
            val extras = intent.extras


            if (extras != null) {
                // Any of these values may be null. A branch that applies !! to a missing value
                // throws into the outer catch.
                val fragment = extras.getString("changeFragment")
                val fragment5 = extras.getString("fragment")
                val fragment2 = extras.getString("buyList")
                val fragment3 = extras.getString("lockAmount")
                val fragment4 = extras.getString("interest")
                val fragment9 = extras.getString("lockupStatus")
                // perform_lockup reads lockupItems as address, pass, amount and duration at
                // indexes 0 to 3; swapList needs eleven entries for sendConvertAsset.
                val fragment6 = extras.getStringArray("lockupItems")
                val fragment7 = extras.getStringArray("swapList")


                // The "id" passed to trades is 0 for buy_list, 1 for sell and 2 for sell_pending;
                // withdraw2 passes 1 to wallet. Only one branch runs, so this bundle is never
                // shared between fragments.
                var bundle = Bundle()
                when (fragment) {
                    "wallet" -> {
                        addFragment(wallet.newInstance(""))
                    }
                    "sell_pending" -> {
                        // Selecting the trades item fires the navigation listener, which shows a
                        // plain trades fragment. The addFragment call just after replaces it with
                        // one that carries the "id" argument, so these two steps must stay in this
                        // order.
                        navigationView.selectedItemId = R.id.navigation_trades
                        val openFragment3 = trades.newInstance()
                        bundle.putInt("id", 2)
                        openFragment3.arguments = bundle
                        addFragment(openFragment3)
                    }
                    "sell" -> {
                        navigationView.selectedItemId = R.id.navigation_trades
                        val openFragment3 = trades.newInstance()
                        bundle.putInt("id", 1)
                        openFragment3.arguments = bundle
                        addFragment(openFragment3)
                    }
                    "buy_list" -> {
                        navigationView.selectedItemId = R.id.navigation_trades
                        val openFragment3 = trades.newInstance()
                        bundle.putInt("id", 0)
                        openFragment3.arguments = bundle
                        addFragment(openFragment3)
                    }
                    "transaction" -> {
                        // No addFragment here: selecting the item makes the listener show the
                        // transaction fragment, but only if that item was not already selected.
                        navigationView.selectedItemId = R.id.navigation_transaction
                    }
                    "lockup_start" -> {
                        // Any lockupStatus other than exactly "success", null included, shows the
                        // failure dialog. lockAmount must be present, or !! throws into the outer
                        // catch.
                        if (fragment9 == "success") {
                            showSuccessDialog(navigationView, fragment3!!)
                        } else {
                            showFailDialog(navigationView, fragment3!!)
                        }
                    }
                    "lottery" -> {
                        showLotteryDialog(navigationView, fragment3!!)
                    }

                    "lockup_end" -> {
                        // A successful end shows the locked amount with interest applied; any
                        // other status just shows home.
                        if (fragment9 == "success") {
                            showCongratDialog(fragment3!!, fragment4!!, navigationView)
                        } else {
                            addFragment(home.newInstance())
                        }
                    }
                    "buy_success" -> {
                        // buyList must be a comma-separated string with at least six fields; see
                        // openDialogBuy.
                        openDialogBuy(fragment2!!)
                    }
                    "sell_success" -> {
                        openDialog(userData)
                    }
                    "buy_detail" -> {
                        val openFragment2 = buy_detail.newInstance("amount", "seller", "receive", "userID", "ID", "seller Address", "txfee")
                        addFragment(openFragment2)
                    }
                    "walletThenEther" -> {
                        // Each walletThen branch sends the pending client transaction for its
                        // coin. The result arrives later through that method's handler, not before
                        // onCreate returns.
                        proceedTxETH(userData)
                    }
                    "walletThenLes" -> {
                        proceedTxLES(userData)
                    }
                    "walletThenWwx" -> {
                        proceedTxWWX(userData)
                    }
                    "walletThenBtc" -> {
                        proceedTxBTC(userData)
                    }
                    "walletThenWWB" -> {
                        proceedTxWWB(userData)
                    }

                    "walletThenGas" -> {
                        proceedTxGAS(userData)
                    }
                    "setting" -> {
                        navigationView.selectedItemId = R.id.navigation_account
                    }
                    "withdraw" -> {
                        // The listener and this call each show a wallet fragment, and the second
                        // replaces the first.
                        navigationView.selectedItemId = R.id.navigation_wallet
                        val fragment2 = wallet.newInstance("")
                        addFragment(fragment2)
                    }

                    "withdraw2" -> {
                        navigationView.selectedItemId = R.id.navigation_wallet
                        val openFragment4 = wallet.newInstance("")
                        bundle.putInt("id", 1)
                        openFragment4.arguments = bundle
                        addFragment(openFragment4)
                    }

                    "trades" -> {
                        navigationView.selectedItemId = R.id.navigation_trades
                    }
                    "account" -> {
                        navigationView.selectedItemId = R.id.navigation_account
                        val fragment2 = account.newInstance()
                        addFragment(fragment2)
                    }
                    "privateKey" -> {
                        // These branches show a fragment without touching the bottom bar, so the
                        // previously selected item stays highlighted.
                        val openFragment2 = coin_pk.newInstance()
                        addFragment(openFragment2)
                    }
                    "passphrase" -> {
                        val openFragment5 = passphrase_show_setting.newInstance()
                        addFragment(openFragment5)
                    }
                    "backup" -> {
                        val openFragment2 = Backup.newInstance()
                        addFragment(openFragment2)
                    }
                    "ExWowbitEth" -> {
                        val openFragment2 = ExWowbitEth.newInstance()
                        addFragment(openFragment2)
                    }
                    "pendingwwbeth" -> {
                        // The request is asynchronous, so the lambda runs when the POST answers.
                        // Only an exact "true" shows the pending screen; any other reply goes back
                        // to ExWowbitEth.
                        sendConvertAsset(fragment7!!) { response ->
                            if (response == "true") {
                                // If convert asset api success

                                val openFragment2 = pending_wwbeth.newInstance("Pending")
                                addFragment(openFragment2)
                            } else {
                                // ElseIf convert asset api failed

                                val openFragment2 = ExWowbitEth.newInstance()
                                addFragment(openFragment2)
                            }
                        }
                    }
                    "pendingwwbethNoti" -> {
                        // The loop keeps the last user's WWB address, or "none" when userData is
                        // empty, and getConvertAsset queries that value.
                        var wLocal = "none"
                        for (data in userData) {
                            wLocal = data.wwbWalletAddress
                        }
                        // Of the four strings the callback returns, this branch uses only the
                        // first, where an exact "true" means success, and the second, which is
                        // handed to the pending screen.
                        commonLib.getConvertAsset(applicationContext, wLocal) { res: String, resSwap: String, resStatus: String, resAddress: String ->
                            if (res == "true") {
                                // If convert asset api success

                                var openFragment2 = pending_wwbeth.newInstance(resSwap)
                                addFragment(openFragment2)
                            } else {
                                // ElseIf convert asset api failed
                                navigationView.selectedItemId = R.id.navigation_account
                                var openFragment2 = ExWowbitEth.newInstance()
                                addFragment(openFragment2)
                            }
                        }
                    }
                    "perform_lockup" -> {
                        // commit() writes the flag to disk before it returns, unlike apply(), so
                        // the flag is stored before the lockup task is launched.
                        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                        val editor = sharedPreferences.edit()
                        editor.putBoolean("isLockupRun", true)
                        editor.commit()

                        // Indexes 0 to 3 must exist. A shorter or missing array throws into the
                        // outer catch before any task starts, and the isLockupRun flag set above
                        // stays true.
                        val wwbWalletAddress = fragment6!![0]
                        val wwbPass = fragment6[1]
                        val lockAmount = fragment6[2]
                        val lockDuration = fragment6[3]

                        // The task gets the application context, which lives as long as the
                        // process, rather than this activity.
                        updateLockupBackground(
                            wwbWalletAddress,
                            wwbPass,
                            lockAmount,
                            lockDuration,
                            this.applicationContext
                        ).execute()

                        // The pending dialog appears at once; it does not wait for
                        // updateLockupBackground's result.
                        showLockSuccess(lockAmount, navigationView)
                    }
                    else -> {
                        if (fragment5 == "home") {
                            addFragment(home.newInstance())
                        }
                    }
                }
            }

            // Each log line is the sdf timestamp (eight date digits, an underscore, six time
            // digits), then " - ", then the message. appendLog receives the whole string.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO operation")
        } catch (e: Exception) {
            // Logs the class name and the exception message, then shows a generic dialog. The
            // exception is not rethrown, so the activity stays open with whatever was set up
            // before the failure.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(this.applicationContext, "Error Occured", "WOWOO operation failed")
        }
    }

    /**
     * Refreshes the push player id stored for this user, but only when the convert-asset lookup
     * for the user's ETH address returns something other than "no data" as its second string. The
     * address is the last user's ethWalletAddress, or "" when there are no users. playerId is read
     * once, before the request, so the value sent is the one current when this method was called.
     */
    private fun checkUserIdOneSignal(userData: List<UserData>) {

        //Check user id OneSignal
        var wLocal = ""

        for (i in userData) {
            wLocal = i.ethWalletAddress
        }

        var playerId = commonLib.getPlayerId()

        commonLib.getConvertAsset(applicationContext, wLocal) { _: String, status: String, _: String, _: String ->
            if (status != "no data") {
                // Already have data in database

                // Start updateOneSignal

                commonLib.updatePlayerIdOneSignal(
                    applicationContext,
                    wLocal,
                    playerId,
                    CheckUserIdStatusCallback
                )
            }
        }
    }

    /**
     * Opens the sell confirmation screen right away and also posts a high-priority notification
     * that reopens it. sellList joins price, room, buyer address and fee with commas: "10", "r1",
     * "0xab" and "0.1" give "10,r1,0xab,0.1". A comma inside any field shifts the fields when the
     * string is split. The request code and notification id are both 1234, so a newer notification
     * replaces the older one, and FLAG_UPDATE_CURRENT puts the new extras into the existing
     * PendingIntent.
     */
    fun performHeadsUpSellerNotification(price: String, room: String, buyerAddress: String, txFee: String) {
        try {
            var intent = Intent(this, sell_confirmation::class.java)
            intent.putExtra("changeFragment", "sell_confirm")
            intent.putExtra(
                "sellList",
                price + ","  + room + "," + buyerAddress + "," + txFee
            )
            startActivity(intent)

            val pendingIntent = PendingIntent.getActivity(this, 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from API 26. Creating an existing channel id again
            // does not duplicate it, so building the channel on every call adds nothing new.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = NotificationChannel(channelId, description, NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.GREEN
                notificationChannel.enableVibration(true)
                notificationManager.createNotificationChannel(notificationChannel)

                builder = Notification.Builder(this, channelId)
                    .setContentTitle("Wowoo Portal")
                    .setContentText("Buyer want to buy your coin: $price")
                    .setSmallIcon(R.drawable.wowoologo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.wowoologo))
                    .setContentIntent(pendingIntent)
                    .setVibrate(LongArray(0))
            } else {
                builder = Notification.Builder(this)
                    .setContentTitle("Wowoo Portal")
                    .setContentText("Buyer want to buy your coin: $price")
                    .setSmallIcon(R.drawable.wowoologo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.wowoologo))
                    .setContentIntent(pendingIntent)
                    .setVibrate(LongArray(0))
            }

            // Auto-cancel removes the notification when the user taps it.
            builder.setAutoCancel(true)
            notificationManager.notify(1234, builder.build())
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO performHeadsUpSellerNotification operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO seller notification operation failed")
        }
    }

    // Default checking system
    @RequiresApi(Build.VERSION_CODES.M)
    fun defaultCheckingSystem(app: SocketIO, UD: List<UserData>) {
        // Does not stop when the device is offline: it shows the connection dialog, and the socket
        // setup, version check and permission request still run. This is where the lateinit socket
        // and socketN get their values from the SocketIO application.
        try {
            if (!commonLib.isNetworkAvailable(this.applicationContext)) {
                // If no internet connection
                showConnectionDialog()
            }

            socket = app.getmSocket()
            socketN = app.getnSocket()

            // Passes both sockets, the user list and the app context to a CommonLibrary background
            // task; execute() returns immediately.
            CommonLibrary.backgroundTaskSocketIODouble(socket, socketN, UD, this.applicationContext).execute()

            // checkVersion reaches showVersionDialog only through an asynchronous callback, so the
            // version dialog may appear after the steps below have run.
            checkVersion()

            commonLib.allowPermission(applicationContext, this)
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully isNetworkAvailable operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Network operation failed")
        }
    }

    // Request permissions
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Ignores requestCode and grantResults and checks the live permission state instead.
        // PermissionsResultTask is scheduled only when both storage read and write are granted.
        // Timer runs it on its own background thread with no delay, not on the main thread.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                // Permission granted
                Timer().schedule(PermissionsResultTask(this, permissions), 0)
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO onRequestPermissionResult operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO Request Permission Result operation failed")
        }
    }

    // If scan QR code is called
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // parseActivityResult returns null for results that did not come from the scanner. A
            // scanner result with null contents means the scan was cancelled, and nothing is
            // stored.
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

            if (result != null) {
                if (result.contents != null) {
                    try {
                        val labelu = result.contents.toString()
                        try {
                            // deleteTXDataClient runs first, so the client table keeps only this
                            // scan's row, with id "1" and the scanned text in st.
                            var listCointempmorning = TXListData()
                            listCointempmorning.id = "1"
                            listCointempmorning.st = labelu
                            dbh.deleteTXDataClient()
                            dbh.insertTXClient(listCointempmorning)
                            dbh.close()
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO onActivityResult operation")
                        } catch (e: Exception) {
                            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
                            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO onActivityResult operation failed")
                        }

                        commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO onActivityResult operation")
                    } catch (e: Exception) {
                        commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
                        commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO Activity Result operation failed")
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO onActivityResult operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO Activity Result operation failed")
        }
    }

    // If click back button in main home
    override fun onBackPressed() {
        // Back never closes the activity directly. It resets isDialogShown, then asks for
        // confirmation; only the Yes listener acts, and No just dismisses the dialog.
        // super.onBackPressed is not called, so fragments get no back handling here.
        editSharedPrefences()
        try {
            AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Closing Wowoo Portal").setMessage("Are you sure you want to close this app?").setPositiveButton("Yes",
                OnBackPressedDialogListener(this)
            ).setNegativeButton("No", null).show()
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO onBackPressed operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO Back Pressed operation failed")
        }
    }

    // If sell coin successfully pop a dialog notification
    @SuppressLint("SetTextI18n")
    private fun openDialog(userData: List<UserData>) {
        // Shows the sell-success dialog from the temporary exchange list, sends that list to the
        // server and the local store, then clears the temporary table. With several rows each row
        // overwrites the texts, so the dialog shows the last row and that row's coins choose the
        // images. Names are matched after lowercasing: "Ethereum" with value "0.5" shows "0.5
        // ETH". An unknown name adds no suffix and leaves the layout's default image. With no rows
        // the views stay as laid out, and the JSON "[]" is still emitted.
        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.sell_success)
            val coinSellText = dialog.findViewById(R.id.txtCoinSell1) as TextView
            val coinReceiveText = dialog.findViewById(R.id.txtCoinReceive1) as TextView

            var sCoin = ""
            var rCoin = ""
            val sImage = dialog.findViewById(R.id.sellingCryptoImg) as ImageView
            val rImage = dialog.findViewById(R.id.buyingCryptoImg) as ImageView
            val button = dialog.findViewById(R.id.btnOkay) as Button
            var list: List<ExchangeListData> = dbh.readDataClientExchangeListTemp()

            // Get data from client exchange list temp table
            for (i in list) {
                sCoin = i.sCoin.lowercase()
                rCoin = i.rCoin.lowercase()

                var sCoinF = ""
                var rCoinF = ""

                when (sCoin) {
                    "wowbit" -> {
                        sCoinF = " WWB"
                    }
                    "ethereum" -> {
                        sCoinF = " ETH"
                    }
                    "bitcoin" -> {
                        sCoinF = " BTC"
                    }
                    "lifex" -> {
                        sCoinF = " LFX"
                    }
                }

                when (rCoin) {
                    "wowbit" -> {
                        rCoinF = " WWB"
                    }
                    "ethereum" -> {
                        rCoinF = " ETH"
                    }
                    "bitcoin" -> {
                        rCoinF = " BTC"
                    }
                    "lifex" -> {
                        rCoinF = " LFX"
                    }
                }
                coinSellText.text = i.sValue + sCoinF
                coinReceiveText.text = i.rValue + rCoinF
            }

            // The list is serialized before the delete below. The emit and insertLocal work on
            // this in-memory list, so clearing the table afterwards does not affect them.
            val json = GsonBuilder().setPrettyPrinting().create().toJson(list)
            socketN.emit("insertWowoo", json)
            commonLib.insertLocal(applicationContext, list, userData, socket, dbh)

            // Delete the data from client list temp table
            dbh.deleteDataClientExchangeListTemp()

            // The images use sCoin and rCoin as left by the loop's last row; they stay "" when the
            // list is empty, and then no image is set.
            when (sCoin) {
                "wowbit" -> {
                    sImage.setImageResource(R.drawable.wowoo_logo50px)
                }
                "ethereum" -> {
                    sImage.setImageResource(R.drawable.ethereum_redcircle)
                }
                "bitcoin" -> {
                    sImage.setImageResource(R.drawable.bitcoin_redcircle)
                }
                "lifex" -> {
                    sImage.setImageResource(R.drawable.liberty_redcircle)
                }
            }

            when (rCoin) {
                "wowbit" -> {
                    rImage.setImageResource(R.drawable.wowoo_logo50px)
                }
                "ethereum" -> {
                    rImage.setImageResource(R.drawable.ethereum_redcircle)
                }
                "bitcoin" -> {
                    rImage.setImageResource(R.drawable.bitcoin_redcircle)
                }
                "lifex" -> {
                    rImage.setImageResource(R.drawable.liberty_redcircle)
                }
            }

            button.setOnClickListener (OpenDialogClickListener(this, dialog))

            // Cancelling with Back opens trades with id 2 instead of staying on the current
            // screen; the OK button is handled by OpenDialogClickListener.
            dialog.setOnCancelListener {
                val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
                navigationView.selectedItemId = R.id.navigation_trades
                val fragment2 = trades.newInstance()
                val bundle = Bundle()
                bundle.putInt("id", 2)
                fragment2.arguments = bundle
                addFragment(fragment2)
                dialog.dismiss()
            }
            dialog.show()
            // Runs after the dialog is shown, with the same userData and socket used above.
            commonLib.sellerNoti(dbh, userData, socket)
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO openDialog operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO open dialog operation failed")
        }
    }

    // If buy coin successfully notify the seller and wait for the answer
    private fun openDialogBuy(buyList: String) {
        // Expects six comma-separated fields, in order: coinSell, coinReceive, addr, txfee,
        // buyerAddress and feeCarry. "5,10,A,0.2,B,F" stores "5", "10", "A", "B" and "F" in the
        // fields and emits ("0.2", "5", "B", "F") as buyingCoin. Fewer than six fields throws
        // IndexOutOfBoundsException before the emit, so nothing is sent; extra fields are ignored.
        // The waiting screen receives the whole original string.
        try {
            val list = buyList.split(",")
            coinSell = list[0]
            coinReceive = list[1]
            addr = list[2]
            buyerAddress = list[4]
            feeCarry = list[5]
            val txfee = list[3]

            socket.emit("buyingCoin", txfee, coinSell, buyerAddress, feeCarry)

            var intent = Intent(this, ProgressBarWaitingSeller::class.java)
            intent.putExtra("changeFragment", "buy_success")
            intent.putExtra(
                "buyList",
                buyList
            )
            startActivity(intent)
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO openDialogBuy operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO dialog buy operation failed")
        }
    }

    // If start lock
    fun showSuccessDialog(bnv: BottomNavigationView, lockAmount: String) {
        // Shows the lock amount with " WWB" appended in a dialog that an outside tap cannot close;
        // Back still cancels it. The Okay button goes to LesOkClickListener with the bottom bar
        // and this dialog.
        val dialog = Dialog(this@WOWOO)
        dialog.setContentView(R.layout.lock_success)
        dialog.setCanceledOnTouchOutside(false)
        val buyCoin = dialog.findViewById<TextView>(R.id.buycoin)
        val button = dialog.findViewById<Button>(R.id.btnOkay)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        buyCoin.text = lockAmount + " WWB"
        dialog.show()

        button.setOnClickListener (LesOkClickListener(this, bnv, dialog))
    }

    // If lottery is won
    fun showLotteryDialog(bnv: BottomNavigationView, value: String) {
        // Same shape as the lock dialog but uses the lottery layout and an " ETH" suffix. value is
        // shown as given, without any parsing.
        val dialog = Dialog(this@WOWOO)
        dialog.setContentView(R.layout.lottery_congrates)
        dialog.setCanceledOnTouchOutside(false)
        val buyCoin = dialog.findViewById<TextView>(R.id.total)
        val button = dialog.findViewById<Button>(R.id.btnOk)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        buyCoin.text = value + " ETH"
        dialog.show()


        button.setOnClickListener (LesOkClickListener(this, bnv, dialog))

    }

    // If lock failed
    fun showFailDialog(bnv: BottomNavigationView, lockAmount: String) {
        // Reuses the lock-success layout and swaps its image, title and sub-text to show a
        // failure, so a change to that layout affects both dialogs. The sub-text view must exist
        // in lock_success; only this method makes it visible.
        val dialog = Dialog(this@WOWOO)
        dialog.setContentView(R.layout.lock_success)
        dialog.setCanceledOnTouchOutside(false)
        val imageFail = dialog.findViewById<ImageView>(R.id.imageView1)
        val textFail = dialog.findViewById<TextView>(R.id.textView3)
        val textSubFail = dialog.findViewById<TextView>(R.id.textView4)
        val buyCoin = dialog.findViewById<TextView>(R.id.buycoin)
        val button = dialog.findViewById<Button>(R.id.btnOkay)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Change image resource
        imageFail.setImageResource((R.drawable.cancel2))

        // Change text
        textFail.text = "Fail Lock"
        textSubFail.visibility = View.VISIBLE
        textSubFail.text = "Sorry, please try again at \n Account > Lockup Campaign"

        buyCoin.text = lockAmount + " WWB"
        dialog.show()


        button.setOnClickListener (ShowFailDialogClickListener(bnv, dialog))

    }

    // If lockup campaign ended successfully
    fun showCongratDialog(totalAmount: String, interest: String, bnv: BottomNavigationView) {
        // interest is used as a multiplier of the locked amount: totalAmount "1000" and interest
        // "0.05" give 50.00 interest and 1050.00 total. BigDecimal keeps the digits exact, and
        // toPlainString avoids exponent notation. A non-numeric string throws
        // NumberFormatException; this method has no catch, so the exception reaches onCreate's
        // catch.
        val dialog = Dialog(this@WOWOO)
        dialog.setContentView(R.layout.lockup_noti)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val lockTxt = dialog.findViewById<TextView>(R.id.lockValueText)
        val interestTxt = dialog.findViewById<TextView>(R.id.interestTxt)
        val totalTxt = dialog.findViewById<TextView>(R.id.totalTxt)
        val button = dialog.findViewById<Button>(R.id.btnAgree)

        val lockCoin = BigDecimal(totalAmount)
        val interestCoin = BigDecimal(interest).multiply(lockCoin)
        val totalCoin = lockCoin.add(interestCoin)


        lockTxt.text = lockCoin.toPlainString() + " WWB"
        interestTxt.text = interestCoin.toPlainString() + " WWB"
        totalTxt.text = totalCoin.toPlainString() + " WWB"

        button.setOnClickListener (ShowCongratDialogClickListener(bnv, dialog))

        dialog.show()
    }

    // If successfully start lockup campaign
    private fun showLockSuccess(amount: String, navigationView1: BottomNavigationView) {
        // The amount is shown as passed, with " WWB" appended. The agree button uses the same
        // LesOkClickListener as the success and lottery dialogs.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.pending_lock)
        dialog.setCanceledOnTouchOutside(false)
        val lockAmoutTxt = dialog.findViewById<TextView>(R.id.pricewwb)
        lockAmoutTxt.text = "$amount WWB"
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val btnagree = dialog.findViewById<Button>(R.id.btnAgree)
        btnagree.setOnClickListener (LesOkClickListener(this, navigationView1, dialog))

        dialog.show()
    }

    fun openDialogSellConfirm(price: String, room: String, buyerAddress: String, txFee: String) {
        // Builds the same sell_confirmation intent and comma-joined sellList as
        // performHeadsUpSellerNotification, but only starts the screen and posts no notification.
        try {
            var intent = Intent(this, sell_confirmation::class.java)
            intent.putExtra("changeFragment", "sell_confirm")
            intent.putExtra(
                "sellList",
                price + ","  + room + "," + buyerAddress + "," + txFee
            )
            startActivity(intent)
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO openDialogSellConfirm operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO dialog sell confirm operation failed")
        }
    }

    // Sign transaction les to get data
    @SuppressLint("SetTextI18n")
    private fun proceedTxLES(userData: List<UserData>) {
        // Reads the pending client transaction and sends an LFX token transfer from the user's LES
        // wallet address. Each loop keeps its last row, so with several pending rows only the last
        // one is sent. With no rows every field stays "", and empty strings are passed on. A fee
        // that is not a number throws; this method's outer catch only logs it and shows no dialog.
        try {
            val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
            var id :String = ""
            var age1 : String = ""
            var age: String = ""
            var timestamp: String = ""
            var value1: String = ""
            var value: String = ""

            val data: List<TXListData> = dbh.readTXDataClient()
            val password: List<UserData> = dbh.rud6()

            for (data in data) {
                id = data.id
                age = data.st
                age1 = data.sv
                timestamp = data.timestamp
                value = data.fee
                // The fee goes through a Double and back to BigDecimal: "0.00001" becomes 1.0E-5
                // and ends as "0.000010", and "21000" ends as "21000.0". Only value1 carries this
                // form; value stays as stored.
                var valuebigdecimal = value.toDouble()
                value1 = BigDecimal(valuebigdecimal.toString()).toPlainString()
            }

            var hfunction = ETHfunction()

            var age2: String = ""
            var echg5: String = ""
            // This try covers only the address and key lookups. If one fails, the send below still
            // runs with whatever was read, possibly empty strings.
            try {

                for (data in userData) {
                    age2 = data.lesWalletAddress
                }
                for (data in password) {
                    echg5 = data.extra6
                }


                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO ETH Transaction operation")
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
                commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO ETH Transaction operation failed")
            }

            // Arguments go in order: st, sv, the wallet address, extra6, the raw fee and the token
            // symbol. The handler gets each value wrapped in its own ref, with value1 as the
            // formatted fee.
            hfunction.createRawTransactionErc20(
                age,
                age1,
                age2,
                echg5,
                value,
                "LFX",
                ProceedTxLesCallback(this, ref(id), ref(age2), ref(age), ref(age1), ref(timestamp), navigationView, hfunction, ref(value1), userData)
            )
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun proceedTxWWX(userData: List<UserData>) {
        // Same steps as proceedTxLES but with the WWX wallet address and token symbol; the outer
        // catch here also shows an error dialog.
        try {
            val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
            var id :String = ""
            var age1 : String = ""
            var age: String = ""
            var timestamp: String = ""
            var value1: String = ""
            var value: String = ""

            val data: List<TXListData> = dbh.readTXDataClient()
            val password: List<UserData> = dbh.rud6()

            for (data in data) {
                id = data.id
                age = data.st
                age1 = data.sv
                timestamp = data.timestamp
                value = data.fee
                var valuebigdecimal = value.toDouble()
                value1 = BigDecimal(valuebigdecimal.toString()).toPlainString()
            }

            var hfunction = ETHfunction()

            var age2: String = ""
            var echg5: String = ""
            try {

                for (data in userData) {
                    age2 = data.wwxWalletAddress
                }
                for (data in password) {
                    echg5 = data.extra6
                }


                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO WWX Transaction operation")
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
                commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO WWX Transaction operation failed")
            }

            hfunction.createRawTransactionErc20(
                age,
                age1,
                age2,
                echg5,
                value,
                "WWX",
                ProceedTxWwxResultHandler(this, ref(id), ref(age2), ref(age), ref(age1), ref(timestamp), navigationView, hfunction, ref(value1), userData)
            )
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO WWX Transaction operation failed")
        }
    }

    // Sign transaction eth to get data
    @SuppressLint("SetTextI18n")
    private fun proceedTxETH(userDataList: List<UserData>) {
        // Reads the same fields as the token sends but builds a plain ETH transaction with no
        // token symbol. Its handler gets the raw fee as a separate ref alongside the formatted
        // one.
        try {
            val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
            var id :String = ""
            var age1 : String = ""
            var age: String = ""
            var timestamp: String = ""
            var value1: String = ""
            var value: String = ""

            val data: List<TXListData> = dbh.readTXDataClient()
            val password: List<UserData> = dbh.rud6()

            for (data in data) {
                id = data.id
                age = data.st
                age1 = data.sv
                timestamp = data.timestamp
                value = data.fee
                var valuebigdecimal = value.toDouble()
                value1 = BigDecimal(valuebigdecimal.toString()).toPlainString()
            }

            var hfunction = ETHfunction()

            var age2: String = ""
            var echg5: String = ""
            try {

                for (data in userDataList) {
                    age2 = data.ethWalletAddress
                }
                for (data in password) {
                    echg5 = data.extra6
                }


                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO ETH Transaction operation")
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
                commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO ETH Transaction operation failed")
            }

            hfunction.createRawTransactionEth(
                age,
                age1,
                age2,
                echg5,
                value,
                EthTxResultHandler(this, ref(id), ref(age2), ref(age), ref(age1), ref(value), ref(timestamp), navigationView, hfunction, ref(value1), userDataList)
            )
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
        }
    }

    // Sign transaction btc to get data
    @SuppressLint("SetTextI18n")
    private fun proceedTxBTC(userData: List<UserData>) {
        // Unlike the ETH-style sends, this keeps sf, takes both btcWallet and btcWalletAddress
        // from the last user row and takes extra2 from rud2. It builds the transaction record
        // before the call, so the callback only has to add the result.
        try {
            val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
            var firstname: String = ""
            var age1 : String = ""
            var age: String = ""
            var timestamp: String = ""
            var value: String = ""

            val data: List<TXListData> = dbh.readTXDataClient()


            for (data in data) {
                firstname = data.sf
                age = data.st
                age1 = data.sv
                timestamp = data.timestamp
                value = data.fee
            }

            var cfunction = BTCfunction()

            var btcWallet: String = ""
            var btcwalletaddress: String = ""

            for (data in userData) {
                btcWallet = data.btcWallet
                btcwalletaddress = data.btcWalletAddress
            }

            var btcwallet: String = ""
            for (data in dbh.rud2()) {
                btcwallet = data.extra2
            }

            val txList = TXListDataTx()
            txList.sf = firstname
            txList.st = age
            txList.sv = age1
            txList.ctype = "BTC"
            txList.txtype = "Send"
            txList.timestamp = timestamp

            // The fee string is scaled by 1000000 exactly: "0.5" becomes 500000.0 and "0.0001"
            // becomes 100.0000. An empty fee, as happens when there is no pending row, throws
            // NumberFormatException and reaches the catch below.
            var valueint = BigDecimal(value)
            var val2 = BigDecimal.valueOf(1000000)
            var afterDecimal = valueint.multiply(val2)

            cfunction.createRawTransactionBtcWithoutSC(
                applicationContext,
                btcWallet,
                btcwalletaddress,
                age,
                age1,
                btcwallet,
                afterDecimal,
                ProceedTxBtcCallback(this, txList, navigationView, cfunction, userData)
            )
            // Logged as a success once the request is handed off; the actual outcome arrives later
            // in ProceedTxBtcCallback.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO BTC Transaction operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", " WOWOO BTC Transaction operation failed")
        }
    }

    // Sign transaction wwb to get data
    @SuppressLint("SetTextI18n")
    private fun proceedTxWWB(userData: List<UserData>) {
        // Same as the other token sends but with the "WWB" symbol and the ethWalletAddress of the
        // last user row. The reply starts the WwbResultHandler chain.
        try {
            val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
            var id :String = ""
            var age1 : String = ""
            var age: String = ""
            var timestamp: String = ""
            var value1: String = ""
            var value: String = ""

            val data: List<TXListData> = dbh.readTXDataClient()
            val password: List<UserData> = dbh.rud6()

            for (data in data) {
                id = data.id
                age = data.st
                age1 = data.sv
                timestamp = data.timestamp
                value = data.fee
                var valuebigdecimal = value.toDouble()
                value1 = BigDecimal(valuebigdecimal.toString()).toPlainString()
            }

            var hfunction = ETHfunction()

            var age2: String = ""
            var echg5: String = ""
            try {

                for (data in userData) {
                    age2 = data.ethWalletAddress
                }
                for (data in password) {
                    echg5 = data.extra6
                }


                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO WWB Transaction operation")
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
                commonLib.showErrorDialog(applicationContext, "Error Occured", "WOWOO WWB Transaction operation failed")
            }

            hfunction.createRawTransactionErc20(
                age,
                age1,
                age2,
                echg5,
                value,
                "WWB",
                WwbResultHandler(this, ref(id), ref(age2), ref(age), ref(age1), ref(value), ref(timestamp), navigationView, hfunction, ref(value1), userData)
            )
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
        }
    }

    // Sign transaction gas to get data
    @SuppressLint("SetTextI18n")
    private fun proceedTxGAS(userData: List<UserData>) {
        // Takes uid from the last user row and extra8 from rud8. The fee is passed as stored,
        // without the Double formatting the token sends apply. All fields stay "" when the tables
        // are empty.
        try {
            val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
            var id :String = ""
            var age1 : String = ""
            var age: String = ""
            var timestamp: String = ""
            var value: String = ""
            val data: List<TXListData> = dbh.readTXDataClient()

            for (data in data) {
                id = data.id
                age = data.st
                age1 = data.sv
                timestamp = data.timestamp
                value = data.fee
            }

            var ofunction = NEOfunction()

            var age2: String = ""

            for (data in userData) {
                age2 = data.uid
            }

            var data6: List<UserData> = dbh.rud8()
            var echg8: String = ""

            for (data in data6) {
                echg8 = data.extra8
            }

            ofunction.createRawTransactionGas(
                applicationContext,
                echg8,
                age,
                age1,
                value,
                GasTxResultHandler(this, navigationView, ref(id), ref(age2), ref(age), ref(age1), ref(value), ref(timestamp), userData)
            )
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
        }
    }

    // Check version
    fun checkVersion() {
        // Sends the installed versionName to appVersion. Only the callback's reply, through
        // showVersionDialog, decides whether a dialog appears. The success log means the request
        // was issued, not that it finished.
        try {
            val currentVersion = this@WOWOO.applicationContext.packageManager.getPackageInfo(this@WOWOO.applicationContext.packageName, 0).versionName
            commonLib.appVersion(currentVersion, applicationContext) { response ->
                showVersionDialog(response)
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully checkVersionAndNetworkAvailability")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Version and network availability failed")
        }
    }

    // Check downtime
    fun checkDowntime() {
        commonLib.checkDowntime(applicationContext, this.supportFragmentManager)
    }


    fun showVersionDialog(result: String) {
        // Only the exact reply "Failed" shows the dialog; any other text, including an empty one,
        // does nothing.
        try {
            if (result == "Failed") {
                // runOnUiThread posts the task to the main thread when the callback arrives on
                // another thread, and runs it at once when already on the main thread.
                this@WOWOO.runOnUiThread(ShowVersionDialogTask(this@WOWOO))
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully showVersionDialog")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Version dialog failed")
        }
    }

    fun hidebnv() {
        // GONE also gives the bar's space to the content, and showbnv reverses that. Neither
        // method checks the current state, so repeated calls change nothing.
        val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
        navigationView.visibility = View.GONE

    }

    fun showbnv() {
        val navigationView = findViewById<BottomNavigationView>(R.id.navigation)
        navigationView.visibility = View.VISIBLE
    }

    // If no internet connection
    fun showConnectionDialog() {
        // The dialog cannot be dismissed with Back or an outside tap, so the user must choose.
        // Retry starts the splash screen on top of this activity without finishing it. Cancel
        // finishes this activity and its task affinity, then ends the process with exit code -1.
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("No internet connection!")
        alertDialog.setCancelable(false)
        alertDialog.setMessage("Wowoo Portal application requires internet connection to proceed. Please turn on your internet connection")
        alertDialog.setPositiveButton(
            "Retry",
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                val splash = Intent(this@WOWOO, splash_screen::class.java)
                startActivity(splash)
            })
        alertDialog.setNegativeButton(
            "Cancel",
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                finish()
                moveTaskToBack(true)
                finishAffinity()
                exitProcess(-1)
            })
        alertDialog.create().show()
    }

    private fun sendConvertAsset(swapList: Array<String>, callback: (String) -> Unit) {
        // Maps swapList positions 0 to 10 onto the fields id, erc20, amount, nep5, status, type,
        // date, player_id, lockup, value and period. Fewer than eleven entries throws before any
        // request is made. The POST is asynchronous and its reply reaches callback through
        // SendConvertAssetCallback, so the success log only means the request was started.
        try {
            val body = hashMapOf(
                "id" to swapList[0], "erc20" to swapList[1], "amount" to swapList[2],
                "nep5" to swapList[3], "status" to swapList[4], "type" to swapList[5],
                "date" to swapList[6], "player_id" to swapList[7], "lockup" to swapList[8],
                "value" to swapList[9], "period" to swapList[10]
            )

            OkHttpRequest().POST(
                "https://swap.example/dev/api/v1/convertWWB",
                body, SendConvertAssetCallback(Ref.ObjectRef(), callback)
            )
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully sendconvertAsset operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Send coonvert asset operation failed")
        }
    }

    /**
     * Copies the four lockup values into fields for doInBackground. player_id is read when the
     * task is built, on the constructing thread, not when the task runs.
     */
    class updateLockupBackground(wwbWalletAddress: String, wwbPass: String, lockAmount: String, lockDuration: String, context: Context) : AsyncTask<Void, Void, String>() {

        val commonLibrary = CommonLibrary()
        var player_id = commonLibrary.getPlayerId()
        var wwbWalletAddress = wwbWalletAddress
        var wwbPass = wwbPass
        var lockAmount = lockAmount
        var lockDuration = lockDuration
        var context = context
        /**
         * Starts as true and changes only if the updateLockup handler runs.
         */
        var resultStatus: Boolean = true

        override fun doInBackground(vararg params: Void?): String {

            // updateLockup takes a handler, so the outcome arrives in resultStatus, not through
            // this method's return value.
            commonLibrary.updateLockup(context, player_id, wwbWalletAddress, wwbPass, lockAmount, lockDuration) { resultStatus = it }

            return ""
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
        }
    }

    /**
     * Copies everything it needs from the constructor into fields so doInBackground can run off
     * the main thread. activity serves both for runOnUiThread and as a Context. errMessage is
     * written on the background thread and read in onPostExecute, which AsyncTask runs on the main
     * thread after doInBackground returns.
     */
    class BackgroundTask(
        dataBaseHandler: DataBaseHandler,
        sockets: Socket,
        socketNN: Socket,
        UD: List<UserData>,
        activity: AppCompatActivity
    ) : AsyncTask<Void, Void, String>() {
        var dbh: DataBaseHandler = dataBaseHandler
        var socket: Socket = sockets
        var commonLib: CommonLibrary = CommonLibrary()
        /**
         * A separate instance from the activity's formatter. SimpleDateFormat keeps mutable state,
         * and this one is used on the background thread.
         */
        var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        var socketN: Socket = socketNN
        var userData: List<UserData> = UD
        @SuppressLint("StaticFieldLeak")
        var activity: AppCompatActivity = activity
        private var errMessage: String = ""

        companion object {
            /** The "insertingWowoo" listener that the last task registered. */
            private var insertingListener: Emitter.Listener? = null
        }

        // Background task
        @SuppressLint("SetTextI18n")
        override fun doInBackground(vararg params: Void?): String? {
            try {
                // Emits the literal "Empty" only when readData returns no rows.
                if (dbh.readData().isEmpty()) {
                    socketN.emit("insertWowoo", "Empty")
                }

                // Each received payload is inserted through commonLib, on its own handler (the task's
                // dbh is closed by Refreshcoin's writes on other threads). The listener that an
                // earlier task registered is removed first, so only the latest one stays; the
                // one-shot listeners of other screens stay.
                insertingListener?.let { socketN.off("insertingWowoo", it) }
                socketN.on("insertingWowoo"        , Emitter.Listener {
                    commonLib.insert(it[0].toString(), userData, socket, DataBaseHandler(activity))
                }.also { insertingListener = it })

                // Each balance call takes a callback. An empty string is skipped; any other value
                // is handed to a runnable posted to the main thread with runOnUiThread.
                val refreshCoin = Refreshcoin(dbh, userData)

                refreshCoin.balanceLes {
                    if (it != "") {
                        activity.runOnUiThread(LfxResultRunnable(it))
                    }
                }
                refreshCoin.balanceWwx {
                    if (it != "") {
                        // Fully qualified because an unqualified name here would resolve to the
                        // nested WOWOO.WwxResultRunnable, which takes a handler; the package-level
                        // class takes a single string.
                        activity.runOnUiThread(com.solrelix.obc.wowoo.WwxResultRunnable(it))
                    }
                }
                refreshCoin.balanceBtc(activity) { balance, addressBalance ->
                    if (balance != "") {
                        // A BTC balance must also look like a plain decimal: "0.0123" and "-2"
                        // pass, while ".5", "1e-3" and "NaN" are dropped. addressBalance is passed
                        // on without any check.
                        if (balance.matches("-?\\d+(\\.\\d+)?".toRegex())) {
                            activity.runOnUiThread(BtcResultRunnable(balance, addressBalance))
                        }
                    }
                }

                refreshCoin.balanceEth(activity) { balance ->
                    if (balance != "") {
                        activity.runOnUiThread(EthResultRunnable(balance))
                    }
                }
                refreshCoin.balanceWwb(activity) { balance ->
                    if (balance != "") {
                        activity.runOnUiThread(WwbResultRunnable(balance))
                    }
                }
                refreshCoin.balanceWwb2(activity) { balance ->
                    if (balance != "") {
                        activity.runOnUiThread(Wwb2ResultRunnable(balance))
                    }
                }

                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully WOWOO background operation")
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + this::class.java.getSimpleName() + " " + e.message)
                errMessage = "Error at  WOWOO background operation"
            }

            return ""
        }

        override fun onPostExecute(result: String) {
            // Shows a dialog only when the catch above set errMessage; otherwise the task ends
            // without a message.
            if (errMessage != "") {
                commonLib.showErrorDialog(activity, "Oops, something went wrong", errMessage)
            }
        }
    }

    /**
     * Resets isDialogShown to false with apply(), which writes in the background. It runs on Back
     * and every time the activity stops, so the flag is false again whenever the screen leaves the
     * foreground.
     */
    fun editSharedPrefences() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
            this.applicationContext
        )
        var editor = sharedPreferences.edit()
        editor.putBoolean("isDialogShown", false)
        editor.apply()
    }

    override fun onStop() {
        super.onStop()
        editSharedPrefences()
    }

    private fun newmsg() {}

    // Holds a pending-send field for the result handlers, which read their fields through refs.
    private fun ref(value: String) = Ref.ObjectRef<String>().also { it.element = value }

    // Variables
    private var menuView: BottomNavigationMenuView? = null
    /**
     * Assigned only inside performHeadsUpSellerNotification; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var builder: Notification.Builder
    /**
     * Assigned only on API 26 and above, where channels exist.
     */
    private lateinit var notificationChannel: NotificationChannel
    /**
     * Every seller notification uses this channel id. A different id creates a new channel, and
     * the user's settings for the old one do not carry over.
     */
    private val channelId = "com.example.obc.WOWOO"
    private val description = "Wowoo Portal notification"
    private lateinit var notificationManager: NotificationManager
    /**
     * These fields are filled by openDialogBuy from the buyList fields and keep the last buy's
     * values.
     */
    private var coinSell: String = ""
    private var coinReceive: String =""
    private var addr: String = ""
    private var buyerAddress: String = ""
    private var feeCarry: String = ""
    /**
     * Both sockets are assigned in defaultCheckingSystem from the SocketIO application. socket
     * carries buyingCoin and sellerNoti; socketN carries insertWowoo and insertingWowoo.
     */
    lateinit var socket: Socket
    lateinit var socketN: Socket
    /**
     * A new handler on each use, so a close by one user (the rud and read calls close the database) cannot
     * break another running at the same time (the send, its balance refresh, the background task).
     */
    val dbh get() = DataBaseHandler(this)
    var commonLib = CommonLibrary()
    var new: String = ""
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    /**
     * First stage of the WWB send; it receives the raw-transaction reply from
     * createRawTransactionErc20. The three exact error messages, and any reply containing a space,
     * count as failure and go to ProceedTxWwbFailedRunnable on the main thread. Any other reply, a
     * string without spaces, is sent for validation. The refs are only read later, by the
     * runnables at the end of the chain.
     */
    internal class WwbResultHandler(
        val activity: WOWOO,
        val id: Ref.ObjectRef<String>,
        val user: Ref.ObjectRef<String>,
        val sTo: Ref.ObjectRef<String>,
        val sValue: Ref.ObjectRef<String>,
        val gPrice: Ref.ObjectRef<String>,
        val sTimeStamp: Ref.ObjectRef<String>,
        val bnv: BottomNavigationView,
        val ethFunction: ETHfunction,
        val fee: Ref.ObjectRef<String>,
        val userData: List<UserData>
    ) : Function1<String, Unit> {
        override fun invoke(res: String) {

            if (res != "You do not have enough in your wallet to send that much." &&
                res != "Invalid receiver address" &&
                res != "Invalid private Key" &&
                res.contains(" ") == false
            ) {
                ethFunction.validateRawTransaction(
                    res,
                    WwbValidatedHandler(this, res),
                )
            } else {
                activity.runOnUiThread(ProceedTxWwbFailedRunnable(this, res))
            }
        }
    }

    /**
     * Second stage. Only the exact text "Invalid raw transaction hash!" fails. Every other
     * validation reply leads to broadcasting the original raw transaction res, not the validation
     * reply.
     */
    internal class WwbValidatedHandler(
        val parent: WwbResultHandler,
        private val res: String,
    ) : Function1<String, Unit> {
        override fun invoke(result: String) {
            if (result == "Invalid raw transaction hash!") {
                parent.activity.runOnUiThread(WwbInvalidHashRunnable(this))
            } else {
                parent.ethFunction.broadcastRawTransaction(res, WwbBroadcastHandler(this))
            }
        }
    }


    /**
     * Third stage. It gets the broadcast reply and reaches the activity through two parent links
     * to post the result dialog.
     */
    internal class WwbBroadcastHandler(
        val parent: WwbValidatedHandler,
    ) : Function1<String, Unit> {
        override fun invoke(finalResult: String) {

            // These two exact node messages get their own failure dialog; any other result is
            // shown by WwbSuccessRunnable, as a failure when it is error text.
            if (finalResult == "errorRpcError: -27 Transaction already in block chain" ||
                finalResult == "Returned error: insufficient funds for gas * price + value"
            ) {
                parent.parent.activity.runOnUiThread(WwbErrorRunnable(this, finalResult))
            } else {
                parent.parent.activity.runOnUiThread(WwbSuccessRunnable(this, finalResult))
            }
        }
    }


    /**
     * Builds the send record, shows the result dialog, refreshes the balance, then stores the
     * record. A reply containing a space counts as failure: "0xabc" shows as a successful send
     * with that text as txid, while any error sentence shows as a failure. fee ends as "Waiting "
     * plus the formatted fee, because the later assignment replaces the gas price.
     */
    internal class WwbSuccessRunnable(
        private val parent: WwbBroadcastHandler,
        private val finalResult: String,
    ) : Runnable {
        override fun run() {
            val tx = TXListDataTx()
            tx.id = parent.parent.parent.id.element
            tx.sf = parent.parent.parent.user.element
            tx.st = parent.parent.parent.sTo.element
            tx.sv = parent.parent.parent.sValue.element
            tx.txid = finalResult
            tx.fee = parent.parent.parent.gPrice.element
            tx.ctype = "WWB"
            tx.txtype = "Send"
            tx.fee = "Waiting ${parent.parent.parent.fee.element}"
            tx.timestamp = parent.parent.parent.sTimeStamp.element

            val dialog = Dialog(parent.parent.parent.activity)
            dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
            val resultImage =
                dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result) as TextView
            val messageText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message) as TextView
            val failed = finalResult.contains(" ")
            resultImage.setImageResource(if (failed) com.solrelix.obc.wowoo.R.drawable.cancel2red else com.solrelix.obc.wowoo.R.drawable.checked2red)
            resultText.text = if (failed) "Transaction failed!" else "Transaction send successful!"
            messageText.text = finalResult
            val okayButton =
                dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

            // The balance refresh uses a fresh database handler and posts its result to
            // WwbBalanceRunnable only when the result is non-empty.
            val refreshcoin = Refreshcoin(parent.parent.parent.activity.dbh, parent.parent.parent.userData)
            refreshcoin.balanceEth(
                parent.parent.parent.activity.applicationContext!!,
                { res ->
                    if (res != "") {
                        parent.parent.parent.activity.runOnUiThread(WwbBalanceRunnable(res))
                    }
                },
            )
            // OK and cancel both switch to the transaction tab and show a new transaction
            // fragment. Setting selectedItemId may already show one through the navigation
            // listener, and addFragment then replaces it.
            okayButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parent.parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val transaction1 = transaction.newInstance()
                    parent.parent.parent.activity.addFragment(transaction1)
                    dialog.dismiss()
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    parent.parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val newWalletFragment = transaction.newInstance()
                    parent.parent.parent.activity.addFragment(newWalletFragment)
                    dialog.dismiss()
                }
            })
            dialog.show()
            // The record is stored after the dialog is shown. The pending client row is then
            // cleared, so a later walletThen route does not find this send again.
            tx.txstatus = if (failed) "Failed" else "Success"
            parent.parent.parent.activity.dbh.insertTX(tx)
            parent.parent.parent.activity.dbh.deleteTXDataClient()
        }
    }

    internal class WwbBalanceRunnable(
        private val res: String,
    ) : Runnable {
        /**
         * Writes to a static view reference on Ethereum; the ?. skips the update when that
         * reference is null. A non-numeric res throws NumberFormatException on the main thread.
         */
        override fun run() {
            Ethereum.tvresultE
                ?.setText(BigDecimal(res).toPlainString() + " WWB")

        }
    }


    internal class WwbErrorRunnable(
        private val parent: WwbBroadcastHandler,
        private val finalResult: String,
    ) : Runnable {
        /**
         * Handles the two node errors singled out by WwbBroadcastHandler. The already-in-chain
         * message is stored and shown as a duplicate notice; the other, the insufficient-funds
         * message, gets its own text. The record's txid holds this message, its fee is empty and
         * its status is Failed.
         */
        override fun run() {
            val tx = TXListDataTx()
            tx.id = parent.parent.parent.id.element
            tx.sf = parent.parent.parent.user.element
            tx.st = parent.parent.parent.sTo.element
            tx.sv = parent.parent.parent.sValue.element
            tx.fee = parent.parent.parent.gPrice.element
            tx.ctype = "WWB"
            tx.txtype = "Send"
            tx.fee = ""
            tx.timestamp = parent.parent.parent.sTimeStamp.element

            val dialog = Dialog(parent.parent.parent.activity)
            dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
            val resultImage =
                dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result) as TextView
            val messageText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message) as TextView
            resultImage.setImageResource(com.solrelix.obc.wowoo.R.drawable.cancel2red)
            resultText.text = "Transaction failed!"
            if (finalResult == "errorRpcError: -27 Transaction already in block chain") {
                tx.txid = "Duplicate transaction found. Transaction already in block chain"
                messageText.text =
                    "Duplicate transaction found. Transaction already in block chain"
            } else {
                tx.txid = "insufficient funds for gas * price + value"
                messageText.text = "insufficient funds for gas * price + value"
            }
            val okayButton =
                dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

            okayButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parent.parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val transaction1 = transaction.newInstance()
                    parent.parent.parent.activity.addFragment(transaction1)
                    dialog.dismiss()
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    parent.parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val newWalletFragment = transaction.newInstance()
                    parent.parent.parent.activity.addFragment(newWalletFragment)
                    dialog.dismiss()
                }
            })
            dialog.show()
            tx.txstatus = "Failed"
            parent.parent.parent.activity.dbh.insertTX(tx)
            parent.parent.parent.activity.dbh.deleteTXDataClient()
        }
    }


    internal class WwbInvalidHashRunnable(
        private val parent: WwbValidatedHandler,
    ) : Runnable {
        /**
         * Reached when validation rejects the raw transaction; it records and shows a fixed
         * failure message. Its parent sits one level nearer WwbResultHandler than in the other
         * runnables, so fields are read through parent.parent.
         */
        override fun run() {
            val tx = TXListDataTx()
            tx.id = parent.parent.id.element
            tx.sf = parent.parent.user.element
            tx.st = parent.parent.sTo.element
            tx.sv = parent.parent.sValue.element
            tx.fee = parent.parent.gPrice.element
            tx.ctype = "WWB"
            tx.txtype = "Send"
            tx.fee = ""
            tx.timestamp = parent.parent.sTimeStamp.element

            val dialog = Dialog(parent.parent.activity)
            dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
            val resultImage =
                dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result) as TextView
            val messageText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message) as TextView
            resultImage.setImageResource(com.solrelix.obc.wowoo.R.drawable.cancel2red)
            resultText.text = "Transaction failed!"
            tx.txid = "Failed to decode raw transaction. Raw hash been tampered"
            messageText.text = "Failed to decode raw transaction. Raw hash been tampered"
            val okayButton =
                dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

            okayButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val transaction1 = transaction.newInstance()
                    parent.parent.activity.addFragment(transaction1)
                    dialog.dismiss()
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val newWalletFragment = transaction.newInstance()
                    parent.parent.activity.addFragment(newWalletFragment)
                    dialog.dismiss()
                }
            })
            dialog.show()
            tx.txstatus = "Failed"
            parent.parent.activity.dbh.insertTX(tx)
            parent.parent.activity.dbh.deleteTXDataClient()
        }
    }


    //For WWX

    internal class WwxResultRunnable(
        private val parent: ProceedTxWwxResultHandler,
        private val res: String,
    ) : Runnable {
        /**
         * Failure dialog for the WWX send. It shows res as the message and stores the record as
         * Failed, with res as txid and an empty fee. Fields come straight from
         * ProceedTxWwxResultHandler, whose activity is named outer.
         */
        override fun run() {
            val tx = TXListDataTx()
            tx.id = parent.id.element
            tx.sf = parent.user.element
            tx.st = parent.sTo.element
            tx.sv = parent.sValue.element
            tx.txid = res
            tx.ctype = "WWX"
            tx.txtype = "Send"
            tx.fee = ""
            tx.timestamp = parent.sTimeStamp.element

            val dialog = Dialog(parent.outer)
            dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
            val resultImage =
                dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result) as TextView
            val messageText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message) as TextView
            // Uses the unqualified R here, while the other dialogs use com.solrelix.obc.wowoo.R.
            resultImage.setImageResource(R.drawable.cancel2red)
            resultText.text = "Transaction failed!"
            messageText.text = res
            val okayButton =
                dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

            okayButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val transaction1 = transaction.newInstance()
                    parent.outer.addFragment(transaction1)
                    dialog.dismiss()
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val newWalletFragment = transaction.newInstance()
                    parent.outer.addFragment(newWalletFragment)
                    dialog.dismiss()
                }
            })
            // As in the WWB dialogs, the record is stored and the pending row cleared after the
            // dialog is shown, whatever the user picks next.
            dialog.show()
            tx.txstatus = "Failed"
            parent.outer.dbh.insertTX(tx)
            parent.outer.dbh.deleteTXDataClient()
        }
    }
}
