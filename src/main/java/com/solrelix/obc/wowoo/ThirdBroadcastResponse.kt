/*
 * Last step of the third chain. It records the broadcast result through insertWithdrawSC, which it
 * reaches through four outer links.
 */
package com.solrelix.obc.wowoo

internal class ThirdBroadcastResponse(private val outer: ThirdValidatedRawResponse): (String) -> Unit {
    override fun invoke(finalResult4: String) {
        // A result is a success only if it has no space and is not the already-in-chain error.
        // Success stores "Waiting " plus feeHalf; failure stores an empty string.
        if(finalResult4 != "errorRpcError: -27 Transaction already in block chain" && !finalResult4.contains(" ")){
            outer.outer.outer.outer.insertWithdrawSC.invoke(finalResult4,"Success","Waiting ${outer.outer.outer.outer.outer.outer.feeHalf}",outer.outer.outer.outer.outer.outer.coinSell)
        }else {
            outer.outer.outer.outer.insertWithdrawSC.invoke(finalResult4,"Failed","",outer.outer.outer.outer.outer.outer.coinSell)
        }
    }
}
