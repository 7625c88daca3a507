/*
 * Turns the result string of a Bitcoin sell attempt into a stored transaction record, a socket
 * notice and a dialog, all run on the activity's UI thread. It reaches the activity, database
 * helper, sockets, shared txLIst record and wallet holders through chains of outer references, so
 * these must all be set before invoke runs. A result that fails the shape checks is saved as
 * Failed and answered with a "no" SellConfirmation. Any other result is validated and then
 * broadcast through btcFunction callbacks; each outcome posts its UI work back with runOnUiThread.
 * The success path marks the record Pending, emits "yes" and deleteWowoo, saves the record and may
 * start a service charge.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Implementing (String) -> Unit lets an instance be passed straight in wherever a callback
 * receiving the result string is expected.
 */
class ResultResponseHandler(val outer: ResponseHost) : (String) -> Unit {

    override fun invoke(res: String) {
        // Wrapping the whole body keeps the dialog and view work below on the main thread,
        // whatever thread delivers res.
        outer.outer.outer.outer.outer.runOnUiThread(Runnable {
            val history = outer.outer.outer.outer.outer.dbh.readData(outer.outer.outer.outer.outer.room)
            var sCoin = ""
            var sValue = ""
            // Only the last history row for the room counts, because each pass overwrites both
            // values; with no rows, both stay empty strings.
            for (r in history) {
                sCoin = r.sCoin
                sValue = r.sValue
            }
            val date = Date()
            // This timestamp uses the device's default locale and is reused by the success path,
            // so both records carry the time of this call, not of the broadcast.
            val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
            val dateTime = formatter.format(date)
            // map the coin name to its ticker and pick the matching wallet
            for (r in outer.outer.outer.outer.userData) {
                // sCoin is replaced by its ticker on the first match, so later userData rows no
                // longer match any branch and the wallet comes from the first row. A name other
                // than these four keeps sCoin unchanged and sets no wallet.
                when (sCoin) {
                    "Liberty" -> {
                        outer.outer.walletName.element = r.ethWallet
                        sCoin = "LES"
                    }

                    "Wowbit" -> {
                        outer.outer.walletName.element = r.ethWallet
                        sCoin = "WWB"
                    }

                    "Ethereum" -> {
                        outer.outer.walletName.element = r.ethWallet
                        sCoin = "ETH"
                    }

                    "Bitcoin" -> {
                        // Only Bitcoin fills btcWalletName; the other three coins take walletName
                        // from ethWallet.
                        outer.outer.btcWalletName.element = r.btcWallet
                        sCoin = "BTC"
                    }
                }
            }
            // The record is filled before branching: the failure path saves it as it stands, while
            // the success path rewrites every field before saving.
            outer.outer.outer.outer.txLIst.sf = outer.outer.btcWalletAddress.element
            outer.outer.outer.outer.txLIst.st = outer.outer.receiveAddress
            outer.outer.outer.outer.txLIst.ctype = sCoin
            outer.outer.outer.outer.txLIst.sv = sValue
            outer.outer.outer.outer.txLIst.timestamp = dateTime.toString()
            outer.outer.outer.outer.txLIst.txtype = "Sell"
            outer.outer.outer.outer.txLIst.txid = res
            outer.outer.outer.outer.txLIst.fee = ""

            // A single-token string of at least 50 characters is the only result that goes on to
            // validation. For example, "Invalid private Key" fails both the equality test and the
            // length test, and any message containing a space fails no matter how long it is.
            if (res == "You do not have enough in your wallet to send that much."
                || res == "Invalid receiver address"
                || res == "Invalid private Key"
                || res.length < 50
                || res.contains(" ")
            ) {
                outer.outer.outer.outer.txLIst.txstatus = "Failed"
                // The "no" confirmation carries the room, the failure text and the Bitcoin wallet
                // address.
                outer.outer.outer.outer.outer.socket
                    .emit("SellConfirmation", "no",
                        outer.outer.outer.outer.outer.room,
                        res, outer.outer.btcWalletAddress.element)
                val dialog = Dialog(outer.outer.outer.outer.outer)
                dialog.setContentView(R.layout.dialog_box)
                val resultImage = dialog.findViewById<ImageView>(R.id.resultImage)
                val result = dialog.findViewById<TextView>(R.id.result)
                val message = dialog.findViewById<TextView>(R.id.message)
                resultImage.setImageResource(R.drawable.cancel2red)
                result.text = "Transaction failed!"
                message.text = res
                val btnOkay = dialog.findViewById<Button>(com.solrelix.obc.WOWOO.R.id.btnOkay)
                btnOkay.setOnClickListener { dialog.dismiss() }
                // Going back to WOWOO with changeFragment set to "transaction" happens only when
                // the dialog is cancelled; the Okay button only dismisses it, and dismissing does
                // not fire this listener.
                dialog.setOnCancelListener {
                    val intent = Intent(
                        outer.outer.outer.outer.outer,
                        WOWOO::class.java
                    )
                    intent.putExtra("changeFragment", "transaction")
                    outer.outer.outer.outer.outer.startActivity(intent)
                }
                dialog.show()
                // The saved failure record has txstatus "Failed" and the failure text as its txid.
                outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.txLIst)
            } else {
                outer.outer.btcFunction.validateRawTransactionBtc(
                    outer.outer.outer.outer.outer.applicationContext!!,
                    res
                ) { errorValidate ->
                    if (errorValidate == "errorRpcError: -22 TX decode failed") {
                        // The handler and the error text go to DecodeFailedRunnable, which runs on
                        // the UI thread.
                        outer.outer.outer.outer.outer.runOnUiThread(DecodeFailedRunnable(this, errorValidate))
                    } else {
                        val errorJsonObject = JSONObject(errorValidate)
                        val errorJsonArray = errorJsonObject.toJSONArray(errorJsonObject.names())
                        outer.outer.btcFunction.broadcastRawTransactionBtc(
                            outer.outer.outer.outer.outer.applicationContext!!,
                            res,
                            errorJsonArray.get(0).toString()
                        ) { error ->
                            if (error[1] == "errorRpcError: -27 Transaction already in block chain") {
                                outer.outer.outer.outer.outer.runOnUiThread(AlreadyInChainRunnable(this, error))
                            } else {
                                // broadcast the validated transaction once more
                                val errorJsonObject1 = JSONObject(errorValidate)
                                // The key order of names() decides which value is sent, the same
                                // as in the first broadcast.
                                val errorJsonArray1 = errorJsonObject1.toJSONArray(errorJsonObject1.names())
                                outer.outer.btcFunction.broadcastRawTransactionBtc(
                                    outer.outer.outer.outer.outer.applicationContext!!,
                                    res,
                                    errorJsonArray1.get(0).toString()
                                ) { error1 ->
                                    if (error1[1].contains(" ")) {
                                        outer.outer.outer.outer.outer.runOnUiThread(SpaceRunnable(this, error1))
                                    } else {
                                        // From here on, error1[1] is treated as the id of the
                                        // broadcast transaction.
                                        outer.outer.outer.outer.outer.runOnUiThread(Runnable {
                                            outer.outer.outer.outer.txLIst.sf = outer.outer.btcWalletAddress.element
                                            outer.outer.outer.outer.txLIst.st = outer.outer.receiveAddress
                                            // ctype is fixed to "BTC" here, whatever ticker the
                                            // mapping above produced.
                                            outer.outer.outer.outer.txLIst.ctype = "BTC"
                                            outer.outer.outer.outer.txLIst.sv = sValue
                                            outer.outer.outer.outer.txLIst.timestamp = dateTime.toString()
                                            outer.outer.outer.outer.txLIst.txtype = "Sell"
                                            outer.outer.outer.outer.txLIst.txid = error1[1]
                                            outer.outer.outer.outer.txLIst.txstatus = "Pending"
                                            outer.outer.outer.outer.txLIst.fee = ""
                                            outer.outer.outer.outer.outer.socket
                                                .emit("SellConfirmation", "yes",
                                                    outer.outer.outer.outer.outer.room,
                                                    error1[1], outer.outer.btcWalletAddress.element)
                                            // The second socket, socketN, gets deleteWowoo for the
                                            // room after the "yes" confirmation has been emitted
                                            // on the first socket.
                                            outer.outer.outer.outer.outer.socketN
                                                .emit("deleteWowoo", outer.outer.outer.outer.outer.room)
                                            val dialog = Dialog(outer.outer.outer.outer.outer)
                                            dialog.setContentView(R.layout.dialog_box)
                                            val resultImage = dialog.findViewById<ImageView>(R.id.resultImage)
                                            val result = dialog.findViewById<TextView>(R.id.result)
                                            val message = dialog.findViewById<TextView>(R.id.message)
                                            // The dialog is built the same way as the failure one;
                                            // only the icon, title and message differ.
                                            resultImage.setImageResource(R.drawable.checked2red)
                                            result.text = "Transaction send successful!"
                                            message.text = error1[1]
                                            val btnOkay = dialog.findViewById<Button>(com.solrelix.obc.WOWOO.R.id.btnOkay)
                                            btnOkay.setOnClickListener { dialog.dismiss() }
                                            dialog.setOnCancelListener {
                                                val intent = Intent(
                                                    outer.outer.outer.outer.outer,
                                                    WOWOO::class.java
                                                )
                                                intent.putExtra("changeFragment", "transaction")
                                                outer.outer.outer.outer.outer.startActivity(
                                                    intent
                                                )
                                            }
                                            dialog.show()
                                            // The record is saved as Pending; nothing in this
                                            // handler changes its status after that.
                                            outer.outer.outer.outer.outer.dbh.insertTX(
                                                outer.outer.outer.outer.txLIst
                                            )
                                            // The service charge starts only when calcFee is at
                                            // least 0.00001. For example, 0.000005 skips it, while
                                            // 0.00001 starts it.
                                            if (outer.outer.calcFee >= 0.00001) {
                                                // The string arguments are trimmed before the call,
                                                // and the broadcast id error1[1] is passed along.
                                                sell_confirmation.servicecharge(
                                                    outer.outer.outer.outer.outer.applicationContext!!,
                                                    outer.outer.receiveAddress.trim(),
                                                    outer.outer.price.trim(),
                                                    outer.outer.ethWalletAddress.element.trim(),
                                                    outer.outer.passkey.element.trim(),
                                                    outer.outer.outer.outer.outer.fee,
                                                    outer.outer.coin,
                                                    error1[1],
                                                    outer.outer.outer.outer.outer
                                                            as AppCompatActivity,
                                                    outer.outer.outer.outer.outer.dbh
                                                ).execute()
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }
}
