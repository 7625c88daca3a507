/*
 * Holds the details of one ETH payment from the seller screen. When the raw-transaction step
 * replies, it hands the reply to ProceedTxEthResultRunnable on the UI thread.
 */
package com.solrelix.obc.wowoo

class ProceedTxEthResultCallback(
    val seller: ProgressBarWaitingSeller,
    val txId: String,
    val sellerAddr: String,
    val userData: List<UserData>,
    val addr: String,
    val buyerAddr: String,
    val feeHalf: String,
    val exId: String,
    val price: String,
    val passkey: String,
    val feestatThen: String,
    val coin: String
) : (String) -> Unit {
    /** The name the parent-chained runnables (EthTxFailedRunnable, EthDuplicateRunnable) read. */
    val parent get() = seller

    override fun invoke(res: String) {
        seller.runOnUiThread(ProceedTxEthResultRunnable(this, res))
    }
}
