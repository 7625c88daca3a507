/*
 * Shows the same six-digit PIN pad as pinSell, reading the stored PIN once from the user table in
 * onCreate. On a match openWowoo builds a new WOWOO intent that carries only changeFragment,
 * swapList and lockupItems, rewriting a send's changeFragment first, so any other extra the caller
 * set is dropped. Failures inside that step are logged with a timestamp and shown as an error
 * dialog instead of propagating. Back replaces the default behaviour: it either reopens WOWOO on
 * the caller's screen or just closes.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.telritro.passcodeview.PinView
import com.telritro.passcodeview.authenticator.PasscodeViewPinAuthenticator
import com.telritro.passcodeview.indicators.CircleIndicator
import com.telritro.passcodeview.interfaces.AuthenticationListener
import com.telritro.passcodeview.keys.KeyNamesBuilder
import com.telritro.passcodeview.keys.RoundKey

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * PIN check before a send, a backup, a swap or a lockup. The right PIN opens WOWOO with the
 * caller's "changeFragment" (a send's wallet_copiedXXX becomes walletThenXXX, as in pinActivity),
 * passing "swapList" and "lockupItems" on; back returns to the caller's "backbtn" screen.
 */
class pinWithdraw : AppCompatActivity() {

    private lateinit var mPinView: PinView
    /**
     * Takes the activity as context at construction and is read only in onCreate.
     */
    val dbh = DataBaseHandler(this)
    var commonLib: CommonLibrary = CommonLibrary()
    /**
     * Formats the yyyyMMdd_HHmmss stamp that starts each log line written by openWowoo.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinview)

        var pinCode = ""
        // The last user row's PIN wins, as in pinActivity.
        for (pin in dbh.readUserData()) {
            pinCode = pin.PIN
        }

        mPinView = findViewById(R.id.pattern_view)
        // Built after the loop because it receives pinCode as a value, so a PIN changed in the
        // table later does not affect an open pad.
        mPinView.setPinAuthenticator(PasscodeViewPinAuthenticator(intArrayOf(100, 200, 300, 400, 500, 600), pinCode, "Normal"))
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

        mPinView.setAuthenticationListener(object : AuthenticationListener {
            override fun onAuthenticationSuccessful() {
                openWowoo()
            }

            override fun onAuthenticationFailed() {
                val snackbar = Snackbar.make(findViewById<RelativeLayout>(R.id.pinActivity), "Invalid PIN inserted!", Snackbar.LENGTH_LONG)
                // The snackbar is tinted with black_80_opacity before it is shown, unlike the
                // default one in pinSell.
                snackbar.view.setBackgroundColor(ContextCompat.getColor(this@pinWithdraw, R.color.black_80_opacity))
                snackbar.show()
            }
        })
    }

    private fun openWowoo() {
        try {
            // Only the six send values are renamed; any other value, including a missing extra
            // (null), passes through as it is. For example, wallet_copiedETH becomes
            // walletThenEther, while a backup's value reaches WOWOO unchanged.
            val changeFragment = when (val picked = intent.getStringExtra("changeFragment")) {
                "wallet_copiedBTC" -> "walletThenBtc"
                "wallet_copiedETH" -> "walletThenEther"
                "wallet_copiedLES" -> "walletThenLes"
                "wallet_copiedWWX" -> "walletThenWwx"
                "wallet_copiedWWB" -> "walletThenWWB"
                "wallet_copiedGas" -> "walletThenGas"
                else -> picked
            }
            val intent2 = Intent(this, WOWOO::class.java)
            intent2.putExtra("changeFragment", changeFragment)
            // getStringArrayExtra gives null when the caller set no such extra, and that null is
            // what gets stored here.
            intent2.putExtra("swapList", intent.getStringArrayExtra("swapList"))
            intent2.putExtra("lockupItems", intent.getStringArrayExtra("lockupItems"))
            startActivity(intent2)
            finish()
            // The success line is written after finish, which only schedules the close, so it
            // still runs.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully pin movement")
        } catch (e: Exception) {
            // The line number comes from a new Exception built on this line, so it points into
            // this catch rather than where e was thrown; e.message carries the actual failure.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + e.message)
            commonLib.showErrorDialog(applicationContext, "Error Occured", "Pin movement failed")
        }
    }

    /**
     * Back reopens WOWOO on the caller's screen when it named one ("backbtn"); a send just closes.
     */
    override fun onBackPressed() {
        val back = intent.getStringExtra("backbtn")
        // Without backbtn nothing is started, and only finish runs.
        if (back != null) {
            val intent2 = Intent(this, WOWOO::class.java)
            intent2.putExtra("changeFragment", back)
            startActivity(intent2)
        }
        // Called in both branches in place of super.onBackPressed, so the pad never stays open
        // under the screen it started.
        finish()
    }
}
