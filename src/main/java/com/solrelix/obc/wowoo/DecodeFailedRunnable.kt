/*
 * Records a BTC sale as failed by passing false, a fixed message and the node's error text to
 * finishSale, with the BTC address from the enclosing flow.
 */
package com.solrelix.obc.wowoo

/**
 * A BTC sale whose raw transaction the node could not decode: it is stored and reported as failed.
 */
class DecodeFailedRunnable(private val handler: ResultResponseHandler, private val errorValidate: String) : Runnable {
    override fun run() {
        finishSale(handler.outer.outer.outer.outer.outer, handler.outer.outer.outer.outer.txLIst, false,
            "Transaction failed!", errorValidate, handler.outer.outer.btcWalletAddress.element)
    }
}
