/*
 * Second step: if the validation reply is the decode-failure message, it posts the failure
 * runnable; otherwise it parses the reply as a JSON object and broadcasts the stored raw value
 * together with the first field's value, chaining to BtcBroadcastCallback.
 */
package com.solrelix.obc.wowoo

import org.json.JSONObject

/** The validation step of the buyer's BTC payment, under the names its runnables use. */
typealias ProceedTxBtcInnerHandler = BtcValidateCallback
internal typealias BtcDecodeFailedRunnable = ProceedTxBtcInnerFailedRunnable

class BtcValidateCallback (val parent: BtcTxCallback, val res: String) :
    (String) -> Unit {
    val outer get() = parent

    override fun invoke(result: String) {
        if (result == "errorRpcError: -22 TX decode failed") {
            this.parent.seller.runOnUiThread(BtcDecodeFailedRunnable(this, result))
        } else {
            val obj = JSONObject(result)
            // toJSONArray(names()) lists the values in names() order, so get(0) is the value for
            // the first name; a reply that is not JSON throws JSONException one line above.
            val array = obj.toJSONArray(obj.names())
            this.parent.seller.btcFunction.broadcastRawTransactionBtc(this.parent.seller.applicationContext!!,
                res, array.get(0).toString(), BtcBroadcastCallback(this))
        }
    }
}
