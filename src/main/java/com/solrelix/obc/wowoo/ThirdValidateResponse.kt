/*
 * Third copy of the validate-then-broadcast chain. A result with no space that matches none of the
 * three error messages goes on to validation; otherwise it is recorded as Failed.
 */
package com.solrelix.obc.wowoo

internal class ThirdValidateResponse(val outer: EthServiceChargeRequest, val ethFunction : ETHfunction): (String) -> Unit {
    override fun invoke(res7: String) {
        if (res7 != "You do not have enough in your wallet to send that much." && res7 != "Invalid receiver address" && res7 != "Invalid private Key" && !res7.contains( " ") ) {
            ethFunction.validateRawTransaction( res7, ThirdValidatedRawResponse(this,res7))
        }else{
            outer.outer.insertWithdrawSC.invoke(res7,"Failed","",outer.outer.outer.outer.coinSell)
        }
    }
}
