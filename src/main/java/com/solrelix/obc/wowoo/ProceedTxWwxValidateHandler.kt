/*
 * Acts on the verdict from validateRawTransaction: the exact text "Invalid raw transaction hash!"
 * shows the tampered dialog, and anything else broadcasts the original raw transaction res.
 */
package com.solrelix.obc.wowoo

internal class ProceedTxWwxValidateHandler(
    val outer: ProceedTxWwxResultHandler,
    val res: String
) : (String) -> Unit {
    override fun invoke(result: String) {
        if(result == "Invalid raw transaction hash!") {
            outer.outer.runOnUiThread(ProceedTxWwxInvalidRunnable(this, result))
        } else {
            outer.ethFunction.broadcastRawTransaction(res, ProceedTxWwxBroadcastHandler(this))
        }
    }
}
