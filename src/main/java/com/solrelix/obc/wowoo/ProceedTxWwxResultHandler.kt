/*
 * Takes a result string and sorts it. Three exact error strings go straight to WwxResultRunnable
 * on the UI thread. Any other value is passed as a raw transaction to validateRawTransaction,
 * whose handler then broadcasts it. The Ref fields carry the send's details, which the later
 * runnables read.
 */
package com.solrelix.obc.wowoo

import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref

internal class ProceedTxWwxResultHandler(
    val outer: WOWOO,
    val id: Ref.ObjectRef<String>,
    val user: Ref.ObjectRef<String>,
    val sTo: Ref.ObjectRef<String>,
    val sValue: Ref.ObjectRef<String>,
    val sTimeStamp: Ref.ObjectRef<String>,
    val bnv: BottomNavigationView,
    val ethFunction: ETHfunction,
    val fee: Ref.ObjectRef<String>,
    val userData: (List<UserData>)
) : (String) -> Unit {
    override fun invoke(res: String) {
        if(res == "You do not have enough in your wallet to send that much." ||
            res == "Invalid receiver address" ||
            res == "Invalid private Key") {
            outer.runOnUiThread(WOWOO.WwxResultRunnable(this, res))
        } else {
            ethFunction.validateRawTransaction(res, ProceedTxWwxValidateHandler(this, res))
        }
    }
}
