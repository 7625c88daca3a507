/*
 * Shows the zero-price error and moves the receive spinner back to position 0.
 */
package com.solrelix.obc.wowoo

internal class ZeroPriceUiRunnable(var owner: ZeroPriceTask) : Runnable {
    override fun run() {
        owner.owner.owner.sellError.text = "Price cannot be 0"
        owner.owner.owner.sReceive.setSelection(0)
    }
}
