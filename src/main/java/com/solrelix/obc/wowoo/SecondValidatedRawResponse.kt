/*
 * Middle step of the second chain. Unless validation returned the invalid-hash message, it
 * broadcasts res, the string from the validate step; otherwise it records the validation reply as
 * Failed.
 */
package com.solrelix.obc.wowoo

internal class SecondValidatedRawResponse(val outer: SecondValidateResponse,private val res : String): (String) -> Unit {
    override fun invoke(strinString: String) {
        if(strinString != "Invalid raw transaction hash!" && !res.contains(" ")) {
            outer.ethFunction.broadcastRawTransaction(res, SecondBroadcastResponse(this))
        }else{
            outer.outer.outer.insertWithdrawSC.invoke(strinString,"Failed","",outer.outer.outer.outer.outer.coinSell)
        }
    }
}
