/*
 * Runs the waiting screen of one buy order. onCreate unpacks the comma-separated buyList extra
 * into the coin and party fields, listens for buyConfirmation on the shared socket, starts a
 * 30-second SellerCountDownTimer, notifies both parties and shows a progress dialog. It then asks
 * for the balance of the coin paid. For ETH, getCoinFunction reads it through EtherFunction and
 * hands it to calcAmount, which checks CalculationUtil's sums and either builds a raw transfer in
 * doPurchase or shows an amount-too-small dialog; for other coins it asks the second socket and
 * relays its theAmount reply to the main socket as bridge. The public proceedTx methods pay per
 * coin through EtherFunction, BTCfunction and callback classes, proceedTxLES inline, and onDestroy
 * removes the listeners this screen added.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.socket.emitter.Emitter
import java.text.SimpleDateFormat
import java.util.Date

class ProgressBarWaitingSeller : AppCompatActivity() {

    /**
     * EtherFunction does the balance lookups and the raw transaction create, validate and
     * broadcast requests used below; BTCfunction builds the BTC transaction in proceedTxBTC.
     */
    val ethFunction = EtherFunction()
    val commonLib = CommonLibrary()
    /**
     * Built with the activity as context while the activity is being constructed, before onCreate
     * runs; commonLib's insertTXBuy and insertTXWD write through it.
     */
    val dbh = DataBaseHandler(this)
    val btcFunction = BTCfunction()
    /**
     * Read on first access and then cached; passing it to BuyConfirmationListener in onCreate
     * forces that read there, so every later callback gets the same loaded value.
     */
    private val userData by lazy { dbh.readUserData() }

    /**
     * Two handles from the IOSocket singleton. socketN gets process, deleteWowoo and the seller's
     * createBuyNotif; socket gets the buyer's notice, buyConfirmation, bridge, BuyStatus and
     * EndTransaction. Because they are shared, listeners added here must be taken off in
     * onDestroy.
     */
    val socketN = IOSocket.getIOSocket().getIOSocketNode()
    val socket = IOSocket.getIOSocket().getIOSocket()

    private var TAG = "ProgressBarBuy"
    internal var date = Date()
    /**
     * Formats the timestamp prefix of the log line that proceedTxLES appends.
     */
    var sdf =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    private var priceBuy = ""
    /**
     * Still 0.0 when onCreate passes it to getCoinFunction, so calcAmount hands "0.0" to
     * CalculationUtil as the amount.
     */
    private var amountBuy: Double = 0.0
    var coinToReceive = ""
    var coinToPay = ""
    /**
     * Set from buyList[3]. It is both the address argument of getCoinFunction and the fee that
     * getSubAForFee checks in calcAmount.
     */
    private var feeHalfAmount = ""
    private var totalAmountPrice = ""
    private var buyer = ""
    private var seller = ""
    private var appFeeHalf = ""
    private var appFeefromPrice = ""
    private var appFeefromPriceETH = ""
    private var exchangeID = ""
    private var txIdFromBuy = ""
    private var addressFrom = ""
    private var appFeePartial = 0.0
    /** The seller's address the payment goes to, and the order id (the room). */
    var addr = ""
    var roomID = ""
    /** The fee table's high, low and medium fee of the coin paid. */
    var fa = ""
    var lo = ""
    var me = ""
    /**
     * Holds the running timer, since CountDownTimer.start() returns the same instance it was
     * called on.
     */
    var countDownTimer: CountDownTimer? = null
    /** This screen's "buyConfirmation" listener, removed from the shared socket at destroy. */
    private var confirmationListener: Emitter.Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_progress_bar_waiting_seller)

        // WOWOO.openDialogBuy passes buyList: coinSell,coinReceive,addr,txfee,buyerAddress,feeCarry,
        // that is the amount to pay, the coin bought, the seller's address, the order fee, the
        // buyer's own address and the order id.
        val buyList = intent.getStringExtra("buyList").toString().split(",")
        // The indexes below need all six comma-separated pieces, or they throw. A missing extra
        // becomes the text "null" through toString(), which yields a single piece.
        coinToPay = buyList[0]
        coinToReceive = buyList[1]
        addr = buyList[2]
        feeHalfAmount = buyList[3]
        buyer = buyList[4]
        // seller and addr hold the same value, and exchangeID doubles as roomID.
        seller = addr
        exchangeID = buyList[5]
        roomID = exchangeID
        // The seller's answer comes as buyConfirmation; without one in 30 s the buy ends.
        socket.on("buyConfirmation", BuyConfirmationListener(this, userData).also { confirmationListener = it })
        countDownTimer = SellerCountDownTimer(this, socket, 30000, 1000).start()
        // Both notices end with the last five characters of exchangeID: an id "ord-12345" shows
        // "ExchangeID: 12345". An id shorter than five characters makes substring throw.
        socket.emit("createBuyNotif", buyer,"Success create BUY with ExchangeID: ${exchangeID.substring(exchangeID.length - 5)}")
        socketN.emit("createBuyNotif", seller, "Start process BUY with ExchangeID: ${exchangeID.substring(exchangeID.length - 5)}")
        //              ---------------------------- show spinning progress bar ----------------

        val unlockDialog = Dialog(this@ProgressBarWaitingSeller)
        unlockDialog.setContentView(R.layout.buy_progressbar)

        unlockDialog.show()

        // Arguments go by position: coinToPay becomes requestFrom, feeHalfAmount becomes
        // addressFrom, seller is userA and buyer is userB. appFeefromPrice, appFeeHalf and
        // txIdFromBuy still hold their initial values at this point.
        getCoinFunction(coinToPay, feeHalfAmount, seller, buyer, appFeefromPrice, exchangeID, amountBuy, coinToReceive, appFeeHalf, txIdFromBuy.trim())

    }

    override fun onDestroy() {
        // socket.off with the listener instance removes only that one, leaving other listeners on
        // the shared sockets in place.
        confirmationListener?.let { socket.off("buyConfirmation", it) }
        IOSocket.getIOSocket().getSecondIO().off("theAmount", onGetAmount)
        super.onDestroy()
    }

    /**
     * Relays the first argument of the second socket's theAmount event to the main socket as a
     * bridge event, with "tess" first. args[0] must be present or the indexing throws.
     */
    private val onGetAmount = object : Emitter.Listener {
        override fun call(vararg args: Any?) {
            val aa = args[0].toString()
            socket.emit("bridge","tess".toString(),aa)
        }
    }

            /**
             * Gets the balance of requestFrom at addressFrom. The ETH path continues to calcAmount
             * inside EtherFunction's callback. Every other coin only emits getAmount on the second
             * socket, and that reply goes to onGetAmount, not to calcAmount.
             */
            private fun getCoinFunction(requestFrom: String, addressFrom: String, userA: String, userB: String, appFeeFrom: String, exId: String, amountA: Double, coinToReceive: String, appFeeHalf: String, txId: String) {
                Log.d(TAG, "=========== getAmountFrom : $requestFrom")
                if (requestFrom == "ETH") {
                    ethFunction.getAmount(addressFrom) { result ->
                        Log.d(TAG, "ETH availableAmount : " + result)
                        // Truncates to six decimals rather than rounding: "1.23456789" splits into
                        // "1" and "234567", giving 1.234567. The text needs a "." with at least
                        // six digits after it, or split and substring throw.
                        val splitAmount = result.split(".")
                        val beforeDecimalPoint = splitAmount[0]
                        val afterDecimalPoint = splitAmount[1].substring(0, 6)
                        Log.d(TAG, "ETH availableAmount splitAmount : $beforeDecimalPoint . $afterDecimalPoint")
                        val availableBalance = "$beforeDecimalPoint.$afterDecimalPoint".toDouble()
                        Log.d(TAG, "ETH availableAmount balance : $availableBalance")
                        if (result != null) {
                            // requestFrom goes into calcAmount's amountDecimal slot and the
                            // truncated balance into result; amountDecimal later becomes
                            // doPurchase's feeFrom.
                            calcAmount(userA, userB, exId, amountA, requestFrom, coinToReceive, appFeeFrom, appFeeHalf, availableBalance.toString(), txId)
                        }
                    }
                } else {
                    // Only split[0] is used, and only for the log.
                    val split = addressFrom.split("$")
                    Log.d(TAG, "address : ${split[0]}")
                    Log.d(TAG, "process=startWithdrawSEC")
                    // Tells socketN the withdraw process has started before the amount request
                    // goes out.
                    socketN.emit("process", "startWithdrawSEC")
                    val socketSecond = IOSocket.getIOSocket().getSecondIO()
                    // The listener is registered before getAmount is emitted so a fast reply is
                    // not missed, and removed from the second socket at destroy.
                    socketSecond.on("theAmount", onGetAmount)
                    socketSecond.emit("getAmount", requestFrom, addressFrom)
                }

            }

            private fun calcAmount(userA: String, userB: String, exId: String, amountA: Double, amountDecimal: String, coinToReceive: String, appFeeFrom: String, appFeeHalf: String, result: String, txId: String) {
                Log.d(TAG, "=========== legalCoin: calcAmount")
                // feeCalc and all come from the same call on the balance, the amount and the coin
                // paid; all is only logged.
                val feeCalc = CalculationUtil.getSubSFroAmountAll(
                    result,
                    amountA.toString(),
                    coinToPay
                )
                val feeSubs = CalculationUtil.getSubAForFee(feeCalc, feeHalfAmount, coinToPay)
                // feetoBuyer works on the balance, the amount and appFeeHalf. getSubAForFee on it
                // must then return exactly "Success" for the transfer to go ahead.
                val feetoBuyer = CalculationUtil.getSubSFroAmountCoin(
                    result,
                    amountA.toString(),
                    appFeeHalf,
                    coinToPay
                )
                val feetoBuyerSubs =
                    CalculationUtil.getSubAForFee(feetoBuyer, appFeeHalf, coinToPay)
                val all = CalculationUtil.getSubSFroAmountAll(
                    result,
                    amountA.toString(),
                    coinToPay
                )
                Log.d(TAG, "=========== legalCoin: feeToBuyer $feetoBuyer")
                Log.d(TAG, "=========== legalCoin: feeToPartner $all")
                Log.d(TAG, "=========== legalCoin: amount $result")
                // Both tests must pass: feeCalc must not be below "0.000001" by its compareTo, and
                // the buyer fee check must read "Success". A null feeCalc makes the !! throw
                // instead of taking either branch.
                if (feeCalc?.compareTo("0.000001")!! >= 0 && feetoBuyerSubs == "Success") {
                    Log.d(TAG, "=========== legalCoin: now transfer fee")
                    Log.d(TAG, "coinTransferETH didPressTransfer() feeFromPrice : $appFeefromPrice")
                    Log.d(TAG, "coinTransferETH didPressTransfer() feeFromPrice ETH : $appFeefromPriceETH")
                    Log.d(TAG, "coinTransferETH didPressTransfer() FeeFromA : $amountDecimal")

                    // On the ETH path amountDecimal holds the coin text from getCoinFunction and
                    // becomes feeFrom, while appFeefromPriceETH becomes feefrom. The id and
                    // address strings are trimmed first.
                    doPurchase(
                        amountDecimal,
                        userA.trim(),
                        userB.trim(),
                        appFeefromPriceETH.trim(),
                        exId.trim(),
                        txId.trim()
                    )
                } else {
                    // Reports amountTooSmall on socketN before the dialog appears.
                    socketN.emit("process", "amountTooSmall")
                    val dialogDangeFee = Dialog(this@ProgressBarWaitingSeller)
                    dialogDangeFee.setContentView(R.layout.dummy_failed)
                    val dismiss = dialogDangeFee.findViewById(R.id.btnDismiss) as Button
                    val message = dialogDangeFee.findViewById(R.id.labelmessage) as TextView
                    message.text = "Sorry, you don't have enough amount of $coinToPay to pay fee."
                    // The button and a cancel both send the user to WOWOO's dashboard fragment and
                    // close this screen.
                    dismiss.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialogDangeFee.cancel()
                            val intent = Intent(this@ProgressBarWaitingSeller, WOWOO::class.java)
                            intent.putExtra("changeFragment", "dashboard")
                            startActivity(intent)
                            finish()
                        }

                    })
                    dialogDangeFee.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface?) {
                            val intent = Intent(this@ProgressBarWaitingSeller, WOWOO::class.java)
                            intent.putExtra("changeFragment", "dashboard")
                            startActivity(intent)
                            finish()
                        }
                    })
                    dialogDangeFee.show()
                }

            }

            /**
             * Works out the final amount from feefrom and feeFrom with getSubSForFee. It then
             * requests a raw transfer, passing legalCoinUserA, feeFrom and that amount in the
             * slots where proceedTxETH passes passkey, addr and price.
             */
            private fun doPurchase(feeFrom: String, legalCoinUserA: String, legalCoinUserB: String, feefrom: String, exID: String, txId: String) {
                val calculateAmountFinal = CalculationUtil.getSubSForFee(feefrom, feeFrom, coinToPay)

                Log.d(TAG, "=========== legalCoin: result $calculateAmountFinal")

                Log.d(TAG, "calculateAmountCheck $calculateAmountFinal")
                ethFunction.requestCreateEtherRawTransfer(
                    coinToPay,
                    legalCoinUserA,
                    feeFrom,
                    calculateAmountFinal.toString()
                ) { rawTx ->
                    Log.d(TAG, "raw transaction $rawTx")
                    // Any reply containing a space counts as an error, and that also covers the
                    // three listed messages. A rawTx that passes these checks is only logged here.
                    if (rawTx == "You do not have enough in your wallet." || rawTx == "Invalid receiver address" || rawTx == "Invalid private Key" || rawTx.contains(" ")) {
                        // Ends the exchange on the server before showing the dialog.
                        socket.emit("EndTransaction",exID)
                        // Joins the words without spaces, so "Invalid receiver address" is shown
                        // as "Invalidreceiveraddress".
                        val splitRaw = rawTx.split(" ")
                        var messageError = ""
                        for (i in splitRaw) {
                            messageError += i
                        }
                        val dialogFailed = Dialog(this@ProgressBarWaitingSeller)
                        dialogFailed.setContentView(R.layout.buy_failed)
                        val buyAddress = dialogFailed.findViewById(R.id.message) as TextView
                        val title = dialogFailed.findViewById(R.id.textView3) as TextView
                        title.text = "Transaction Failed: "
                        buyAddress.text = "Error with message $messageError"
                        val dismiss = dialogFailed.findViewById(R.id.btnOkaylah) as Button
                        // The button calls cancel(), which also runs the OnCancelListener below.
                        // So the button and the back key both open WOWOO's transaction fragment,
                        // and this activity stays open.
                        dismiss.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialogFailed.cancel()
                            }
                        })
                        dialogFailed.setOnCancelListener(object : DialogInterface.OnCancelListener {
                            override fun onCancel(dialog: DialogInterface?) {
                                val intent = Intent(this@ProgressBarWaitingSeller, WOWOO::class.java)
                                intent.putExtra("changeFragment", "transaction")
                                startActivity(intent)
                            }
                        })
                        dialogFailed.show()
                    }


                }
            }

    // Pays the seller in ETH: create, validate and broadcast through ProceedTxEthResultCallback
    fun proceedTxETH(addr: String, price: String, buyerAddr: String, passkey: String, feeHalf: String, tx_id: String, seller_addr: String, ex_id: String, coin: String) {
        // The callback gets feeHalf in two of its slots, next to the price and passkey it may need
        // for the later steps.
        ethFunction.requestCreateEtherRawTransfer(coin, passkey, addr, price, ProceedTxEthResultCallback(this, tx_id, seller_addr, userData, addr, buyerAddr, feeHalf, ex_id, price, passkey, feeHalf, coin))
    }

    // Pays the seller in WWB; the service charge (1% of the price) is sent when it is not negligible
    fun proceedTxWWB(addr: String, price: String, buyerAddr: String, passkey: String, feeHalf: String, tx_id: String, seller_addr: String, ex_id: String, coin: String) {
        ethFunction.requestCreateEtherRawTransfer(coin, passkey, addr, price, ProceedTxWwbCallback(this, tx_id, seller_addr, userData, addr, buyerAddr, feeHalf, ex_id, price.toDouble() * 0.01, price, passkey, feeHalf, coin))
    }

    // Pays the seller in BTC from the wallet btcWallet; sFee is the fee per byte scaled as the BTC API takes it
    fun proceedTxBTC(btcWallet: String, userAddress: String, sTo: String, sValue: String, privKey: String, sFee: String, tx_id: String, seller_addr: String, ex_id: String, coin: String) {
        // sFee must parse as a BigDecimal and sValue as a Double. An sValue of "0.5" passes 0.005
        // as the 1% amount, and BtcTxCallback also gets sFee as text.
        btcFunction.createRawTransactionBtcWithoutSC(applicationContext, btcWallet, userAddress, sTo, sValue, privKey, sFee.toBigDecimal(),
            BtcTxCallback(this, tx_id, seller_addr, userData, sTo, sFee, ex_id, sValue.toDouble() * 0.01, sValue, userAddress, privKey, coin))
    }

    // Creates, validates and broadcasts the LES transaction, then records it and reports the outcome
    fun proceedTxLES(addr: String, price: String, buyerAddr: String, passkey: String, feeHalf: String, tx_id: String, seller_addr: String, ex_id: String, coin: String) {
        // Three stages run in turn, and each stops on a listed error text or any reply with a
        // space. Every outcome first writes the buy and withdraw records, passing that stage's
        // reply to insertTXWD, then emits BuyStatus and EndTransaction.
        ethFunction.requestCreateEtherRawTransfer(coin, passkey, addr, price) { res ->
            runOnUiThread {
                if (res == "You do not have enough in your wallet to send that much." || res == "Invalid receiver address" || res == "Invalid private Key" || res.contains(" ")) {
                    commonLib.insertTXBuy(applicationContext!!, coinToReceive, tx_id, seller_addr, userData, dbh)
                    commonLib.insertTXWD(applicationContext!!, coinToPay, addr, res, buyerAddr, feeHalf, dbh)
                    socket.emit("BuyStatus", ex_id, res, coinToPay, buyerAddr)
                    socket.emit("EndTransaction", ex_id)
                    val dialogFailed = Dialog(this@ProgressBarWaitingSeller)
                    dialogFailed.setContentView(R.layout.buy_failed)
                    val title = dialogFailed.findViewById(R.id.textView3) as TextView
                    val message = dialogFailed.findViewById(R.id.message) as TextView
                    val messageError = "Your LES transaction was failed with code: $res"
                    title.text = "Transaction failed: "
                    message.text = messageError
                    val dismiss = dialogFailed.findViewById(R.id.btnOkaylah) as Button
                    dismiss.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialogFailed.cancel()
                        }
                    })
                    dialogFailed.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface?) {
                            val intent = Intent(this@ProgressBarWaitingSeller, WOWOO::class.java)
                            intent.putExtra("changeFragment", "transaction")
                            startActivity(intent)
                        }
                    })
                    dialogFailed.show()
                } else {
                    // Only a raw transaction that passed the create checks is validated, and only
                    // a validated one is broadcast, each with the same res.
                    ethFunction.validateRawTransaction(res) { result ->
                        if (result == "Invalid raw transaction hash!" || result.contains(" ")) {
                            // Posted again because this callback runs later, on whatever thread
                            // EtherFunction uses, not inside the outer block.
                            runOnUiThread {
                                commonLib.insertTXBuy(applicationContext!!, coinToReceive, tx_id, seller_addr, userData, dbh)
                                commonLib.insertTXWD(applicationContext!!, coinToPay, addr, result, buyerAddr, feeHalf, dbh)
                                socket.emit("BuyStatus", ex_id, result, coinToPay, buyerAddr)
                                socket.emit("EndTransaction", ex_id)
                                val dialogFailed = Dialog(this@ProgressBarWaitingSeller)
                                dialogFailed.setContentView(R.layout.buy_failed)
                                val title = dialogFailed.findViewById(R.id.textView3) as TextView
                                val message = dialogFailed.findViewById(R.id.message) as TextView
                                title.text = "Transaction failed: "
                                message.text = "Your LES transaction was failed with code: $result"
                                val dismiss = dialogFailed.findViewById(R.id.btnOkaylah) as Button
                                dismiss.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        dialogFailed.cancel()
                                    }
                                })
                                dialogFailed.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                    override fun onCancel(dialog: DialogInterface?) {
                                        val intent = Intent(this@ProgressBarWaitingSeller, WOWOO::class.java)
                                        intent.putExtra("changeFragment", "transaction")
                                        startActivity(intent)
                                    }
                                })
                                dialogFailed.show()
                            }
                        } else {
                            ethFunction.broadcastRawTransaction(res) { finalResult ->
                                if (finalResult == "errorRpcError: -27 Transaction already in block chain" || finalResult.contains(" ")) {
                                    runOnUiThread {
                                        commonLib.insertTXBuy(applicationContext!!, coinToReceive, tx_id, seller_addr, userData, dbh)
                                        commonLib.insertTXWD(applicationContext!!, coinToPay, addr, finalResult, buyerAddr, feeHalf, dbh)
                                        socket.emit("BuyStatus", ex_id, finalResult, coinToPay, buyerAddr)
                                        socket.emit("EndTransaction", ex_id)
                                        val dialogFailed = Dialog(this@ProgressBarWaitingSeller)
                                        dialogFailed.setContentView(R.layout.buy_failed)
                                        val title = dialogFailed.findViewById(R.id.textView3) as TextView
                                        val message = dialogFailed.findViewById(R.id.message) as TextView
                                        title.text = "Transaction failed: "
                                        message.text = "Duplicate transaction found. Transaction already in block chain"
                                        val dismiss = dialogFailed.findViewById(R.id.btnOkaylah) as Button
                                        dismiss.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                dialogFailed.cancel()
                                            }
                                        })
                                        dialogFailed.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                            override fun onCancel(dialog: DialogInterface?) {
                                                val intent = Intent(this@ProgressBarWaitingSeller, WOWOO::class.java)
                                                intent.putExtra("changeFragment", "transaction")
                                                startActivity(intent)
                                            }
                                        })
                                        dialogFailed.show()
                                    }
                                } else {
                                    runOnUiThread {
                                        commonLib.insertTXBuy(applicationContext!!, coinToReceive, tx_id, seller_addr, userData, dbh)
                                        commonLib.insertTXWD(applicationContext!!, coinToPay, addr, finalResult, buyerAddr, feeHalf, dbh)
                                        // Starts the service charge job with the seller, price,
                                        // key, fee and broadcast result, after both records are
                                        // written and before the status events.
                                        sell_confirmation.servicecharge(
                                            applicationContext!!,
                                            seller_addr.trim(),
                                            price.trim(),
                                            buyerAddr.trim(),
                                            passkey.trim(),
                                            feeHalf.trim(),
                                            coin,
                                            finalResult,
                                            this@ProgressBarWaitingSeller,
                                            dbh
                                        ).execute()
                                        socket.emit("BuyStatus", ex_id, finalResult, coinToPay, buyerAddr)
                                        socket.emit("EndTransaction", ex_id)
                                        // Only a successful broadcast also asks socketN to delete
                                        // the order with deleteWowoo.
                                        socketN.emit("deleteWowoo", ex_id)
                                        val dialogSuccess = Dialog(this@ProgressBarWaitingSeller)
                                        dialogSuccess.setContentView(R.layout.buy_success)
                                        val title = dialogSuccess.findViewById(R.id.textView3) as TextView
                                        val buyAddress = dialogSuccess.findViewById(R.id.buyaddress) as TextView
                                        val coinSell = dialogSuccess.findViewById(R.id.txtCoinSell) as TextView
                                        val coinReceive = dialogSuccess.findViewById(R.id.txtCoinReceive) as TextView
                                        val sellIcon = dialogSuccess.findViewById(R.id.sellIcon) as ImageView
                                        val buyIcon = dialogSuccess.findViewById(R.id.buyIcon) as ImageView
                                        commonLib.iconSuccess(coinToPay, sellIcon)
                                        commonLib.iconSuccess(coinToReceive, buyIcon)
                                        // finalResult, the broadcast reply, is shown in the
                                        // success dialog's address field, with the two coin icons
                                        // set from coinToPay and coinToReceive.
                                        buyAddress.text = finalResult
                                        title.text = "Transaction Success"
                                        coinSell.text = coinToPay
                                        coinReceive.text = coinToReceive
                                        val dismiss = dialogSuccess.findViewById(R.id.btnOkaylah) as Button
                                        dismiss.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                dialogSuccess.cancel()
                                            }
                                        })
                                        dialogSuccess.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                            override fun onCancel(dialog: DialogInterface?) {
                                                val intent = Intent(this@ProgressBarWaitingSeller, WOWOO::class.java)
                                                intent.putExtra("changeFragment", "transaction")
                                                startActivity(intent)
                                            }
                                        })
                                        dialogSuccess.show()
                                    }
                                    // Written on the broadcast callback's thread right after the
                                    // UI block is posted. If that thread is not the main one, this
                                    // line can be logged before the records are written and the
                                    // dialog appears.
                                    commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully func proceedTxLES operation on ProgressBarWaitingSeller.kt ")
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Static nested listeners that hold only a dialog. They call cancel() rather than dismiss(),
     * so the dialog's OnCancelListener and its navigation still run.
     */
    class ProceedTxWwbNestedDismissClick(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.cancel()
        }
    }

    /**
     * Behaves the same as ProceedTxWwbNestedDismissClick but is a separate class, and it keeps no
     * reference to the activity.
     */
    class ProceedTxWwbDismissClick(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.cancel()
        }
    }
}
