/*
 * Reuses the sell_process layout as a static notice: the progress bar is hidden and the text is
 * replaced. The done button and the back key leave the same way, through onBackPressed.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Shown after the seller declines a buyer: the order is held open for other buyers, and OK (or
 * back) opens the seller's pending orders.
 */
class HoldExchange : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sell_process)
        findViewById<ProgressBar>(R.id.processProgress).visibility = View.GONE
        findViewById<TextView>(R.id.processText).text = "You declined this buyer. Your sell order stays open for other buyers."
        findViewById<Button>(R.id.btnProcessDone).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // Calling finish() after startActivity removes this notice, so going back from the pending
        // list does not return to it.
        startActivity(Intent(this, WOWOO::class.java).putExtra("changeFragment", "sell_pending"))
        finish()
    }
}
