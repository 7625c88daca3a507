/*
 * Turns a broadcast the node rejected as already on chain into a failed-sale report. Both
 * constructors pull the same four values from their callback chains: the activity, the transaction
 * record, the seller's wallet address and the node's answer. run hands these to finishSale.
 */
package com.solrelix.obc.wowoo

/**
 * A sale whose broadcast the node answered with "already in block chain": it is stored and reported
 * as failed.
 */
class AlreadyInChainRunnable private constructor(
    private val activity: sell_confirmation,
    private val tx: TXListDataTx,
    private val from: String,
    private val result: String
) : Runnable {
    // ERC-20 sale (RawTransactionResultRunnable filled the record)
    constructor(callback: BroadcastResultCallback, finalResult: String) : this(callback.validateCallback.callback.activity,
        callback.validateCallback.callback.txLIst, callback.validateCallback.callback.ethWalletAddress.element, finalResult)

    // BTC sale (ResultResponseHandler filled the record); error[1] is the node's answer
    constructor(handler: ResultResponseHandler, error: Array<String>) : this(handler.outer.outer.outer.outer.outer,
        handler.outer.outer.outer.outer.txLIst, handler.outer.outer.btcWalletAddress.element, error[1])

    override fun run() {
        // This uses the same finishSale form as the other failure reports: the false flag, a fixed
        // title, the node's answer as the message, and the seller's address last.
        finishSale(activity, tx, false, "Transaction already in block chain!", result, from)
    }
}
