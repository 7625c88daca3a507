/*
 * Timer task that writes to the receive error view on the UI thread. If the shared Ref holds an
 * exclusion reason, it shows that reason and empties the Ref. Otherwise it shows a minimum-price
 * message picked by the receive currency name. The Ref lets a caller set the reason before
 * scheduling.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask
import kotlin.jvm.internal.Ref

private class ReceiveMinimumErrorTask(
    private val listener:SellItemSelected4,
    private val wowbitExclusionReason:Ref.ObjectRef<String>,
    private val receiveTxt:String
): TimerTask(){
    override fun run() {
        listener.sell.activity?.runOnUiThread {
            if(wowbitExclusionReason.element != ""){
                listener.receiveError.text = wowbitExclusionReason.element
                // Emptying the Ref makes the reason show only once; the next run falls through to
                // the currency messages.
                wowbitExclusionReason.element = ""
            }
            else {
                when (receiveTxt) {
                    "Wowbit" -> {
                        // The reason is empty in this branch, so Wowbit blanks the view instead of
                        // showing a minimum.
                        listener.receiveError.text = wowbitExclusionReason.element

                    }
                    "Bitcoin" -> {
                        listener.receiveError.text =
                            "Price too small to sell. \nMinimum value for Bitcoin is 0.00000001"
                    }
                    "Ethereum" -> {
                        listener.receiveError.text =
                            "Price too small to sell. \nMinimum value for Ethereum is 0.00000001"
                    }
                    "Liberty" -> {
                        listener.receiveError.text =
                            "Price too small to sell. \nMinimum value for Liberty is 0.00000001"
                    }
                    else -> {
                        // Any other name, including unknown ones, gets the Wowbit minimum message.
                        listener.receiveError.text =
                            "Price too small to sell. \nMinimum value for Wowbit is 0.00000001"
                    }
                }
            }
        }
    }

}
