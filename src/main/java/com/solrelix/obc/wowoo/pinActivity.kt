/*
 * Runs the six-digit PIN screen, starting in onCreate, which checks network, app version, downtime
 * and any stored PIN lock, then sets up the PIN view against the stored PIN. A correct entry
 * either confirms a new user's first PIN or opens a returning user's wallet. When no user row
 * existed at onCreate, it starts wallet creation and connects and authenticates the socket. It
 * then routes to the next screen by the changeFragment extra. Wrong entries are counted per
 * activity instance, and the third writes a timed lock row that checkPinLock reads on every
 * onCreate. Dialogs raised from Timer threads go through task classes that switch back to the UI
 * thread.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.telritro.passcodeview.PinView
import com.telritro.passcodeview.authenticator.PasscodeViewPinAuthenticator
import com.telritro.passcodeview.indicators.CircleIndicator
import com.telritro.passcodeview.interfaces.AuthenticationListener
import com.telritro.passcodeview.keys.KeyNamesBuilder
import com.telritro.passcodeview.keys.RoundKey

import io.socket.client.Socket

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer

import kotlin.system.exitProcess

class pinActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the listener is attached; the success handler reads the typed
     * digits from it.
     */
    private lateinit var mPinView: PinView
    /**
     * Counts failures within this activity instance only; it is only ever incremented and never
     * persisted, so a recreated activity starts again at 0.
     */
    private var counterPINInput : Int = 0
    /**
     * Assigned in defaultCheckingSystem and again on the wallet-creation paths; as lateinit, any
     * read before the first assignment throws.
     */
    private lateinit var socket: Socket
    /**
     * Holds "YES" only when the launching intent carries pincodeFist; that value selects the
     * confirm-PIN branch of the success handler.
     */
    private var newUser : String = ""
    val dbh = DataBaseHandler(this)
    var commonLib: CommonLibrary = CommonLibrary()
    /**
     * Timestamp pattern for log lines; lock times are written with the same pattern and parsed
     * back with it in checkPinLock, so the patterns must stay identical.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Filled from the Neo extra on the new-user route and passed to CreateWalletTask; the
     * returning-user route passes "false" in its place.
     */
    var neoDetail : String = ""

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinview)

        // Set pin code data
        var pincodeFist = ""
        var strName = ""
        var strEmail = ""

        val intent = intent
        val extras = intent.extras

        // The Application subclass supplies the socket; the cast throws if the app runs under
        // another Application class.
        val app: SocketIO =application as SocketIO

        // create an alert builder
        val builder = AlertDialog.Builder(this)

        // Passed unchanged to the PIN authenticator together with the stored PIN.
        val keyCodes =  intArrayOf(100, 200, 300, 400, 500, 600)

        var pinCode =""

        // Read once here and handed to the success handler, which uses it to choose between
        // creating and opening a wallet.
        val data = dbh.readUserData()
        // The first PIN from pinviewFirst marks this as the new-user confirmation; other extras
        // (changeFragment …) come from the returning-user routes.
        if(extras != null && extras.containsKey("pincodeFist")) {
            // Get the data
            pincodeFist = extras.getString("pincodeFist")!!
            strName = extras.getString("Name")!!
            strEmail = extras.getString("Email")!!
            neoDetail = extras.getString("Neo")!!
            newUser = "YES"
        }

        // Runs before checkPinLock and before the PIN view is set up, and it assigns socket, which
        // later code relies on.
        defaultCheckingSystem(app)

        // check if no PIN is block from this app account or not
        checkPinLock()

        // Also fills name and email on routes without pincodeFist, so CreateWalletTask gets them
        // for a returning user who has no stored row.
        if(intent.getStringExtra("Name") != null && intent.getStringExtra("Email") != null){
            strName = intent.getStringExtra("Name")!!
            strEmail = intent.getStringExtra("Email")!!
        }

        mPinView = findViewById(R.id.pattern_view)

        // With no stored user row, the entry is treated as confirming a PIN chosen earlier, and a
        // reminder dialog says so.
        if(data.isEmpty()){
            builder.setTitle("REMINDER")
            builder.setMessage("Confirm passcode! \nPlease insert the same passcode that you enter before this to confirm.")
            builder.setPositiveButton("OK", OnCreateOkListener)
            builder.show()
        } else{
            // If several rows exist, the PIN of the last one is kept.
            for(pin in data){
                pinCode = pin.PIN

            }
        }

        mPinView.setPinAuthenticator(PasscodeViewPinAuthenticator(keyCodes, pinCode, "Normal"))

        mPinView.setKey(RoundKey.Builder(mPinView)
                .setKeyPadding(R.dimen.key_padding)
                .setKeyStrokeColorResource(R.color.gold)
                .setKeyStrokeWidth(R.dimen.key_stroke_width)
                .setKeyTextColorResource(R.color.gold)
                .setKeyTextSize(R.dimen.key_text_size))

        mPinView.setIndicator(CircleIndicator.Builder(mPinView)
                .setIndicatorRadius(R.dimen.indicator_radius)
                .setIndicatorFilledColorResource(R.color.gold)
                .setIndicatorStrokeColorResource(R.color.gold)
                .setIndicatorStrokeWidth(R.dimen.indicator_stroke_width))

        mPinView.setPinLength(6)


        // Digit labels 0 to 9 come from the string resources key_0 to key_9.
        val keyNamesBuilder = KeyNamesBuilder()
        keyNamesBuilder.setKeyOne(this, R.string.key_1)
        keyNamesBuilder.setKeyTwo(this, R.string.key_2)
        keyNamesBuilder.setKeyThree(this, R.string.key_3)
        keyNamesBuilder.setKeyFour(this, R.string.key_4)
        keyNamesBuilder.setKeyFive(this, R.string.key_5)
        keyNamesBuilder.setKeySix(this, R.string.key_6)
        keyNamesBuilder.setKeySeven(this, R.string.key_7)
        keyNamesBuilder.setKeyEight(this, R.string.key_8)
        keyNamesBuilder.setKeyNine(this, R.string.key_9)
        keyNamesBuilder.setKeyZero(this, R.string.key_0)

        mPinView.setKeyNames(keyNamesBuilder)

        mPinView.setTitle("Enter the PIN")

        // Both callbacks delegate to methods that catch and log their own exceptions.
        mPinView.setAuthenticationListener(object : AuthenticationListener {

            //Is PIN/Password/Passcode is correct
            override fun onAuthenticationSuccessful() {

                // Correct PIN, Password, Passcode is inserted.
                onAuthenticationSuccessfulOperation(pincodeFist, data, strName, strEmail, app)

            }

            //Is PIN/Password/Passcode is incorrect
            override fun onAuthenticationFailed() {
                onAuthenticationFailedOperation()
            }
        })

    }

    /**
     * Runs after a correct entry. For a new user the typed PIN must equal pinCodeFist; otherwise a
     * snackbar appears and nothing else happens. If the onCreate list held no user row, wallet
     * creation starts and the socket is connected and authenticated; a returning user with a row
     * instead gets the Bitcoin wallet loaded. Both paths then route by changeFragment, falling
     * back to the home screens.
     */
    private fun onAuthenticationSuccessfulOperation(pinCodeFist: String, data: List<UserData>, strName: String, strEmail : String, app: SocketIO) {
        val pin = mPinView.currentTypedPin
        var pinCode = ""
        // Joins the typed digits in order, e.g. digits 1,2,3,4,5,6 give "123456".
        for (i in pin.indices) {
            pinCode += pin[i]
        }
        try {
            // If new user
            if (newUser == "YES") {
                // Both sides are trimmed, so surrounding whitespace in the extra does not break
                // the match.
                if (pinCodeFist.trim() == pinCode.trim()) {
                    if (data.isEmpty()) {

                        // Fetches the socket from the Application again before connecting.
                        socket = (application as SocketIO).getmSocket()
                        CommonLibrary.CreateWalletTask(
                            this,
                            strName,
                            strEmail,
                            dbh,
                            pinCode,
                            BTCfunction(),
                            getString(R.string.sP), neoDetail
                        ).execute()

                        // Emits only when this call had to connect; an already connected socket
                        // receives neither authenticate nor send-nickname.
                        if(!socket.connected()) {
                            socket.connect()
                            val u = getString(R.string.st)
                            // The salt comes from commonLib.rand(10000, 99999); send is the sha256
                            // of sha256(salt as text) joined with sha256 of the st string, and
                            // salt is emitted in clear next to it.
                            val salt = commonLib.rand(10000, 99999)
                            val hashryptojs = commonLib.getSha256(salt.toString())
                            val csalt = commonLib.getSha256(u)
                            val send = commonLib.getSha256(hashryptojs + csalt)

                            // Get the data for user
                            var nickname = ""
                            var userid = ""
                            // Takes name and uid from the last stored row.
                            for (pin in dbh.readUserData()) {
                                nickname = pin.name
                                userid = pin.uid
                            }

                            // Send username+user id to server
                            socket.emit("authenticate", send, salt)
                            // Nickname format is name followed by uid in parentheses, e.g. name N
                            // and uid 7 give "N(7)".
                            socket.emit("send-nickname", "$nickname($userid)")
                        }
                    }

                    // Writes into this activity's own intent and overwrites any incoming fragment
                    // extra, so intent.extras is non-null and pick_fragment is always "home",
                    // making the last branch the default.
                    intent.putExtra("fragment", "home")

                    // Then go to app activity
                    val bundle = intent.extras
                    if(bundle != null){
                        // changeFragment selects the tab WOWOO opens, and most values are renamed
                        // on the way, e.g. wallet_copiedETH becomes walletThenEther.
                        val pick_currency = bundle.getString("changeFragment")
                        val pick_fragment = bundle.getString("fragment")
                        val buyList = bundle.getString("buyList")
                        if(pick_currency == "wallet"){
                            // This local intent shadows the activity's intent; only the new one is
                            // started.
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","wallet")
                            startActivity(intent)
                        }
                        else if(pick_currency == "wallet_copiedBTC"){
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","walletThenBtc")
                            startActivity(intent)
                        }
                        else if(pick_currency == "wallet_copiedETH"){
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","walletThenEther")
                            startActivity(intent)
                        }
                        else if(pick_currency == "wallet_copiedLES"){
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","walletThenLes")
                            startActivity(intent)
                        }
                        else if(pick_currency == "wallet_copiedWWX"){
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","walletThenWwx")
                            startActivity(intent)
                        }
                        else if(pick_currency == "wallet_copiedWWB"){
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","walletThenWWB")
                            startActivity(intent)
                        }
                        else if(pick_currency == "wallet_copiedGas"){
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","walletThenGas")
                            startActivity(intent)
                        }
                        else if(pick_currency == "sell_success"){
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","sell_success")
                            startActivity(intent)
                        }
                        else if(pick_currency == "buy_success"){
                            // Delay 0 starts the buy-success task at once on a new Timer thread,
                            // alongside the WOWOO launch, and hands it the whole incoming bundle.
                            Timer().schedule(NewUserBuySuccessTask(this, bundle), 0)
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment","buy_success")
                            intent.putExtra("buyList",buyList)
                            startActivity(intent)
                        }
                        else if(pick_fragment == "home"){
                            // Reads the database afresh, so a row present by now, not only at
                            // onCreate, sends the user to the opening screen.
                            if(DataBaseHandler(this).readUserData().isEmpty()){
                                val intent = Intent(this, ProgressBarCreatingWallet::class.java)
                                startActivity(intent)
                            } else {
                                val intent = Intent(this, ProgressBarOpeningWallet::class.java)
                                startActivity(intent)
                            }
                        }
                    }
                } else {
                    // A mismatch leaves the user on this screen without touching counterPINInput,
                    // because failure counting happens only in onAuthenticationFailedOperation.
                    showIncorrectPasswordDialog()
                }

                // If not new user
            } else {
                // Same creation and socket steps as the new-user branch, but with no PIN
                // confirmation and "false" in place of the Neo extra.
                if (data.isEmpty()) {
                    socket = app.getmSocket()
                    CommonLibrary.CreateWalletTask(
                        this,
                        strName,
                        strEmail,
                        dbh,
                        pinCode,
                        BTCfunction(),
                        getString(R.string.sP), "false"
                    ).execute()

                    if(!socket.connected()) {
                        socket.connect()

                        // Builds the same authenticate payload as the new-user branch.
                        val u = getString(R.string.st)
                        val salt = commonLib.rand(10000, 99999)
                        val hashryptojs = commonLib.getSha256(salt.toString())
                        val csalt = commonLib.getSha256(u)
                        val send = commonLib.getSha256(hashryptojs + csalt)

                        // Get the data for user
                        var nickname = ""
                        var userid = ""
                        for (pin in dbh.readUserData()) {
                            nickname = pin.name
                            userid = pin.uid
                        }

                        // Send username+user id to server
                        socket.emit("authenticate", send, salt)
                        socket.emit("send-nickname", "$nickname($userid)")
                    }
                }

                // Loads the wallet named by the btcWallet field of the last row; a load failure is
                // logged and shown, but the navigation below still runs.
                if (data.isNotEmpty()) {
                    var BTCWallet = ""
                    for(pin in data){
                        BTCWallet = pin.btcWallet
                    }

                    // Then load Bitcoin Wallet
                    try {
                        BTCfunction().loadBTCWallet("loadwallet",  BTCWallet, this, {})
                        commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully load BITCOIN wallet operation")
                    } catch (e : Exception){
                        // Add log into the mobile phone
                        commonLib.appendLog(sdf.format(Date()).toString() +
                                " - Line " + Exception().stackTrace[0].lineNumber +
                                " : " + this::class.java.simpleName + " " + e.message)

                        // Show error dialog
                        commonLib.showErrorDialog(this, "Error Occured", "Load BITCOIN wallet operation failed")
                    }
                }

                intent.putExtra("fragment", "home")

                // Then go to app activity
                val bundle = intent.extras
                if(bundle != null){
                    val pick_currency = bundle.getString("changeFragment")
                    val pick_fragment = bundle.getString("fragment")
                    val buyList = bundle.getString("buyList")
                    if(pick_currency == "wallet"){
                        val intent = Intent(this, WOWOO::class.java)
                        intent.putExtra("changeFragment","wallet")
                        startActivity(intent)
                    }
                    else if(pick_currency == "wallet_copiedBTC"){
                        val intent = Intent(this, WOWOO::class.java)
                        intent.putExtra("changeFragment","walletThenBtc")
                        startActivity(intent)
                    }
                    else if(pick_currency == "wallet_copiedETH"){
                        val intent = Intent(this, WOWOO::class.java)
                        intent.putExtra("changeFragment","walletThenEther")
                        startActivity(intent)
                    }
                    else if(pick_currency == "wallet_copiedLES"){
                        val intent = Intent(this, WOWOO::class.java)
                        intent.putExtra("changeFragment","walletThenLes")
                        startActivity(intent)
                    }
                    else if(pick_currency == "wallet_copiedWWB"){
                        val intent = Intent(this, WOWOO::class.java)
                        intent.putExtra("changeFragment","walletThenWWB")
                        startActivity(intent)
                    }
                    else if(pick_currency == "wallet_copiedGas"){
                        val intent = Intent(this, WOWOO::class.java)
                        intent.putExtra("changeFragment","walletThenGas")
                        startActivity(intent)
                    }
                    else if(pick_currency == "sell_success"){
                        val intent = Intent(this, WOWOO::class.java)
                        intent.putExtra("changeFragment","sell_success")
                        startActivity(intent)
                    }
                    else if(pick_currency == "buy_success"){
                        // Unlike the new-user branch, this task also receives the onCreate user
                        // list.
                        Timer().schedule(ReturningUserBuySuccessTask(this, bundle, data), 0)
                        val intent = Intent(this, WOWOO::class.java)
                        intent.putExtra("changeFragment","buy_success")
                        intent.putExtra("buyList", buyList)
                        startActivity(intent)
                    }
                    else if(pick_fragment == "home"){
                        // Decides from the onCreate list, so having no row at that time opens the
                        // creating-wallet screen.
                        if(data.isEmpty()){
                            val intent = Intent(this, ProgressBarCreatingWallet::class.java)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this, ProgressBarOpeningWallet::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }

            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pin movement")
        } catch (e : Exception){
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() +
                    " - Line " + Exception().stackTrace[0].lineNumber +
                    " : " + this::class.java.simpleName + " " + e.message)

            // Show error dialog
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Pin movement failed")
        }
    }

    /**
     * Only the third failure (counter > 2) writes a lock; earlier ones show the remaining tries.
     * flag carries the new lock counter, which PinFreshLockRunnable multiplies by 3. First lock: 1
     * gives 3 minutes; second lock: 2 gives 6 minutes.
     */
    private fun onAuthenticationFailedOperation() {
        try {
            var flag : Int = 0
            // Counter 1 shows "2 PIN tries left" and counter 2 shows "1"; because the counter is
            // never reset, every failure from the third on writes another lock row.
            counterPINInput += 1
            if(counterPINInput > 2){
                val data = dbh.readUserDataPIN()
                val userPIN = UserPIN()
                // With no lock row yet, the first lock gets counter "1" and the current time as
                // its start.
                if(data.isEmpty()){
                    userPIN.pinLock = "1"
                    userPIN.pinLockCounter = "1"
                    val current = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                    userPIN.pinLockTime = current.toString()
                    userPIN.timestamp = current.toString()
                    flag = 1
                } else{
                    // Stores the old counter plus one, e.g. "1" becomes "2". All rows are deleted
                    // inside the loop and one row is inserted after it, so with several rows the
                    // last one's counter wins. A non-numeric counter makes toInt throw, which ends
                    // in the catch below.
                    for(pin in data){
                        userPIN.pinLock = "1"
                        userPIN.pinLockCounter = (pin.pinLockCounter.toInt()+1).toString()
                        flag = (pin.pinLockCounter.toInt()+1)
                        val current = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                        userPIN.pinLockTime = current.toString()
                        userPIN.timestamp = current.toString()

                        // Delete pin from database
                        dbh.deleteDataUserPIN()
                    }
                }

                // Then store into database
                dbh.insertDataUserPIN(userPIN)
                // An empty type makes showPinBlockDialog schedule PinFreshLockTask.
                showPinBlockDialog(flag.toString(), "")
            } else {
                val pin = mPinView.currentTypedPin
                // An empty typed PIN sets flag only to suppress the tries-left snackbar; the
                // attempt has still been counted above.
                if(pin.isEmpty()){
                    flag = 1
                }

                if (flag == 0) {
                    showSnackbar("Invalid PIN inserted! \n" + (3-counterPINInput) + " PIN tries left before your account being locked!" )
                }
            }

            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pin movement")
        } catch (e : Exception){
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() +
                    " - Line " + Exception().stackTrace[0].lineNumber +
                    " : " + this::class.java.simpleName + " " + e.message)

            // Show error dialog
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Pin movement failed")
        }



    }

    /**
     * Stores the socket first, then runs the network, version and downtime checks. A missing
     * network shows a dialog but does not stop the checks that follow.
     */
    fun defaultCheckingSystem(app: SocketIO){
        try {
            socket = app.getmSocket()

            if(!commonLib.isNetworkAvailable(applicationContext)){
                showConnectionDialog()
            }

            // Check for new version
            val version = packageManager.getPackageInfo(packageName, 0).versionName
            commonLib.appVersion(version, applicationContext){
                showVersionDialog(it)
            }

            checkDowntime()

            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully getVersion and check downtime")
        } catch (e : Exception) {
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() +
                    " - Line " + Exception().stackTrace[0].lineNumber +
                    " : " + this::class.java.simpleName + " " + e.message)

            // Show error dialog
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Version and check downtime failed")
        }
    }

    /**
     * Lock length is counter times 3 minutes from pinLockTime. For example, counter 2 with a lock
     * 4 minutes ago gives max 6 and left 2, so the still-locked dialog gets "2"; at 6 or more
     * minutes the row is replaced by an unlocked one. Math.toIntExact needs API 24, which matches
     * this annotation.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun checkPinLock(){
        try {
            val formatter = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            var pinlock = ""
            var pinCount = ""
            var dbPinLockedTime = ""
            val data = dbh.readUserDataPIN()
            // If several rows exist, the values of the last one are used.
            for (pin in data) {
                pinlock = pin.pinLock
                dbPinLockedTime = pin.pinLockTime
                pinCount = pin.pinLockCounter
            }
            if(dbPinLockedTime != "" && pinlock == "1") {

                // Get the final time when PIN user being reached the limit
                val dbTime = formatter.parse(dbPinLockedTime)

                // Get current local time
                val currentTime = formatter.parse(formatter.format(Date()))

                // Get the difference between final and current time
                val diff = currentTime.time - dbTime.time
                // Integer division floors, so 5 minutes 59 seconds counts as 5.
                val minutes: Long = diff / (60 * 1000)
                val maxTime: Long = pinCount.toInt() * 3.toLong()
                val minuteLeft: Long = maxTime - minutes

                // If already passed, reset all data
                if (minutes >= maxTime) {
                    val userPIN = UserPIN()
                    userPIN.pinLock = "0"
                    // The counter restarts at 1 after expiry, so the next lock raises it to 2 and
                    // lasts 6 minutes rather than 3.
                    userPIN.pinLockCounter = "1"
                    val current = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                    userPIN.pinLockTime = ""
                    userPIN.timestamp = current.toString()

                    // Delete pin from database
                    dbh.deleteDataUserPIN()

                    // Then store into database
                    dbh.insertDataUserPIN(userPIN)

                } else {
                    // Math.toIntExact throws if minuteLeft is outside the Int range, and the catch
                    // below then logs the error and shows an error dialog.
                    showPinBlockDialog(Math.toIntExact(minuteLeft).toString(), "checking")
                }
            }

            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully checkPinLock")
        } catch (e : Exception){
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() +
                    " - Line " + Exception().stackTrace[0].lineNumber +
                    " : " + this::class.java.simpleName + " " + e.message)

            // Show error dialog
            commonLib.showErrorDialog(applicationContext, "Error Occured", "check pin lock failed")
        }
    }

    /**
     * The dialog cannot be cancelled. Retry opens the splash screen on top of this activity
     * without finishing it, and Cancel ends the whole process.
     */
    fun showConnectionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("No internet connection!")
        builder.setCancelable(false)
        builder.setMessage("Wowoo Portal application requires internet connection to proceed. Please turn on your internet connection")

        // add the buttons
        builder.setPositiveButton("Retry") { _, _ ->
            val intent = Intent(this, splash_screen::class.java)
            startActivity(intent)
        }
        builder.setNegativeButton("Cancel") { _, _ ->
            finish()
            moveTaskToBack(true)
            finishAffinity()
            // Nothing after exitProcess runs, so the activities are closed before it.
            exitProcess(-1)
        }

        // create and show the alert dialog
        val dialog = builder.create()
        dialog.show()
    }

    private fun showIncorrectPasswordDialog() {
        // Short snackbar for a confirm-PIN mismatch, anchored to the RelativeLayout with id
        // pinActivity in this layout.
        val snackbar = Snackbar.make(findViewById<RelativeLayout>(R.id.pinActivity), "Your confirm pin code is not match! Please try again.", Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.black_80_opacity))
        snackbar.show()
    }

    fun showVersionDialog(result: String) {
        try {
            // Delay 0 runs the task at once on a new Timer thread, and the task switches to the UI
            // thread itself.
            Timer().schedule(VersionDialogTimerTask(this, result), 0)

            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully exit")
        } catch (e : Exception){
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() +
                    " - Line " + Exception().stackTrace[0].lineNumber +
                    " : " + this::class.java.simpleName + " " + e.message)
        }

    }

    fun checkDowntime(){
        commonLib.checkDowntime(applicationContext, supportFragmentManager)
    }

    /**
     * The meaning of minuteLocked depends on type: with an empty type it is a lock counter, and
     * with "checking" it is the minutes remaining. For example, a fresh second lock passes "2",
     * and so does a lock with 2 minutes left.
     */
    private fun showPinBlockDialog(minuteLocked : String, type : String) {
        try {
            // Show the lock dialog on the UI thread
            if(type == "") {
                Timer().schedule(PinFreshLockTask(this, minuteLocked), 0)
            } else {
                Timer().schedule(PinStillLockedTask(this, minuteLocked), 0)
            }

            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully exit")
        } catch (e : Exception){
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() +
                    " - Line " + Exception().stackTrace[0].lineNumber +
                    " : " + this::class.java.simpleName + " " + e.message)
        }
    }

    /**
     * Back leaves the app entirely instead of returning to a previous screen; the log entry is
     * written first because nothing after exitProcess runs.
     */
    override fun onBackPressed() {
        try {
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully exit")

            moveTaskToBack(true)
            finishAffinity()
            exitProcess(-1)
        } catch (e : Exception){
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() +
                    " - Line " + Exception().stackTrace[0].lineNumber +
                    " : " + this::class.java.simpleName + " " + e.message)

            // Show error dialog
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Exit failed")
        }
    }

    /**
     * Long snackbar used for the tries-left message, on the same anchor view as the mismatch
     * snackbar.
     */
    fun showSnackbar(msg: String){
        val snackbar = Snackbar.make(findViewById<RelativeLayout>(R.id.pinActivity), msg, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.black_80_opacity))
        snackbar.show()
    }

    /**
     * Posts the incompatible-device dialog to the UI thread; its Exit button later disconnects
     * this socket and ends the process.
     */
    private fun showRootDialog(socket: Socket) {
        try {
            runOnUiThread(RootDialogRunnable(this, socket))

            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully showRootDialog")
        } catch (e : Exception){
            // Add log into the mobile phone
            commonLib.appendLog(sdf.format(Date()).toString() +
                    " - Line " + Exception().stackTrace[0].lineNumber +
                    " : " + this::class.java.simpleName + " " + e.message)
        }
    }

}
