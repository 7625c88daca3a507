/*
 * Final step of the third service-charge chain. It decides Success or Failed from the broadcast
 * result and saves the row through insertWithdrawSC, keeping finalResult as the transaction id in
 * both cases.
 */
package com.solrelix.obc.wowoo

internal class ServiceChargeFinalCallback3(
    internal val outer: ServiceChargeRawCallback3
) : Function1<String, Unit> {
    override fun invoke(finalResult: String) {
        // The exact RPC -27 text and any result containing a space both count as failure.
        if (finalResult != "errorRpcError: -27 Transaction already in block chain"
            && !finalResult.contains(" ")
        ) {
            outer.outer.outer.outer.insertWithdrawSC(
                finalResult,
                "Success",
                "Waiting " + outer.outer.outer.outer.outer.outer.feeHalf,
                outer.outer.outer.outer.outer.outer.coinSell
            )
        } else {
            outer.outer.outer.outer.insertWithdrawSC(
                finalResult,
                "Failed",
                "",
                outer.outer.outer.outer.outer.outer.coinSell
            )
        }
    }
}
