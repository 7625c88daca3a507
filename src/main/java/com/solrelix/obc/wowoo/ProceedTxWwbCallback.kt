/*
 * Takes the string result of building the buyer-side transaction and forwards it, together with
 * every value captured in the constructor, to ProceedTxWwbResult. The handoff runs on the UI
 * thread of ProgressBarWaitingSeller.
 */
package com.solrelix.obc.wowoo

internal class ProceedTxWwbCallback(
    internal val outer: ProgressBarWaitingSeller,
    internal val txId: String,
    internal val sellerAddr: String,
    internal val userData: List<UserData>,
    internal val addr: String,
    internal val buyerAddr: String,
    internal val feeHalf: String,
    internal val exId: String,
    internal val calcFee: Double,
    internal val price: String,
    internal val passkey: String,
    internal val feestatThen: String,
    internal val coin: String
) : Function1<String, Unit> {
    override fun invoke(res: String) {
        // Posting through runOnUiThread lets ProceedTxWwbResult build and show a Dialog, which
        // must happen on the UI thread.
        this.outer.runOnUiThread(ProceedTxWwbResult(this, res))
    }
}
