/*
 * Shows the first PIN-entry screen: it loads the stored user records, runs network, version and
 * downtime checks, then sets up a six-digit PinView. Whatever the user types is forwarded to
 * pinActivity along with the Name, Email and Neo values received from the launching intent. The
 * success and failure callbacks do the same thing, so the authenticator's verdict never decides
 * whether the user moves on. Back navigation picks its target from the "passedId" extra.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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
import kotlin.system.exitProcess

class pinviewFirst : AppCompatActivity() {

    lateinit var mPinView: PinView
    private lateinit var socket: Socket
    /**
     * Built when the activity object is constructed, with the activity as its argument; it is
     * first read in onCreate through readUserData.
     */
    val dbh = DataBaseHandler(this)
    var commonLib = CommonLibrary()
    /**
     * Produces the timestamp prefix for every log line: year, month and day, an underscore, then
     * hours, minutes and seconds, using the default locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * These three values are filled in onCreate from the launching intent and copied into each
     * intent this screen starts.
     */
    var strNameFirst = ""
    var strEmailFirst = ""
    var neoDetail = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        // The !! makes onCreate throw if the Name, Email or Neo extra is missing. Reading them
        // before super.onCreate works because the intent is already attached to the activity.
        strNameFirst = intent.getStringExtra("Name")!!
        strEmailFirst = intent.getStringExtra("Email")!!
        neoDetail = intent.getStringExtra("Neo")!!
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_new)
        val context = this@pinviewFirst
        var builder = AlertDialog.Builder(context)
        val pinValues = intArrayOf(100, 200, 300, 400, 500, 600)
        // Stays an empty string when no user record exists, and that empty value is what the
        // authenticator receives.
        var pin = ""
        var app = application as SocketIO
        val list = dbh.readUserData()
        mPinView = findViewById(R.id.pattern_view)

        // The checks run before the reminder dialog below is built. Any dialog they show is
        // independent of that reminder.
        defaultCheckingSystem(app, list)

        // With no stored user, the only action is an informational dialog whose OK button does
        // nothing. Setup of the PinView still continues below.
        if (list.isEmpty()) {
            builder.setTitle("REMINDER")
            builder.setMessage("Please create a new pincode.")
            builder.setPositiveButton("OK") { dialog, id ->
            }
            builder.show()
        } else {
            // The last stored user's PIN is used
            list.forEach { pin = it.PIN }
        }

        // The authenticator receives pinValues and the stored pin as they stand. Both listener
        // callbacks below forward the typed digits either way.
        mPinView.setPinAuthenticator(PasscodeViewPinAuthenticator(pinValues, pin, "New Pincode"))
        //Set the circular key
        mPinView.setKey(RoundKey.Builder(mPinView)
                .setKeyPadding(R.dimen.key_padding)
                .setKeyStrokeColorResource(R.color.gold)
                .setKeyStrokeWidth(R.dimen.key_stroke_width)
                .setKeyTextColorResource(R.color.gold)
                .setKeyTextSize(R.dimen.key_text_size))

        //Set the circular indicators
        mPinView.setIndicator(CircleIndicator.Builder(mPinView)
                .setIndicatorRadius(R.dimen.indicator_radius)
                .setIndicatorFilledColorResource(R.color.gold)
                .setIndicatorStrokeColorResource(R.color.gold)
                .setIndicatorStrokeWidth(R.dimen.indicator_stroke_width))

        //Set PIN length
        mPinView.pinLength = 6

        //Custom keyboard numbers
        mPinView.setKeyNames(
                KeyNamesBuilder()
                        .setKeyOne(context, R.string.key_1)
                        .setKeyTwo(context, R.string.key_2)
                        .setKeyThree(context, R.string.key_3)
                        .setKeyFour(context, R.string.key_4)
                        .setKeyFive(context, R.string.key_5)
                        .setKeySix(context, R.string.key_6)
                        .setKeySeven(context, R.string.key_7)
                        .setKeyEight(context, R.string.key_8)
                        .setKeyNine(context, R.string.key_9)
                        .setKeyZero(context, R.string.key_0))

        //Set title
        mPinView.title = "Enter the PIN"

        mPinView.setAuthenticationListener(object : AuthenticationListener {
            override fun onAuthenticationSuccessful() {
                try {
                    // currentTypedPin is joined element by element into one string. For example,
                    // the digits 4, 0, 0, 1, 2, 7 become "400127".
                    val pincode = mPinView.currentTypedPin
                    var typedPin = ""
                    pincode.forEach { typedPin += it }
                    val intent = Intent(this@pinviewFirst, pinActivity::class.java)
                    // The key is spelled "pincodeFist". pinActivity has to read it under exactly
                    // that name.
                    intent.putExtra("pincodeFist", typedPin)
                    intent.putExtra("Name", strNameFirst)
                    intent.putExtra("Email", strEmailFirst)
                    intent.putExtra("Neo", neoDetail)
                    startActivity(intent)

                    commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully onAuthenticationSuccessful operation")
                } catch (e: Exception) {
                    // The line number comes from a new Exception created on this line, so it
                    // records this logging call and not where e was thrown.
                    commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
                    commonLib.showErrorDialog(this@pinviewFirst, "Error Occured", "Authentication Successful operation failed")
                }
            }

            // Mirrors the success path exactly, including the same log text. A wrong PIN therefore
            // also proceeds to pinActivity.
            override fun onAuthenticationFailed() {
                try {
                    val pincode = mPinView.currentTypedPin
                    var typedPin = ""

                    pincode.forEach { typedPin += it }

                    val intent = Intent(this@pinviewFirst, pinActivity::class.java)
                    intent.putExtra("pincodeFist", typedPin)
                    intent.putExtra("Name", strNameFirst)
                    intent.putExtra("Email", strEmailFirst)
                    intent.putExtra("Neo", neoDetail)
                    startActivity(intent)

                    commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully onAuthenticationSuccessful operation")
                } catch (e: Exception) {
                    commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
                    commonLib.showErrorDialog(this@pinviewFirst, "Error Occured", "AuthenticationSuccessful operation failed")
                }

            }

        })

    }

    /**
     * Runs its steps in order: connectivity check, socket lookup, background socket task, version
     * check, downtime check. An exception in any step skips the remaining steps and shows a
     * generic error dialog.
     */
    fun defaultCheckingSystem(app: SocketIO, list: List<UserData>) {
        try {
            // Showing the dialog does not block, so the remaining steps still run while offline.
            if (!commonLib.isNetworkAvailable(applicationContext!!)) {
                showConnectionDialog()
            }
            // Assigns the lateinit socket. If an exception happens before this line, the property
            // stays uninitialized.
            socket = app.getmSocket()
            // The stored user list and the application context are passed to the background task,
            // which is then started with execute().
            CommonLibrary.backgroundTaskSocketIO(socket, list, applicationContext!!).execute()
            checkVersion()
            checkDowntime()

            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully onAuthenticationSuccessful operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(this@pinviewFirst, "Error Occured", "Network available operation failed")
        }
    }


    /**
     * super is never called, so this screen stays in the back stack under whichever activity is
     * started. A missing "passedId" extra (null) also differs from "1" and so leads to
     * restore_passphrase.
     */
    override fun onBackPressed() {
        if ((intent.getStringExtra("passedId") != "1")) {
            var intent = Intent(this, restore_passphrase::class.java)
            intent.putExtra("Name", strNameFirst)
            // Only Name and Email are sent on this path. Neo is not forwarded.
            intent.putExtra("Email", strEmailFirst)
            startActivity(intent)
        } else {
            var intent2 = Intent(this, PrivateKeyNeo::class.java)
            intent2.putExtra("Name", strNameFirst)
            intent2.putExtra("Email", strEmailFirst)
            intent2.putExtra("Neo", neoDetail)
            startActivity(intent2)
        }

    }


    /**
     * The dialog cannot be dismissed by tapping outside it. Retry opens splash_screen without
     * finishing this activity, while Cancel finishes the task's activities and then ends the
     * process with exit code -1.
     */
    fun showConnectionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("No internet connection!")
        builder.setCancelable(false)
        builder.setMessage("Wowoo Portal application requires internet connection to proceed. Please turn on your internet connection")
        builder.setPositiveButton("Retry") { dialog, id ->
            val intent = Intent(this@pinviewFirst, splash_screen::class.java)
            startActivity(intent)
        }

        builder.setNegativeButton("Cancel") { dialog, id ->
            finish()
            moveTaskToBack(true)
            finishAffinity()
            exitProcess(-1)
        }
        builder.create().show()
    }


    /**
     * Reads versionName from the package manager and hands it to commonLib.appVersion. The
     * callback's result string goes to showVersionDialog.
     */
    fun checkVersion() {
        try {
            val pInfo = this.packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName


            commonLib.appVersion(version, applicationContext!!) {
                showVersionDialog(it)
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully checkVersion operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(this@pinviewFirst, "Error Occured", "Check version operation failed")
        }

    }

    // Function to check for system maintenance
    fun checkDowntime() {
        // Delegates entirely to CommonLibrary, passing the application context and this activity's
        // fragment manager.
        commonLib.checkDowntime(applicationContext,supportFragmentManager)
    }


    /**
     * Only a result equal to "Failed" produces a dialog. Any other string just logs.
     */
    fun showVersionDialog(result: String) {
        try {
            if (result == "Failed") {
                // runOnUiThread ensures the dialog is built and shown on the main thread, whatever
                // thread calls this method.
                this@pinviewFirst.runOnUiThread {
                    val builder = AlertDialog.Builder(this@pinviewFirst)
                    builder.setTitle("Outdated version!")
                    builder.setCancelable(false)
                    builder.setMessage("Please update to latest version.")
                    builder.setPositiveButton("Update") { dialog, id ->
                        val uris = Uri.parse(getString(R.string.ps))
                        val intents = Intent(Intent.ACTION_VIEW, uris)
                        val b = Bundle()
                        b.putBoolean("new_window", true)
                        intents.putExtras(b)
                        this@pinviewFirst.startActivity(intents)
                    }

                    // Declining the update takes the same exit path as the connection dialog, so
                    // the app cannot be used without updating.
                    builder.setNegativeButton("Cancel") { dialog, id ->
                        finish()
                        moveTaskToBack(true)
                        finishAffinity()
                        exitProcess(-1)
                    }
                    builder.create().show()
                }
            }
            // This success entry is logged whether or not the outdated-version dialog was shown.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully checkVersion operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(this@pinviewFirst, "Error Occured", "Check version operation failed")
        }

    }




}
