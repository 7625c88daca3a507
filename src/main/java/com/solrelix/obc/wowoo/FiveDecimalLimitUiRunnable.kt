/*
 * Shows the five-decimal limit error, then moves the receive spinner back to position 0.
 */
package com.solrelix.obc.wowoo

internal class FiveDecimalLimitUiRunnable(var owner: FiveDecimalLimitTask) : Runnable {
    override fun run() {
        owner.owner.owner.sellError.text = "Price limit to 5 decimal point"
        owner.owner.owner.sReceive.setSelection(0)
    }
}
