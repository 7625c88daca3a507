/*
 * A confirmation screen with a fixed message whose OK button and back key share one exit: it opens
 * WOWOO with changeFragment set to "transaction" and then finishes this activity.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shown after the seller agrees to a buyer's match: the sale goes on between the server and the
 * buyer, and OK (or back) opens the transaction list where its record appears.
 */
class SellProcess : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sell_process)
        findViewById<TextView>(R.id.processText).text = "Your sale is in process. The buyer has been told that you agreed."
        findViewById<Button>(R.id.btnProcessDone).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        startActivity(Intent(this, WOWOO::class.java).putExtra("changeFragment", "transaction"))
        // Finishing takes this screen off the back stack, so back from the transaction list does
        // not return here.
        finish()
    }
}
