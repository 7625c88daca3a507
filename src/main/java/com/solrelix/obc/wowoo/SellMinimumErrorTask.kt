/*
 * Timer task for the sell form that writes to the sell error view on the UI thread. It shows the
 * exclusion reason from the shared Ref when present, then empties the Ref. Otherwise it shows a
 * minimum-price message picked by the sell currency name.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import java.util.TimerTask
import kotlin.jvm.internal.Ref

private class SellMinimumErrorTask(
    private val listener:SellItemSelected3,
    private val wowbitExclusionReason:Ref.ObjectRef<String>,
    private val sellTxt:String
): TimerTask() {
    /**
     * Silences the lint warning about literal strings passed to setText, since the messages are
     * written inline.
     */
    @SuppressLint("SetTextI18n")
    override fun run() {
        listener.sell.activity?.runOnUiThread {
            if(wowbitExclusionReason.element != ""){
                listener.sellError.text = wowbitExclusionReason.element
                wowbitExclusionReason.element = ""
            }
            else{
                when(sellTxt){
                    "Wowbit"->{
                        // The reason is empty in this branch, so Wowbit leaves the sell error
                        // blank.
                        listener.sellError.text = wowbitExclusionReason.element

                    }
                    "Bitcoin"->{
                        listener.sellError.text = "Price too small to sell. \nMinimum value for Bitcoin is 0.00000001"
                    }
                    "Ethereum"->{
                        listener.sellError.text = "Price too small to sell. \nMinimum value for Ethereum is 0.00000001"
                    }
                    "Liberty"->{
                        listener.sellError.text = "Price too small to sell. \nMinimum value for Liberty is 0.00000001"
                    }
                    else->{
                        // Any unmatched name, including unknown ones, gets the Wowbit message.
                        listener.sellError.text = "Price too small to sell. \nMinimum value for Wowbit is 0.00000001"
                    }
                }
            }

        }

     }
}
