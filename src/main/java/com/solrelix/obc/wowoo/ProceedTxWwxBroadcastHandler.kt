package com.solrelix.obc.wowoo

/**
 * Second stage of the chain: picks the dialog from the broadcast reply.
 */
internal class ProceedTxWwxBroadcastHandler(
    val outer: ProceedTxWwxValidateHandler
) : (String) -> Unit {
    override fun invoke(finalResult: String) {
        // Only this exact string counts as a duplicate; any other text goes to the success dialog,
        // which shows error text as a failure.
        if(finalResult == "errorRpcError: -27 Transaction already in block chain") {
            outer.outer.outer.runOnUiThread(ProceedTxWwxDuplicateRunnable(this, finalResult))
        } else {
            outer.outer.outer.runOnUiThread(ProceedTxWwxSuccessRunnable(this, finalResult))
        }
    }
}
