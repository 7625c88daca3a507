/*
 * Handles the socket's buyConfirmation event for a pending buy. It stops the activity's countdown,
 * reads the answer, exchange id, transaction id and seller address from the event, and hands the
 * rest to a task that runs on the UI thread. On "yes" it works out the coin, the user's wallet
 * address, a second address from the local database and a fee tier, then calls the matching
 * proceedTx method on the activity. If the activity address or amount is empty, it records a
 * failure and shows a dialog instead. Any other answer records the buy, ends the exchange and
 * shows a decline dialog, and the listener removes itself after one event.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.socket.emitter.Emitter
import java.math.BigDecimal
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Holds the activity whose fields, database helper and socket it reads and writes, and the user
 * rows searched for wallet addresses.
 */
internal class BuyConfirmationListener(private val seller: ProgressBarWaitingSeller, private val userData: List<UserData>) :
    Emitter.Listener {
    /**
     * Expects at least four args; with fewer, args[n] throws, the catch below logs it, and the
     * listener is still removed at the end.
     */
    override fun call(vararg args: Any) {
        try {
            // The !! throws if no countdown is set, so the event is then only logged as an error
            // and no transaction step runs.
            seller.countDownTimer!!.cancel()
            val answer = args[0].toString()
            val exId = args[1].toString()
            val txId = args[2].toString()
            val sellerAddr = args[3].toString()

            // A zero delay runs the task at once on the Timer's own thread, and runOnUiThread then
            // moves the work to the main thread, where Dialog and views may be touched. Anything
            // thrown inside that block happens after call has returned and is not caught by this
            // try.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                @SuppressLint("SetTextI18n")
                override fun run() {
                    seller.runOnUiThread {
                        // Any answer other than exactly "yes", including "Yes", takes the decline
                        // path.
                        if (answer == "yes") {
                            // coinToPay holds "<amount> <COIN>": the amount first, the 3-letter ticker last
                            val amout = seller.coinToPay.dropLast(4).trim()
                            // The last three characters are the ticker; for "0.5 ETH" this gives
                            // amout "0.5" and coin "ETH". A string shorter than four characters
                            // gives an empty amout and coin.
                            val coin = (if (seller.coinToPay.length < 4) "" else seller.coinToPay.substring(seller.coinToPay.length - 3))
                                .trim()
                            // These start empty and stay empty when the coin matches none of the
                            // cases, so the later calls then get empty strings.
                            var addrTemp = ""
                            var userAddre = ""
                            var addr2 = ""
                            // Each matching row overwrites the address, so with several UserData
                            // entries the last one wins; only BTC also fills addrTemp from
                            // btcWallet.
                            for (s in userData) {
                                when (coin) {
                                    "BTC" -> {
                                        userAddre = s.btcWalletAddress
                                        addrTemp = s.btcWallet
                                    }
                                    "ETH" -> userAddre = s.ethWalletAddress
                                    "LES" -> userAddre = s.lesWalletAddress
                                    "WWB" -> userAddre = s.wwbWalletAddress
                                }
                            }
                            // Takes the extra field of the last row returned; an empty result
                            // leaves addr2 empty. ETH, LES and WWB all read the same rud6 rows.
                            when (coin) {
                                "BTC" -> for (l in seller.dbh.rud2()) {
                                    addr2 = l.extra2
                                }
                                "ETH" -> for (l in seller.dbh.rud6()) {
                                    addr2 = l.extra6
                                }
                                "LES" -> for (l in seller.dbh.rud6()) {
                                    addr2 = l.extra6
                                }
                                "WWB" -> for (l in seller.dbh.rud6()) {
                                    addr2 = l.extra6
                                }
                            }
                            var usw = ""
                            var sww = BigDecimal.valueOf(0)
                            // The fee tier comes from trades.tvresultUnLabel, with index 1 naming
                            // the coin and index 0 the chosen value, not from the parsed coin. For
                            // ["5", "ETH"] usw is "med" and for ["30", "BTC"] it is "fast"; any
                            // other value gives "low", and an unknown coin gives an empty usw.
                            when (trades.tvresultUnLabel[1]) {
                                "BTC" -> {
                                    usw = if (trades.tvresultUnLabel[0] == "30") {
                                        "fast"
                                    } else if (trades.tvresultUnLabel[0] == "45") {
                                        "med"
                                    } else {
                                        "low"
                                    }
                                }
                                "ETH" -> usw = if (trades.tvresultUnLabel[0] == "3") {
                                    "fast"
                                } else if (trades.tvresultUnLabel[0] == "5") {
                                    "med"
                                } else {
                                    "low"
                                }
                                "LES" -> usw = if (trades.tvresultUnLabel[0] == "3") {
                                    "fast"
                                } else if (trades.tvresultUnLabel[0] == "5") {
                                    "med"
                                } else {
                                    "low"
                                }
                                "WWB" -> usw = if (trades.tvresultUnLabel[0] == "3") {
                                    "fast"
                                } else if (trades.tvresultUnLabel[0] == "5") {
                                    "med"
                                } else {
                                    "low"
                                }
                                else -> usw = ""
                            }
                            // Only this branch picks a fee, so on the else path sww is still zero.
                            if (seller.addr != "" && seller.coinToPay != "") {

                                when (coin) {
                                    "ETH" -> {
                                        // Later rows overwrite earlier ones with the same note,
                                        // and a note missing from the table leaves the activity's
                                        // previous fa, lo or me in place.
                                        for (id in seller.dbh.readDataTXFeeByCoin("ETH")) {
                                            if (id.note == "USEHI") {
                                                seller.fa = id.amou
                                            }
                                            if (id.note == "USELOW") {
                                                seller.lo = id.amou
                                            }
                                            if (id.note == "USEMED") {
                                                seller.me = id.amou
                                            }
                                        }


                                        // An empty usw matches no case, so the fee passed on is
                                        // "0".
                                        when (usw) {
                                            "med" -> {
                                                sww = seller.me.toBigDecimal()
                                            }
                                            "fast" -> {
                                                sww = seller.fa.toBigDecimal()
                                            }
                                            "low" -> {
                                                sww = seller.lo.toBigDecimal()
                                            }
                                        }
                                        // toString, not toPlainString, is used here, so a fee such
                                        // as 0.0000001 is passed as "1E-7".
                                        val ether = sww.toString()

                                        seller.proceedTxETH(
                                            seller.addr,
                                            amout,
                                            userAddre,
                                            addr2,
                                            ether,
                                            txId,
                                            sellerAddr,
                                            exId,
                                            coin
                                        )
                                    }
                                    "LES" -> {
                                        // The LES branch looks up the ETH fee rows, so it shares
                                        // the ETH fee table.
                                        for (id in seller.dbh.readDataTXFeeByCoin("ETH")) {
                                            if (id.note == "USEHI") {
                                                seller.fa = id.amou
                                            }
                                            if (id.note == "USELOW") {
                                                seller.lo = id.amou
                                            }
                                            if (id.note == "USEMED") {
                                                seller.me = id.amou
                                            }
                                        }


                                        when (usw) {
                                            "med" -> {
                                                sww = seller.me.toBigDecimal()
                                            }
                                            "fast" -> {
                                                sww = seller.fa.toBigDecimal()
                                            }
                                            "low" -> {
                                                sww = seller.lo.toBigDecimal()
                                            }
                                        }
                                        val ether = sww.toString()

                                        seller.proceedTxLES(
                                            seller.addr,
                                            amout,
                                            userAddre,
                                            addr2,
                                            ether,
                                            txId,
                                            sellerAddr,
                                            exId,
                                            coin
                                        )
                                    }
                                    "WWB" -> {
                                        // WWB also reads the ETH fee rows.
                                        for (id in seller.dbh.readDataTXFeeByCoin("ETH")) {
                                            if (id.note == "USEHI") {
                                                seller.fa = id.amou
                                            }
                                            if (id.note == "USELOW") {
                                                seller.lo = id.amou
                                            }
                                            if (id.note == "USEMED") {
                                                seller.me = id.amou
                                            }
                                        }


                                        when (usw) {
                                            "med" -> {
                                                sww = seller.me.toBigDecimal()
                                            }
                                            "fast" -> {
                                                sww = seller.fa.toBigDecimal()
                                            }
                                            "low" -> {
                                                sww = seller.lo.toBigDecimal()
                                            }
                                        }
                                        val ether = sww.toString()

                                        seller.proceedTxWWB(
                                            seller.addr,
                                            amout,
                                            userAddre,
                                            addr2,
                                            ether,
                                            txId,
                                            sellerAddr,
                                            exId,
                                            coin
                                        )
                                    }
                                    "BTC" -> {
                                        for (id in seller.dbh.readDataTXFeeByCoin("BTC")) {
                                            if (id.note == "USEHI") {
                                                seller.fa = id.amou
                                            }
                                            if (id.note == "USELOW") {
                                                seller.lo = id.amou
                                            }
                                            if (id.note == "USEMED") {
                                                seller.me = id.amou
                                            }
                                        }


                                        // BTC fees are scaled by 1,000,000 and keep their
                                        // BigDecimal scale: a stored 0.00002 becomes 20.00000 and
                                        // is passed as that string.
                                        when (usw) {
                                            "med" -> {
                                                sww = seller.me.toBigDecimal().multiply(BigDecimal.valueOf(1000000))
                                            }
                                            "fast" -> {
                                                sww = seller.fa.toBigDecimal().multiply(BigDecimal.valueOf(1000000))
                                            }
                                            "low" -> {
                                                sww = seller.lo.toBigDecimal().multiply(BigDecimal.valueOf(1000000))
                                            }
                                        }
                                        val etherout = sww.toString()

                                        // Unlike the other coins, BTC passes the btcWallet value
                                        // first, then the user address, and trims the activity
                                        // address and the amount.
                                        seller.proceedTxBTC(addrTemp, userAddre, seller.addr.trim(), amout.trim(), addr2, etherout, txId, sellerAddr, exId, coin)
                                    }
                                }
                            } else {
                                // Records the buy and a withdrawal marked "Buyer error"; the
                                // withdrawal amount is sww, which on this path is always "0"
                                // because no fee was chosen.
                                seller.commonLib.insertTXBuy(
                                    seller.applicationContext!!,
                                    seller.coinToReceive,
                                    txId,
                                    sellerAddr,
                                    userData,
                                    seller.dbh
                                )
                                seller.commonLib.insertTXWD(
                                    seller.applicationContext!!,
                                    seller.coinToPay,
                                    seller.addr,
                                    "Buyer error",
                                    userAddre,
                                    sww.toPlainString(),
                                    seller.dbh
                                )
                                // BuyStatus is sent before EndTransaction, both keyed by exId;
                                // userAddre is empty here when coinToPay was empty.
                                seller.socket.emit("BuyStatus", exId, "Buyer error", seller.coinToPay, userAddre)
                                seller.socket.emit("EndTransaction", exId)

                                val dialog = Dialog(seller)
                                dialog.setContentView(R.layout.buy_failed)
                                val txid = dialog.findViewById<View>(R.id.textView3) as TextView
                                val textView = dialog.findViewById<View>(R.id.message) as TextView
                                txid.text = "Transaction failed: "
                                textView.text = "Please check your Wallet address and amount to pay"
                                txid.text = "Transaction failed: "
                                val btnCancel = dialog.findViewById<View>(R.id.btnOkaylah) as Button

                                btnCancel.setOnClickListener(OkayClickListener(dialog))

                                dialog.setOnCancelListener(OnCancelHandler(this))

                                dialog.show()
                            }
                        } else {
                            // A decline records only the buy and sends EndTransaction with no
                            // BuyStatus, unlike the buyer-error path.
                            seller.commonLib.insertTXBuy(
                                seller.applicationContext!!,
                                seller.coinToReceive,
                                txId,
                                sellerAddr,
                                userData,
                                seller.dbh
                            )
                            seller.socket.emit("EndTransaction", exId)
                            val dialog = Dialog(seller)
                            dialog.setContentView(R.layout.buy_failed)
                            val txid = dialog.findViewById<View>(R.id.textView3) as TextView
                            val textView = dialog.findViewById<View>(R.id.message) as TextView
                            txid.text = "Transaction failed: "
                            textView.text =
                                "Seller has decline the transaction. You can continue with another transaction."
                            txid.text = "Transaction failed: "
                            val btnCancel = dialog.findViewById<View>(R.id.btnOkaylah) as Button

                            btnCancel.setOnClickListener(OkayClickListener(dialog))

                            dialog.setOnCancelListener(OnCancelHandler(this))

                            dialog.show()
                        }
                    }
                }
            }, 0)

            // Written right after scheduling, so it is logged before the UI task has run and
            // whatever that task's outcome.
            val dateTimeStr = "" + seller.sdf.format(Date())
            seller.commonLib.appendLog("$dateTimeStr - Successfully BuyConfirmation operation")

        } catch (e: Exception) {
            // The line number comes from a new Exception made here, so it points at this statement
            // rather than at where e was thrown.
            seller.commonLib.appendLog("" + seller.sdf.format(Date()) + " - Line " + Exception().stackTrace[0].lineNumber + " : " + seller.javaClass.simpleName + " " + e.message)
            seller.commonLib.showErrorDialog(seller.applicationContext!!, "Error Occured", "Buy confirmation operation failed")
        }

        // Sits outside the try, so it runs after success and failure alike; later buyConfirmation
        // events are ignored until a listener is registered again.
        seller.socket.off("buyConfirmation")
    }
}
