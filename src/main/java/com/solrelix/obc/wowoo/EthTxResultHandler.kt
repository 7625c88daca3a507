/*
 * Routes the string result of an Ethereum send: the three known error messages are posted straight
 * to a ProceedTxEthRunnable on the UI thread, and anything else goes to validateRawTransaction
 * with a ProceedTxEthResultHandler that receives this handler and the result.
 */
package com.solrelix.obc.wowoo

import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref

internal class EthTxResultHandler(
    val activity: WOWOO,
    val id: Ref.ObjectRef<String>,
    val user: Ref.ObjectRef<String>,
    val sTo: Ref.ObjectRef<String>,
    val sValue: Ref.ObjectRef<String>,
    val gPrice: Ref.ObjectRef<String>,
    val sTimeStamp: Ref.ObjectRef<String>,
    val bnv: BottomNavigationView,
    val ethFunction: ETHfunction,
    val fee: Ref.ObjectRef<String>,
    val userData: List<UserData>
) : (String) -> Unit {

    override fun invoke(res: String) {
        // Matching is exact string equality, so any other error wording is treated as a raw
        // transaction.
        if ((res != "You do not have enough in your wallet to send that much.") &&
            res != "Invalid receiver address" && res != "Invalid private Key") {


            ethFunction.validateRawTransaction(res, ProceedTxEthResultHandler(this, res))


        } else {
            activity.runOnUiThread(ProceedTxEthRunnable(this, res))

        }
    }
}
