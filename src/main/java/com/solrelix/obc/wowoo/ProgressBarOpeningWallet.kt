/*
 * Waits a fixed three seconds rather than checking any state. It then opens WOWOO and finishes
 * itself, so back does not return here.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shown while the stored wallet opens (pinActivity has asked the server to load the BTC wallet),
 * then opens WOWOO on home.
 */
class ProgressBarOpeningWallet : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_wallet)
        findViewById<TextView>(R.id.progressText).text = "Opening your wallet…"
        // Nothing removes this callback, so leaving the screen within the three seconds still
        // opens WOWOO when it fires.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, WOWOO::class.java))
            finish()
        }, 3000)
    }
}
