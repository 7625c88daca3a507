/*
 * Polls the database on the main looper instead of waiting for a signal from the wallet task; a
 * user row appearing is the only sign of completion.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shown while CommonLibrary.CreateWalletTask writes the new wallet; once the user row is stored it
 * opens WOWOO on home.
 */
class ProgressBarCreatingWallet : AppCompatActivity() {
    val dbh = DataBaseHandler(this)
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_wallet)
        findViewById<TextView>(R.id.progressText).text = "Creating your wallet…"
        // The first check runs on the next turn of the main loop, with no delay.
        handler.post(object : Runnable {
            override fun run() {
                // Checked once a second until the task has inserted the user row.
                if (dbh.readUserData().isEmpty()) {
                    handler.postDelayed(this, 1000)
                } else {
                    startActivity(Intent(this@ProgressBarCreatingWallet, WOWOO::class.java))
                    finish()
                }
            }
        })
    }

    override fun onDestroy() {
        // Removing all callbacks stops the self-reposting poll from running after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
