package com.solrelix.obc.wowoo

class BtcTxCallback (val seller: ProgressBarWaitingSeller, val txId: String,
                     val sellerAddr: String, val userData: MutableList<*>,
                     val sTo: String, val sFee: String, val exId: String,
                     val calcFee: Double, val sValue: String,
                     val userAddress: String, val privKey: String,
                     val coin: String) : (String) -> Unit {
    override fun invoke(res: String) {
        // Known wallet error messages, or any result containing a space, count as failure; a raw
        // transaction hex never holds a space.
        if (res == "You do not have enough in your wallet to send that much."
            || res == "Invalid receiver address" || res == "Invalid private Key" || res.contains(" ")) {
            this.seller.runOnUiThread(BtcInvalidResultRunnable(this, res))
        } else {
            // Otherwise res is taken to be the raw transaction and is validated before broadcast.
            this.seller.btcFunction.validateRawTransactionBtc(this.seller.applicationContext!!, res,
                BtcValidateCallback(this, res))
        }
    }
}
