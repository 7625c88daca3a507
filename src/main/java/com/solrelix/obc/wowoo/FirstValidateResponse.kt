/*
 * First step of the chain. A result that matches none of the three known error messages and has no
 * space is sent on for validation. Anything else is recorded as Failed with an empty fee.
 */
package com.solrelix.obc.wowoo

internal class FirstValidateResponse(val outer: EthServiceChargeRequest, val ethFunction : ETHfunction): (String) -> Unit {
    override fun invoke(res1: String) {
        if (res1 != "You do not have enough in your wallet to send that much." && res1 != "Invalid receiver address" && res1 != "Invalid private Key" && !res1.contains( " ") ) {
            // res1 is passed to the next step, which broadcasts it later.
            ethFunction.validateRawTransaction( res1, FirstValidatedRawResponse(this,res1))
        } else {
            outer.outer.insertWithdrawSC.invoke(res1,"Failed","",outer.outer.outer.outer.coinSell)
        }
    }
}
