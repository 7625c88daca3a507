/*
 * Broadcasts the signed service-charge transaction from the SCHash extra and reports the outcome
 * on a processing screen. The broadcast callback writes a transaction row from the user's ETH
 * address to the scEthAddr string and marks it Success or Failed. Then, on the UI thread, it hides
 * the progress bar, shows the reply and reveals Done. Done and back both go to WOWOO's transaction
 * page and finish this activity.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Started by ServiceChargeTask with a validated service-charge transaction (extras page, SCHash,
 * gasFee, coin): broadcasts it, records it as a "Send Fee" row and then opens the transaction
 * list.
 */
class createorder : AppCompatActivity() {
    var sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
    var commonLib = CommonLibrary()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sell_process)
        val text = findViewById<TextView>(R.id.processText)
        val done = findViewById<Button>(R.id.btnProcessDone)
        // A missing page extra shows as the word null, since string concatenation prints null that
        // way.
        text.text = "Creating your " + intent.getStringExtra("page") + " order…"
        // Done stays hidden until the broadcast reply arrives, so the screen cannot be left
        // through it before then.
        done.visibility = View.GONE
        done.setOnClickListener { onBackPressed() }

        val dbh = DataBaseHandler(this)
        val coin = intent.getStringExtra("coin") ?: ""
        val gasFee = intent.getStringExtra("gasFee") ?: ""
        try {
            // A missing SCHash is sent as an empty string. The try covers starting the broadcast,
            // and covers the callback only if it runs before the call returns.
            ETHfunction().broadcastRawTransaction(intent.getStringExtra("SCHash") ?: "") { result ->
                val tx = TXListDataTx()
                // The last user row's ETH address wins; with no rows, sf is left unset.
                for (user in dbh.readUserData()) {
                    tx.sf = user.ethWalletAddress
                }
                tx.st = getString(R.string.scEthAddr)
                tx.ctype = coin
                tx.timestamp = sdf.format(Date())
                tx.txtype = "Send Fee"
                tx.txid = result
                // A reply with a space is an error text, not a transaction hash.
                tx.txstatus = if (result.contains(" ")) "Failed" else "Success"
                tx.fee = gasFee
                dbh.insertTX(tx)
                // The views are touched only inside runOnUiThread, since the reply may come on
                // another thread.
                runOnUiThread {
                    findViewById<ProgressBar>(R.id.processProgress).visibility = View.GONE
                    text.text = if (tx.txstatus == "Success") "Service charge sent:\n$result" else "Service charge failed:\n$result"
                    done.visibility = View.VISIBLE
                }
            }
            // This line is logged right after the call returns, which can be before any reply has
            // arrived.
            commonLib.appendLog("${sdf.format(Date())} - Successfully createorder broadcast operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(this, "Error Occured", "Create order operation failed")
        }
    }

    /**
     * Done calls this too, so both routes open the transaction page and then remove this screen.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, WOWOO::class.java).putExtra("changeFragment", "transaction"))
        finish()
    }
}
