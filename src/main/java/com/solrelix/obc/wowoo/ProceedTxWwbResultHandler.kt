/*
 * Completes a buy once a signed raw transaction has been checked, and records the outcome in every
 * case. The check result arrives through invoke. If it looks like an error, a failure is recorded
 * at once. Otherwise the raw transaction is broadcast, and that reply decides between a second
 * failure path and the success path. Each path writes the buy and withdrawal rows through
 * commonLib, tells the server over the socket, and shows a dialog. Closing the dialog reopens
 * WOWOO on its transaction fragment.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Date

/**
 * Invoked as a (String) -> Unit callback with the result of checking outer.res. It reads its trade
 * fields (ids, addresses, fees) from outer, and its activity and helpers from outer.outer.
 */
class ProceedTxWwbResultHandler(private val outer: ProceedTxWwbInner): (String) -> Unit {
    override fun invoke(result: String) {
        // Unqualified names below (commonLib, dbh, socket, coinToPay, runOnUiThread,
        // startActivity, this) resolve against outer.outer.
        with(outer.outer) {
            // Two results count as failure: the exact invalid-hash text, or any result containing
            // a space. A real hash has no spaces, so error messages land here.
            if(result == "Invalid raw transaction hash!" || result.contains(" ")){
                //failed
                outer.outer.runOnUiThread(Runnable {
                    run {
                        commonLib.insertTXBuy(
                            applicationContext,
                            coinToReceive,
                            outer.tx_id,
                            outer.seller_addr,
                            outer.userData,
                            dbh
                        )
                        // The check result itself is stored as the withdrawal's hash, so the
                        // record keeps the error text.
                        commonLib.insertTXWD(
                            applicationContext,
                            coinToPay,
                            outer.addr,
                            result,
                            outer.buyerAddr,
                            outer.feeHalf,
                            dbh
                        )
                        // In this branch the status event carries the raw transaction outer.res,
                        // not the error text. EndTransaction follows BuyStatus so the server sees
                        // the status before the exchange is closed.
                        socket.emit("BuyStatus", outer.ex_id, outer.res, coinToPay, outer.buyerAddr)
                        socket.emit("EndTransaction", outer.ex_id)
                        val mDialog = Dialog(this)
                        mDialog.setContentView(R.layout.buy_failed)
                        val t1 = mDialog.findViewById<TextView>(R.id.textView3)
                        val m1 = mDialog.findViewById<TextView>(R.id.message)
                        t1.text = "Transaction failed: "
                        m1.text = "Failed to decode raw transaction. Raw hash been tampered"
                        val mButtonOkay = mDialog.findViewById<Button>(R.id.btnOkaylah)

                        mButtonOkay.setOnClickListener {
                            mDialog.cancel()
                        }

                        // Tapping Okay, pressing back or touching outside the dialog all cancel
                        // it. Every route therefore ends on the transaction fragment.
                        mDialog.setOnCancelListener {
                            val intent = Intent(this, WOWOO::class.java)
                            intent.putExtra("changeFragment", "transaction")
                            startActivity(intent)
                        }
                        mDialog.show()
                    }
                })
            }else {
                // Only a result that passed the check is broadcast. The lambda receives the node's
                // reply, which is either a transaction hash or an error string.
                ethFunction.broadcastRawTransaction(outer.res) {
                    val finalResult = it
                    // Uses the same space rule as the check above. Any reply with a space, not
                    // only the -27 duplicate error, takes this path and shows the duplicate
                    // message.
                    if (finalResult == "errorRpcError: -27 Transaction already in block chain" || finalResult.contains(" ")) {
                        //failed
                        outer.outer.runOnUiThread(Runnable {
                            run {
                                commonLib.insertTXBuy(
                                    applicationContext,
                                    coinToReceive,
                                    outer.tx_id,
                                    outer.seller_addr,
                                    outer.userData,
                                    dbh
                                )
                                commonLib.insertTXWD(
                                    applicationContext,
                                    coinToPay,
                                    outer.addr,
                                    finalResult,
                                    outer.buyerAddr,
                                    outer.feeHalf,
                                    dbh
                                )
                                // Unlike the first failure branch, the broadcast reply is sent as
                                // the status here.
                                socket.emit("BuyStatus", outer.ex_id, finalResult, coinToPay, outer.buyerAddr)
                                socket.emit("EndTransaction", outer.ex_id)
                                val mDialog = Dialog(this)
                                mDialog.setContentView(R.layout.buy_failed)
                                val t1 = mDialog.findViewById<TextView>(R.id.textView3)
                                val m1 = mDialog.findViewById<TextView>(R.id.message)
                                t1.text = "Transaction failed: "
                                m1.text = "Duplicate transaction found. Transaction already in block chain"
                                val mButtonOkay = mDialog.findViewById<Button>(R.id.btnOkaylah)

                                mButtonOkay.setOnClickListener {
                                    mDialog.cancel()
                                }

                                mDialog.setOnCancelListener {
                                    val intent = Intent(this, WOWOO::class.java)
                                    intent.putExtra("changeFragment", "transaction")
                                    startActivity(intent)
                                }
                                mDialog.show()
                            }
                        })
                    } else {
                        // Success path: the reply is taken to be the transaction hash and is used
                        // in the rows, the events and the dialog.
                        runOnUiThread(Runnable {

                            commonLib.insertTXBuy(
                                applicationContext,
                                coinToReceive,
                                outer.tx_id,
                                outer.seller_addr,
                                outer.userData,
                                dbh
                            )
                            commonLib.insertTXWD(
                                applicationContext,
                                coinToPay,
                                outer.addr,
                                finalResult,
                                outer.buyerAddr,
                                outer.feeHalf,
                                dbh
                            )
                            // Records a price for the pair under the fixed label "Wowbit". The
                            // callback only prints whether the insert worked; a failure does not
                            // stop the steps below.
                            commonLib.insertCurrentPrice(
                                coinToPay,
                                coinToReceive,
                                "Wowbit"
                            ) {
                                if (it == "true") {
                                    print("insert price success")
                                } else {
                                    print("insert failed")
                                }
                            }

                            // A service charge is started only when the computed fee reaches
                            // 0.000001. For example, a calcFee of 0.0000005 skips it, while
                            // 0.000001 runs it. String fields are trimmed before they are passed
                            // on.
                            if (outer.calcFee >= 0.000001) {
                                sell_confirmation.servicecharge(
                                    applicationContext,
                                    outer.seller_addr.trim(),
                                    outer.price.trim(),
                                    outer.buyerAddr.trim(),
                                    outer.passkey.trim(),
                                    outer.feestatThen.trim(),
                                    outer.coin,
                                    finalResult,
                                    outer.outer as AppCompatActivity,
                                    dbh
                                ).execute()
                            }

                            socket.emit("BuyStatus", outer.ex_id, finalResult, coinToPay, outer.buyerAddr)
                            socket.emit("EndTransaction", outer.ex_id)
                            // Only a successful buy removes the listing, through the second
                            // socket. Failed buys leave it in place.
                            socketN.emit("deleteWowoo", outer.ex_id)

                            // Dialog(outer.outer) is the same context that this refers to in the
                            // failure branches.
                            val mDialog = Dialog(outer.outer)
                            mDialog.setContentView(R.layout.buy_success)
                            val t1 = mDialog.findViewById<TextView>(R.id.textView3)
                            val b1 = mDialog.findViewById<TextView>(R.id.buyaddress)
                            val txtsell = mDialog.findViewById<TextView>(R.id.txtCoinSell)
                            val txtrec = mDialog.findViewById<TextView>(R.id.txtCoinReceive)
                            val sellicon = mDialog.findViewById<ImageView>(R.id.sellIcon)
                            val buyicon = mDialog.findViewById<ImageView>(R.id.buyIcon)
                            val mButtonOkay = mDialog.findViewById<Button>(R.id.btnOkaylah)
                            // Sets the icons for the paid coin and the received coin, which mirror
                            // the two text fields below.
                            commonLib.iconSuccess(coinToPay, sellicon)
                            commonLib.iconSuccess(coinToReceive, buyicon)

                            // The buyaddress view shows the transaction hash returned by the
                            // broadcast.
                            b1.text = finalResult
                            t1.text = "Transaction Success"
                            txtsell.text = coinToPay
                            txtrec.text = coinToReceive

                            mButtonOkay.setOnClickListener {
                                mDialog.cancel()
                            }

                            mDialog.setOnCancelListener {
                                val intent = Intent(outer.outer, WOWOO::class.java)
                                intent.putExtra("changeFragment", "transaction")
                                startActivity(intent)
                            }
                            mDialog.show()
                            // The log entry is stamped with the current time through sdf. It is
                            // written right after show() returns, not when the user closes the
                            // dialog.
                            commonLib.appendLog(
                                sdf.format(Date()).toString() + " - Successfully func proceedTxETH operation on ProgressBarWaitingSeller.kt "
                            )
                        })

                    }
                }
            }
        }
    }
}
