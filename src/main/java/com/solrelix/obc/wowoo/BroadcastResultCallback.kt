package com.solrelix.obc.wowoo

/**
 * Sends the broadcast outcome to the UI thread, with a separate dialog for transactions already
 * mined.
 */
class BroadcastResultCallback(val validateCallback: ValidateResultCallback) : (String) -> Unit {
    override fun invoke(finalResult: String) {
        // Exact string compare, so a reworded RPC error falls into the success path.
        if (finalResult == "errorRpcError: -27 Transaction already in block chain") {
            validateCallback.callback.activity.runOnUiThread(AlreadyInChainRunnable(this, finalResult))
        } else {
            validateCallback.callback.activity.runOnUiThread(TransactionSentRunnable(this, finalResult))
        }
    }
}
