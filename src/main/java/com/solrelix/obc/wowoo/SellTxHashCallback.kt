/*
 * Receives the string produced for a sell, which is either a raw transaction hash or an error
 * message, and turns it into a stored receipt, a SellConfirmation socket event and a result
 * dialog. Work moves to the UI thread and fills the shared TxListData from the room's database
 * rows and user wallets. It then walks a chain: a local check of the string,
 * ethFunction.validateRawTransaction, then ethFunction.broadcastRawTransaction, with each step
 * handing its reply to a callback that posts back to the UI thread. Each outcome emits "yes" or
 * "no", saves txLIst through dbh.insertTX and opens a dialog whose cancel returns to the WOWOO
 * transaction fragment.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import io.socket.client.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * walletName and btcWalletName are Ref holders shared with the caller and are only written here,
 * while ethWalletAddress is only read.
 */
class SellTxHashCallback(
    private val activity: sell_confirmation,
    private val socket: Socket,
    private val userData: List<UserData>,
    private val txLIst: TxListData,
    private val walletName: Ref.ObjectRef<String>,
    private val btcWalletName: Ref.ObjectRef<String>,
    private val ethWalletAddress: Ref.ObjectRef<String>,
    private val receiveAddress: String,
    private val ethFunction: ETHfunction,
    private val price: String,
    private val passkey: Ref.ObjectRef<String>,
    private val coin: String
) : (String) -> Unit {
    /**
     * Everything is posted to the UI thread, since the dialogs and their views below must be
     * created there.
     */
    override fun invoke(res: String) {
        activity.runOnUiThread(Runnable {

            //Text witten on the receipt
            var cointype = ""
            val sellValue = Ref.ObjectRef<String>()
            sellValue.element = ""

            // The last row for the room wins; with no rows cointype stays empty, no when branch
            // matches and ctype is saved empty.
            for (dData in activity.dbh.readData(activity.room)) {
                cointype = dData.sCoin
                sellValue.element = dData.sValue
            }

            //Date Value
            val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
            val date = Date()
            val now = formatter.format(date)

            // The first user entry maps the coin to its ticker and sets the wallet name, e.g.
            // "Wowbit" gives wwbWallet and "WWB"; because cointype is then a ticker, later entries
            // change nothing.
            for (uData in userData) {
                when (cointype) {
                    "Bitcoin" -> {
                        btcWalletName.element = uData.btcWallet
                        cointype = "BTC"
                    }
                    "Ethereum" -> {
                        walletName.element = uData.ethWallet
                        cointype = "ETH"
                    }
                    "Wowbit" -> {
                        walletName.element = uData.wwbWallet
                        cointype = "WWB"
                    }
                    "Liberty" -> {
                        walletName.element = uData.lesWallet
                        cointype = "LES"
                    }
                }
            }
            // sf is the ETH wallet address whatever the coin.
            txLIst.sf = ethWalletAddress.element
            txLIst.st = receiveAddress
            txLIst.ctype = cointype
            txLIst.sv = sellValue.element
            txLIst.timestamp = now.toString()
            txLIst.txtype  = "Sell"
            // txid starts as res and is replaced only in the broadcast branches.
            txLIst.txid  = res

            // The sale fails here without any network call when res is one of the known error
            // messages (compared lowercased), is shorter than 50 characters, or contains a space;
            // e.g. a 66-character string with no space goes on to validation, while a 40-character
            // one fails here.
            if(res.lowercase() == "insufficient funds" || res.lowercase() == "amount too small" || res.lowercase() == "invalid amount" || res.lowercase() == "invalid address" || res.length < 50 || res.contains(" ")){
                txLIst.txstatus = "Failed"
                socket.emit(
                    "SellConfirmation",
                    "no",
                    activity.room,
                    res,
                    ethWalletAddress.element
                )
                val dialog: Dialog = Dialog(activity)
                dialog.setContentView(R.layout.dialog_box)

                val imgSuccess: ImageView = dialog.findViewById(R.id.resultImage)
                val txtResult: TextView = dialog.findViewById(R.id.result)
                val txtMessgae: TextView = dialog.findViewById(R.id.message)

                imgSuccess.setImageResource(R.drawable.cancel2red)
                txtResult.setText("Transaction failed!")
                txtMessgae.setText(res)

                val btnOkay: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
                // TxFailedDismissListener calls cancel(), so the button also triggers the cancel
                // listener below.
                btnOkay.setOnClickListener(TxFailedDismissListener(dialog))

                dialog.setOnCancelListener { dialogInterface: DialogInterface? ->
                    val intent = Intent(activity, WOWOO::class.java)
                    intent.putExtra("changeFragment", "transaction")
                    activity.startActivity(intent)
                }
                dialog.show()

                // Saved after show(); the receipt keeps res as both txid and dialog message.
                activity.dbh.insertTX(txLIst)
            }else{



                //Validating the hash string
                ethFunction.validateRawTransaction(res, fun(result){
                    if(result == "Invalid raw transaction hash!"){
                        // The callback posts back to the UI thread before building the dialog.
                        activity.runOnUiThread(Runnable {
                            txLIst.txstatus = "Failed"

                            // The socket gets the validation message, while txid stays the
                            // original res.
                            socket.emit("SellConfirmation", "no", activity.room, result, ethWalletAddress.element)

                            val dialog: Dialog = Dialog(activity)
                            dialog.setContentView(R.layout.dialog_box)

                            val imgSuccess: ImageView = dialog.findViewById(R.id.resultImage)
                            val txtResult: TextView = dialog.findViewById(R.id.result)
                            val txtMessgae: TextView = dialog.findViewById(R.id.message)

                            imgSuccess.setImageResource(R.drawable.cancel2red)
                            txtResult.setText("Transaction failed!")
                            txtMessgae.setText(result)
                            val btnOkay: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
                            btnOkay.setOnClickListener(TxFailedDismissListener(dialog))
                            dialog.setOnCancelListener { dialogInterface: DialogInterface? ->
                                val intent = Intent(activity, WOWOO::class.java)
                                intent.putExtra("changeFragment", "transaction")
                                activity.startActivity(intent)
                            }
                            dialog.show()

                            activity.dbh.insertTX(txLIst)

                        })//End of Run on activity

                    }else{
                        //Broadcasting the hash string
                        ethFunction.broadcastRawTransaction(res, fun(final){
                            if(final == "errorRpcError: -27 Transaction already in block chain"){
                                activity.runOnUiThread(Runnable {
                                    // This case is saved and reported as Failed with the RPC error
                                    // as txid, but the dialog shows the re_check_sell_text string
                                    // instead of the raw error.
                                    val recheckTextView = activity.getString(R.string.re_check_sell_text)
                                    txLIst.txid = final
                                    txLIst.txstatus = "Failed"
                                    socket.emit("SellConfirmation", "no", activity.room, final, ethWalletAddress.element)

                                    val dialog: Dialog = Dialog(activity)
                                    dialog.setContentView(R.layout.dialog_box)

                                    val imgSuccess: ImageView = dialog.findViewById(R.id.resultImage)
                                    val txtResult: TextView = dialog.findViewById(R.id.result)
                                    val txtMessgae: TextView = dialog.findViewById(R.id.message)

                                    imgSuccess.setImageResource(R.drawable.cancel2red)
                                    txtResult.setText("Transaction failed!")
                                    txtMessgae.setText(recheckTextView)

                                    val btnOkay: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
                                    btnOkay.setOnClickListener(TxFailedDismissListener(dialog))
                                    dialog.setOnCancelListener { dialogInterface: DialogInterface? ->
                                        val intent = Intent(activity, WOWOO::class.java)
                                        intent.putExtra("changeFragment", "transaction")
                                        activity.startActivity(intent)
                                    }
                                    dialog.show()
                                    activity.dbh.insertTX(txLIst)
                                })//End of another run on main
                            }else{
                                activity.runOnUiThread(Runnable {
                                    // A transaction hash has no space; any other reply is error text.
                                    val failed = final.contains(" ")
                                    txLIst.txid = final
                                    // E.g. a reply of "error: nonce too low" is saved as Failed
                                    // and emits "no", while a hash with no space is saved as
                                    // Success, emits "yes" and shows checked2red.
                                    txLIst.txstatus = if (failed) "Failed" else "Success"

                                    socket.emit("SellConfirmation", if (failed) "no" else "yes", activity.room, final, ethWalletAddress.element)

                                    val dialog: Dialog = Dialog(activity)
                                    dialog.setContentView(R.layout.dialog_box)

                                    val imgSuccess: ImageView = dialog.findViewById(R.id.resultImage)
                                    val txtResult: TextView = dialog.findViewById(R.id.result)
                                    val txtMessgae: TextView = dialog.findViewById(R.id.message)

                                    // Only this branch can show the checked icon and success
                                    // title; every other path uses cancel2red.
                                    imgSuccess.setImageResource(if (failed) R.drawable.cancel2red else R.drawable.checked2red)
                                    txtResult.setText(if (failed) "Transaction failed!" else "Transaction send successful!")
                                    txtMessgae.setText(final)

                                    val btnOkay: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
                                    btnOkay.setOnClickListener(TxFailedDismissListener(dialog))
                                    // Success and failure both return to the transaction fragment
                                    // on cancel.
                                    dialog.setOnCancelListener { dialogInterface: DialogInterface? ->
                                        val intent = Intent(activity, WOWOO::class.java)
                                        intent.putExtra("changeFragment", "transaction")
                                        activity.startActivity(intent)
                                    }
                                    dialog.show()


                                    // Inserted after show(), so the stored txid is the broadcast
                                    // reply, not the original res.
                                    activity.dbh.insertTX(txLIst)

                                }) //Run on Main Thread

                            }//End of checking the broadcast result
                        })//Broadcasting for final result
                    }//End Of Condition
                })//End of validating hash
            }//End of condition


        })//End of RunOnUiThread

    }
}
