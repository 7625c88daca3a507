package com.solrelix.obc.wowoo

internal class WowBitExclusionUiRunnable(var owner: WowBitExclusionTask) : Runnable {
    override fun run() {
        // A set reason is shown once and then cleared in the shared Ref; otherwise a per-coin
        // minimum message is used.
        if (owner.wowBitExclusionReason.element != "") {
            //Shows Wowbit exclusion price.
            owner.owner.owner.sReceive.setSelection(0)
            owner.owner.owner.sellError.text = owner.wowBitExclusionReason.element
            owner.wowBitExclusionReason.element = ""
        } else {
            owner.owner.owner.sReceive.setSelection(0)
            when (owner.sellTxt) {
                "Wowbit" -> {
                    // The reason is empty on this branch, so the Wowbit case clears the error
                    // text.
                    owner.owner.owner.sellError.text =
                        owner.wowBitExclusionReason.element
                }
                "Bitcoin" -> {
                    owner.owner.owner.sellError.text =
                        "Price too small to sell. \nMinimum value for Bitcoin is 0.00000001"
                }
                "Ethereum" -> {
                    owner.owner.owner.sellError.text =
                        "Price too small to sell. \nMinimum value for Ethereum is 0.00000001"
                }
                "Liberty" -> {
                    owner.owner.owner.sellError.text =
                        "Price too small to sell. \nMinimum value for Liberty is 0.00000001"
                }
                else -> {
                    owner.owner.owner.sellError.text =
                        "Price too small to sell. \nMinimum value for Wowbit is 0.00000001"
                }
            }
        }
    }
}
