/*
 * Handles the node's answer to validating the raw transaction. A space-free answer other than the
 * invalid-hash message triggers a broadcast of the original raw transaction, and any other answer
 * posts the failure runnable on the UI thread.
 */
package com.solrelix.obc.wowoo

/** The validation step of the buyer's ETH payment, under the names its failure runnables use. */
typealias EthTxResultCallback = ValidateRawTxCallback
typealias LesValidateCallback = ValidateRawTxCallback
typealias ValidateRawTxFailRunnable = LesFailRunnable

class ValidateRawTxCallback(
    val runnable: ProceedTxEthResultRunnable
) : (String) -> Unit {
    val parent get() = runnable

    override fun invoke(result: String) {
        if (result != "Invalid raw transaction hash!" && !result.contains(" ")) {
            // The broadcast sends runnable.res, not the validation answer.
            runnable.callback.seller.ethFunction.broadcastRawTransaction(
                runnable.res,
                BroadcastRawTxCallback(this)
            )
        } else {
            runnable.callback.seller.runOnUiThread(ValidateRawTxFailRunnable(this, result))
        }
    }
}
