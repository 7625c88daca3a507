/*
 * On the UI thread, moves the receive spinner back to position 0 and shows a price error. A stored
 * reason wins, and otherwise the message is chosen by the coin name in sellTxt.
 */
package com.solrelix.obc.wowoo

internal class WowbitExclusionUiRunnable(var owner: WowbitExclusionTask) : Runnable {
    override fun run() {
        // A non-empty reason is shown once and then cleared, so the shared box is empty for the
        // next run.
        if(owner.wowbitExclusionReason.element!=""){
            //Shows Wowbit exclusion price.
            owner.owner.owner.sReceive.setSelection(0)
            owner.owner.owner.sellError.text = owner.wowbitExclusionReason.element
            owner.wowbitExclusionReason.element = ""
        } else{
            owner.owner.owner.sReceive.setSelection(0)
            when(owner.sellTxt){
                "Wowbit"->{
                    // This path is only reached with an empty reason, so copying it here blanks
                    // the error label.
                    owner.owner.owner.sellError.text = owner.wowbitExclusionReason.element
                }
                "Bitcoin"->{
                    owner.owner.owner.sellError.text = "Price too small to sell. \nMinimum value for Bitcoin is 0.00000001"
                }
                "Ethereum"->{
                    owner.owner.owner.sellError.text = "Price too small to sell. \nMinimum value for Ethereum is 0.00000001"
                }
                "Liberty"->{
                    owner.owner.owner.sellError.text = "Price too small to sell. \nMinimum value for Liberty is 0.00000001"
                }
                else->{
                    // Any name not matched above falls here.
                    owner.owner.owner.sellError.text = "Price too small to sell. \nMinimum value for Wowbit is 0.00000001"
                }
            }
        }
    }
}
