/*
 * Second copy of the validate-then-broadcast chain, with the same logic as the first. A result
 * with no space that matches none of the three error messages goes on to validation; otherwise it
 * is recorded as Failed.
 */
package com.solrelix.obc.wowoo

internal class SecondValidateResponse(val outer: EthServiceChargeRequest, val ethFunction : ETHfunction): (String) -> Unit {
    override fun invoke(res2: String) {
        if (res2 != "You do not have enough in your wallet to send that much." && res2 != "Invalid receiver address" && res2 != "Invalid private Key" && !res2.contains( " ") ) {
            ethFunction.validateRawTransaction( res2, SecondValidatedRawResponse(this,res2))
        }else{
            outer.outer.insertWithdrawSC.invoke(res2,"Failed","",outer.outer.outer.outer.coinSell)
        }
    }
}
