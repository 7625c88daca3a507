package com.solrelix.obc.wowoo

/**
 * A BTC sale whose broadcast answered with an error text (it holds a space, unlike a transaction
 * id): it is stored and reported as failed.
 */
class SpaceRunnable(private val handler: ResultResponseHandler, private val error: Array<String>) : Runnable {
    override fun run() {
        finishSale(handler.outer.outer.outer.outer.outer, handler.outer.outer.outer.outer.txLIst, false,
            "Transaction failed!", error[1], handler.outer.outer.btcWalletAddress.element)
    }
}
