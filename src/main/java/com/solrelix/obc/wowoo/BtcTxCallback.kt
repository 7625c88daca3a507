/*
 * First step of the buyer's BTC payment. It takes the signing result and shows a failure runnable
 * for known error messages. Otherwise it passes the raw result to validateRawTransactionBtc, and
 * its BtcValidateCallback then goes on to broadcast.
 */
package com.solrelix.obc.wowoo

/** The buyer's BTC payment, under the names the ProceedTxBtc* runnables use. */
typealias ProceedTxBtcHandler = BtcTxCallback
internal typealias BtcInvalidResultRunnable = ProceedTxBtcBuyFailedRunnable
internal typealias ProceedTxBtcBuyFailedDismiss = ProceedTxBtcInnerFailedDismiss

/**
 * Holds the trade's fields for the whole chain, which later callbacks and runnables read through
 * their parent links; the snake_case getters repeat some of them under other names.
 */
class BtcTxCallback (val seller: ProgressBarWaitingSeller, val txId: String,
                     val sellerAddr: String, val userData: List<UserData>,
                     val sTo: String, val sFee: String, val exId: String,
                     val calcFee: Double, val sValue: String,
                     val userAddress: String, val privKey: String,
                     val coin: String) : (String) -> Unit {
    val outer get() = seller
    val tx_id get() = txId
    val seller_addr get() = sellerAddr
    val ex_id get() = exId

    override fun invoke(res: String) {
        // Any string with a space is treated as an error, so only a result with no spaces reaches
        // validation.
        if (res == "You do not have enough in your wallet to send that much."
            || res == "Invalid receiver address" || res == "Invalid private Key" || res.contains(" ")) {
            this.seller.runOnUiThread(BtcInvalidResultRunnable(this, res))
        } else {
            // res is stored in BtcValidateCallback because the broadcast step needs the raw value
            // again; applicationContext must be non-null, or !! throws.
            this.seller.btcFunction.validateRawTransactionBtc(this.seller.applicationContext!!, res,
                BtcValidateCallback(this, res))
        }
    }
}
