/*
 * Runs a two-stage PIN change on one PinView. It first checks the entry against the stored PIN,
 * then swaps in a fresh authenticator and reads the next entry as the new PIN. oldPinChecked is
 * the only state telling the listener which stage it is in; askNewPin sets it once and nothing
 * resets it. storeNewPin writes the typed digits through updatePin, reopens WOWOO with the
 * incoming changeFragment extra and finishes. A failure is logged and shown in an error dialog.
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
 * Changes the PIN: the current PIN first, then the new one, which is stored; then WOWOO opens
 * with the caller's changeFragment extra ("setting" from account).
 */
class pinActivityChange : AppCompatActivity() {

    private lateinit var mPinView: PinView
    /**
     * Both stages pass this same array to their PasscodeViewPinAuthenticator.
     */
    private val keyCodes = intArrayOf(100, 200, 300, 400, 500, 600)
    private var oldPinChecked = false
    /**
     * The handler is built with this activity at construction, before onCreate, and is first used
     * in onCreate.
     */
    val dbh = DataBaseHandler(this)
    var commonLib = CommonLibrary()
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinview)
        mPinView = findViewById(R.id.pattern_view)

        // The last row's PIN is the current one, as in pinActivity.
        var pinCode = ""
        // With no user rows, pinCode stays "".
        for (pin in dbh.readUserData()) {
            pinCode = pin.PIN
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
        // The view collects six digits before handing the entry to the authenticator.
        mPinView.setPinLength(6)
        mPinView.setKeyNames(KeyNamesBuilder()
                .setKeyOne(this, R.string.key_1)
                .setKeyTwo(this, R.string.key_2)
                .setKeyThree(this, R.string.key_3)
                .setKeyFour(this, R.string.key_4)
                .setKeyFive(this, R.string.key_5)
                .setKeySix(this, R.string.key_6)
                .setKeySeven(this, R.string.key_7)
                .setKeyEight(this, R.string.key_8)
                .setKeyNine(this, R.string.key_9)
                .setKeyZero(this, R.string.key_0))
        mPinView.setTitle("Enter your current PIN")

        mPinView.setAuthenticationListener(object : AuthenticationListener {
            override fun onAuthenticationSuccessful() {
                // Example: the right current PIN moves to askNewPin. Any entry after that, right
                // or wrong by the verdict, goes to storeNewPin.
                if (oldPinChecked) storeNewPin() else askNewPin()
            }

            // Once the old PIN has passed, the typed PIN is the new one whatever the verdict.
            override fun onAuthenticationFailed() {
                if (oldPinChecked) storeNewPin() else showSnackbar("Invalid PIN inserted! Please try again.")
            }
        })
    }

    private fun askNewPin() {
        // The flag is set before the authenticator is swapped, so the very next result of either
        // kind stores the PIN.
        oldPinChecked = true
        // This replaces the authenticator that holds the current PIN, so the current PIN is not
        // checked again.
        mPinView.setPinAuthenticator(PasscodeViewPinAuthenticator(keyCodes, "", "New Pincode"))
        mPinView.setTitle("Enter your new PIN")
    }

    private fun storeNewPin() {
        try {
            var newPin = ""
            // The typed digits are appended in order, e.g. 1,2,3,4,5,6 gives "123456".
            for (digit in mPinView.currentTypedPin) {
                newPin += digit
            }
            dbh.updatePin(newPin)

            val intent = Intent(this, WOWOO::class.java)
            // The caller's changeFragment is forwarded as given, and is null when the caller sent
            // none.
            intent.putExtra("changeFragment", this.intent.getStringExtra("changeFragment"))
            startActivity(intent)
            // finish removes this screen so back from WOWOO does not return to the PIN pad.
            finish()
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully change pin")
        } catch (e: Exception) {
            // Reached if updatePin or startActivity throws. The user stays on this screen in the
            // new-PIN stage.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this::class.java.simpleName + " " + e.message)
            commonLib.showErrorDialog(this, "Error Occured", "Change pin failed")
        }
    }

    private fun showSnackbar(msg: String) {
        // The snackbar is anchored to the activity's root layout.
        val snackbar = Snackbar.make(findViewById<RelativeLayout>(R.id.pinActivity), msg, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.black_80_opacity))
        snackbar.show()
    }
}
