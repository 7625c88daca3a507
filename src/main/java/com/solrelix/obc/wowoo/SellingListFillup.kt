/*
 * Reuses the sell_process layout with its OK button hidden, asks the server over the second socket
 * to refill the list, and waits for one reply. That reply is inserted through CommonLibrary.insert
 * with the main socket. Then WOWOO opens on the pending-sell fragment and this screen closes.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shown when the buyer's match ran out: the market list is filled up again from the server
 * (insertWowoo "Empty" answered by insertingWowoo), then the seller's pending orders open.
 */
class SellingListFillup : AppCompatActivity() {
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sell_process)
        findViewById<TextView>(R.id.processText).text = "The buyer has cancelled the match. Updating your selling list…"
        findViewById<Button>(R.id.btnProcessDone).visibility = View.GONE

        val app = application as SocketIO
        val dbh = DataBaseHandler(this)
        val user = dbh.readUserData()
        try {
            // once drops the listener after the first insertingWowoo reply, so a later reply
            // neither inserts twice nor reopens WOWOO.
            app.getnSocket().emit("insertWowoo", "Empty").once("insertingWowoo") { args ->
                commonLib.insert(args[0].toString(), user, app.getmSocket(), dbh)
                startActivity(Intent(this, WOWOO::class.java).putExtra("changeFragment", "sell_pending"))
                finish()
            }
            // This is logged right after the emit, before any reply arrives, so it only means the
            // emit did not throw.
            commonLib.appendLog("${sdf.format(Date())} - Successfully SellingListFillup insert operation")
        } catch (e: Exception) {
            // The line number comes from a new Exception made here, not from e.
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(this, "Error Occured", "Selling list operation failed")
        }
    }
}
