/*
 * Moves the raw-transaction result onto the UI thread for RawTransactionResultRunnable.
 */
package com.solrelix.obc.wowoo

class CreateRawTransactionResultCallback(private val callback: BalanceReceivedCallback) : (String) -> Unit {
    override fun invoke(res: String) {
        callback.activity.runOnUiThread(RawTransactionResultRunnable(callback, res))
    }

}
