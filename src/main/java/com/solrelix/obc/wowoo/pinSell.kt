/*
 * Shows a six-digit PIN pad and checks the entry against the PIN stored in the user table. On a
 * match it starts WOWOO with every extra this activity was started with, then closes. The stored
 * PIN is read once in onCreate, before the authenticator is built, because the authenticator is
 * given the value rather than the table. A wrong entry only shows a snackbar and leaves the pad
 * open for another try.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.telritro.passcodeview.PinView
import com.telritro.passcodeview.authenticator.PasscodeViewPinAuthenticator
import com.telritro.passcodeview.indicators.CircleIndicator
import com.telritro.passcodeview.interfaces.AuthenticationListener
import com.telritro.passcodeview.keys.KeyNamesBuilder
import com.telritro.passcodeview.keys.RoundKey

/**
 * PIN check before a sell order and before the screens a notification opens. The right PIN opens
 * WOWOO with the extras the caller gave (changeFragment and, from notifications, lockAmount,
 * lockupStatus, interest).
 */
class pinSell : AppCompatActivity() {

    private lateinit var mPinView: PinView
    /**
     * Built with the activity as its context at construction, and queried only in onCreate.
     */
    val dbh = DataBaseHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinview)

        // The last user row holds the PIN.
        var pinCode = ""
        for (user in dbh.readUserData()) {
            pinCode = user.PIN
        }

        mPinView = findViewById(R.id.pattern_view)
        // pinCode is passed by value here, so the loop above must finish first; the other two
        // arguments go to the library as they stand.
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
                // putExtras copies all of this activity's extras, so changeFragment and the
                // notification values reach WOWOO unchanged; finish removes the pad so back from
                // WOWOO does not return to it.
                startActivity(Intent(this@pinSell, WOWOO::class.java).putExtras(intent))
                finish()
            }

            override fun onAuthenticationFailed() {
                // Anchored to the layout's pinActivity view; nothing is counted or reset here, so
                // the user can retry at once.
                Snackbar.make(findViewById(R.id.pinActivity), "Invalid PIN", Snackbar.LENGTH_LONG).show()
            }
        })
    }
}
