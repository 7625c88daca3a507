/*
 * First step of the first service-charge chain. It receives the result of building a transaction
 * and, if that result looks like a raw transaction, asks ethFunction to validate it and chains to
 * ServiceChargeRawCallback1. Otherwise it saves a Failed withdrawal through insertWithdrawSC.
 */
package com.solrelix.obc.wowoo

internal class ServiceChargeValidateCallback1(
    internal val outer: ServiceChargeTaskBranch,
    internal val ethFunction: ETHfunction
) : Function1<String, Unit> {
    override fun invoke(res: String) {

        // Continue only when res is a raw transaction and not one of the error messages
        if (res != "You do not have enough in your wallet to send that much."
            && res != "Invalid receiver address"
            && res != "Invalid private Key"
            && !res.contains(" ")
        ) {
            // res goes to validateRawTransaction and is also captured by the next callback, which
            // later broadcasts the same value.
            this.ethFunction.validateRawTransaction(
                res,
                ServiceChargeRawCallback1(
                    this,
                    res
                )
            )
        } else {
            // The error message itself is stored as the transaction id, with an empty fee.
            outer.outer.insertWithdrawSC(
                res,
                "Failed",
                "",
                outer.outer.outer.outer.coinSell
            )
        }
    }
}
