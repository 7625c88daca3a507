/*
 * Last step of the first validate-then-broadcast chain. It records the broadcast result through
 * insertWithdrawSC, which it reaches through four outer links.
 */
package com.solrelix.obc.wowoo

internal class FirstBroadcastResponse(private val outer: FirstValidatedRawResponse): (String) -> Unit {
    override fun invoke(finalResult2: String) {
        // A result counts as a success only if it has no space and is not the already-in-chain
        // error. Success stores "Waiting " plus feeHalf; failure stores an empty string.
        if(finalResult2 != "errorRpcError: -27 Transaction already in block chain" && !finalResult2.contains(" ")){
            outer.outer.outer.outer.insertWithdrawSC.invoke(finalResult2,"Success","Waiting ${outer.outer.outer.outer.outer.outer.feeHalf}",outer.outer.outer.outer.outer.outer.coinSell)
        }else {
            outer.outer.outer.outer.insertWithdrawSC.invoke(finalResult2,"Failed","",outer.outer.outer.outer.outer.outer.coinSell)
        }
    }
}
