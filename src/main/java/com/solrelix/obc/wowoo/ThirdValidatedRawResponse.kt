/*
 * Middle step of the third chain. It broadcasts the string kept from the validate step, unless the
 * validation reply is the invalid-hash message. In that case it records that reply as Failed.
 */
package com.solrelix.obc.wowoo

internal class ThirdValidatedRawResponse(val outer: ThirdValidateResponse,private val res : String): (String) -> Unit {
    override fun invoke(sismthString: String) {
        if(sismthString != "Invalid raw transaction hash!" && !res.contains(" ")) {
            outer.ethFunction.broadcastRawTransaction(res, ThirdBroadcastResponse(this))
        }else{
            outer.outer.outer.insertWithdrawSC.invoke(sismthString,"Failed","",outer.outer.outer.outer.outer.coinSell)
        }
    }
}
