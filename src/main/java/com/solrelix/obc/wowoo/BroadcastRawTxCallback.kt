/*
 * Receives the node's reply to broadcasting the validated raw ETH transaction and passes it to the
 * UI thread as either the success step or the failure step; the seller screen and the payment
 * details are reached through validate.
 */
package com.solrelix.obc.wowoo

import java.util.Date

/** The broadcast step of the buyer's ETH payment, under the names its runnables use. */
typealias EthTxDuplicateCallback = BroadcastRawTxCallback
typealias BroadcastFailRunnable = EthDuplicateRunnable
typealias EthDuplicateAltCallback = EthDuplicateRunnable

class BroadcastRawTxCallback(
    val validate: ValidateRawTxCallback
) : (String) -> Unit {
    val parent get() = validate

    override fun invoke(finalResult: String) {
        val seller = validate.runnable.callback.seller
        // Any reply that contains a space counts as an error, so only a space-free reply reaches
        // the success branch as finalResult.
        if (finalResult != "errorRpcError: -27 Transaction already in block chain" && !finalResult.contains(" ")) {
            seller.runOnUiThread(BroadcastSuccessRunnable(this, finalResult))
            seller.commonLib.appendLog(
                seller.sdf.format(Date())
                        .toString() + " - Successfully func proceedTxETH operation on ProgressBarWaitingSeller.kt "
            )
        } else {
            seller.runOnUiThread(BroadcastFailRunnable(this, finalResult))
        }
    }
}
