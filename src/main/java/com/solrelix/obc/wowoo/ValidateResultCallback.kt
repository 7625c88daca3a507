/*
 * Checks the validation reply: the exact text "Invalid raw transaction hash!" goes to
 * InvalidHashResultRunnable on the UI thread. Any other reply broadcasts the raw transaction, and
 * the outcome goes to BroadcastResultCallback.
 */
package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

class ValidateResultCallback(val callback: BalanceReceivedCallback, val res: String, val priceSell: Ref.ObjectRef<String>, val now: String) :
    (String) -> Unit {
    override fun invoke(result: String) {
        if (result == "Invalid raw transaction hash!") {
            callback.activity.runOnUiThread(InvalidHashResultRunnable(callback.activity, callback.socket, callback.txLIst, result, callback.ethWalletAddress, callback.receiveAddress, priceSell, now, res))
        } else {
            val broadcastResultCallback = BroadcastResultCallback(this)
            callback.activity.ethFunction.broadcastRawTransaction(res, broadcastResultCallback)
        }
    }

}
