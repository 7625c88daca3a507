package com.solrelix.obc.wowoo

import java.util.Date

class BroadcastRawTxCallback(
    val validate: ValidateRawTxCallback
) : (String) -> Unit {

    override fun invoke(finalResult: String) {
        val seller = validate.runnable.callback.seller
        // The already-in-chain RPC error, or any text with a space, goes to the fail path. A
        // space-free string is taken as the transaction hash.
        if (finalResult != "errorRpcError: -27 Transaction already in block chain" && !finalResult.contains(" ")) {
            seller.runOnUiThread(BroadcastSuccessRunnable(this, finalResult))
            // The success line is logged right after the UI work is posted, so it can be written
            // before the dialog shows.
            seller.commonLib.appendLog(
                seller.sdf.format(Date())
                        .toString() + " - Successfully func proceedTxETH operation on ProgressBarWaitingSeller.kt "
            )
        } else {
            seller.runOnUiThread(BroadcastFailRunnable(this, finalResult))
        }
    }
}
