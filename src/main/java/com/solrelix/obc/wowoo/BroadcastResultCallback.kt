package com.solrelix.obc.wowoo

/**
 * Sends the broadcast outcome to the UI thread, with a separate dialog for transactions already
 * mined and a failure for any other error text.
 */
class BroadcastResultCallback(val validateCallback: ValidateResultCallback) : (String) -> Unit {
    override fun invoke(finalResult: String) {
        if (finalResult == "errorRpcError: -27 Transaction already in block chain") {
            validateCallback.callback.activity.runOnUiThread(AlreadyInChainRunnable(this, finalResult))
        } else if (finalResult.contains(" ")) {
            // Any other error text (a transaction hash has no space) fails the sale, as SpaceRunnable
            // does for BTC.
            val callback = validateCallback.callback
            callback.activity.runOnUiThread { finishSale(callback.activity, callback.txLIst, false, "Transaction failed!", finalResult, callback.ethWalletAddress.element) }
        } else {
            validateCallback.callback.activity.runOnUiThread(TransactionSentRunnable(this, finalResult))
        }
    }
}
