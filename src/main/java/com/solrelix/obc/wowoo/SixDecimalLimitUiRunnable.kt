/*
 * Shows the six-decimal limit error, then moves the receive spinner back to position 0.
 */
package com.solrelix.obc.wowoo

internal class SixDecimalLimitUiRunnable(var owner: SixDecimalLimitTask) : Runnable {
    override fun run() {
        owner.owner.owner.sellError.text = "Price limit to 6 decimal point"
        owner.owner.owner.sReceive.setSelection(0)
    }
}
