/*
 * Middle step of the chain. It broadcasts the string kept from the first step, not the validation
 * reply, unless that reply is the invalid-hash message. In that case the reply is recorded as
 * Failed.
 */
package com.solrelix.obc.wowoo

internal class FirstValidatedRawResponse(val outer: FirstValidateResponse,private val res : String): (String) -> Unit {
    override fun invoke(finalString: String) {
        if(finalString != "Invalid raw transaction hash!" && !res.contains(" ")) {
            outer.ethFunction.broadcastRawTransaction(res, FirstBroadcastResponse(this))
        }else{
            outer.outer.outer.insertWithdrawSC.invoke(finalString,"Failed","",outer.outer.outer.outer.outer.coinSell)
        }
    }
}
