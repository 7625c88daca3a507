/*
 * Middle step of the third service-charge chain. It validates before broadcasting and stores the
 * verdict text as a Failed row when the check does not pass.
 */
package com.solrelix.obc.wowoo

internal class ServiceChargeRawCallback3(
    internal val outer: ServiceChargeValidateCallback3,
    internal val res: String
) : Function1<String, Unit> {
    override fun invoke(result: String) {
        if (result != "Invalid raw transaction hash!" && !res.contains(" ")) {
            outer.ethFunction.broadcastRawTransaction(
                res,
                ServiceChargeFinalCallback3(
                    this
                )
            )
        } else {
            // In the failed case the stored id is result, the validator's message, not the raw
            // transaction.
            outer.outer.outer.insertWithdrawSC(
                result,
                "Failed",
                "",
                outer.outer.outer.outer.outer.coinSell
            )
        }
    }
}
