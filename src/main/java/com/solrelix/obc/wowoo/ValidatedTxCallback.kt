/*
 * Takes the validation reply for the raw transaction that SellResultRunnable holds and broadcasts
 * it only when valid. Both outcomes go to finish, which fills the WWB record and hands off to
 * finishSale on the UI thread.
 */
package com.solrelix.obc.wowoo

/**
 * The validation reply for a WWB sale's raw transaction (SellResultRunnable): a valid transaction
 * is broadcast; the sale is then stored, reported to the buyer's room and shown.
 */
class ValidatedTxCallback(private val owner: SellResultRunnable, private val sTokenAmount: String, private val timestamp: String) : (String) -> Unit {
    override fun invoke(result: String) {
        if (result == "Invalid raw transaction hash!") {
            finish(result, false)
        } else {
            // The sale counts as sent only when the broadcast reply has no space and is not the
            // duplicate-in-chain error.
            owner.outer.outer.outer.outer.outer.outer.ethFunction.broadcastRawTransaction(owner.res) { final ->
                finish(final, final != "errorRpcError: -27 Transaction already in block chain" && !final.contains(" "))
            }
        }
    }

    private fun finish(result: String, sent: Boolean) {
        val coin = owner.outer.outer.outer
        val activity = coin.outer.outer.outer
        val tx = coin.outer.outer.txLIst
        tx.sf = coin.ethWalletAddress.element
        tx.st = coin.receiveAddress
        tx.ctype = "WWB"
        tx.sv = sTokenAmount
        tx.timestamp = timestamp
        // On success the fee is marked pending: an activity fee of "0.001" gives "Waiting 0.001".
        // Failures leave it empty.
        tx.fee = if (sent) "Waiting " + activity.fee else ""
        activity.runOnUiThread {
            finishSale(activity, tx, sent, if (sent) "Transaction send successful!" else "Transaction failed!",
                result, coin.ethWalletAddress.element)
        }
    }
}
