/*
 * Last step of the BTC payment: takes the broadcast result and, on the seller's UI thread (reached
 * through parent.parent.seller), runs either the duplicate/error runnable or the success runnable.
 */
package com.solrelix.obc.wowoo

/** The broadcast step of the buyer's BTC payment, under the names its runnables use. */
typealias ProceedTxBtcResultHandler = BtcBroadcastCallback
internal typealias BtcBroadcastErrorRunnable = ProceedTxBtcDuplicateRunnable
internal typealias BtcBroadcastSuccessRunnable = ProceedTxBtcSuccessRunnable

class BtcBroadcastCallback(val parent: BtcValidateCallback) : (Array<String>) -> Unit {
    val outer get() = parent

    override fun invoke(finalResult: Array<String>) {
        // finalResult needs at least two entries. Index 1 is checked, and any value there with a
        // space counts as an error, so only a result with no spaces reaches the success runnable.
        if (finalResult[1] == "errorRpcError: -27 Transaction already in block chain"
            || finalResult[1].contains(" ")) {

            this.parent.parent.seller.runOnUiThread(BtcBroadcastErrorRunnable(this, finalResult))

        } else {

            this.parent.parent.seller.runOnUiThread(BtcBroadcastSuccessRunnable(this, finalResult))
        }
    }
}
