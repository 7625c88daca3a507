/*
 * Stores the balance reply on the sell_confirmation activity, then passes coin and price to its
 * checkSCCoin and acts on the amount it returns. If that amount exceeds the balance, a
 * BalanceWarningRunnable goes to the UI thread; otherwise BTCfunction builds a raw transaction
 * whose result goes to a RawTransactionCallback linked back to this handler. The Ref.ObjectRef
 * holders are read through .element only when the callback runs.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

import kotlin.jvm.internal.Ref

class BalanceResponseHandler(val activity: sell_confirmation,val coin: String,val price: String,val walletName: Ref.ObjectRef<String>,val btcWalletName: Ref.ObjectRef<String>,val btcWalletAddress: Ref.ObjectRef<String>,val receiveAddress: String,val btcFunction: BTCfunction,val passkey: Ref.ObjectRef<String>,val ethWalletAddress: Ref.ObjectRef<String>,val calcFee: Double) :
    BalanceResponseCallback {
    override fun invoke(args: List<String>) {
        // Only the exact string "0" skips the stripping; args must hold at least one element.
        if(args[0] != "0") {
            // drop the first and last character around the returned balance
            activity.btcBalance = args[0].substring(1, args[0].length - 1)
        }else{
            activity.btcBalance = "0"
        }
        activity.checkSCCoin(coin, price) {
            val minBal = "hehehehehehhe" + activity.minBal
            println(minBal)
            // Both sides are parsed as Double, and an equal balance goes on to the transaction.
            if(it.toDouble() > activity.btcBalance.toDouble()){
                activity.runOnUiThread(BalanceWarningRunnable(this,it))
            }else {
                // The fee is scaled with BigDecimal, e.g. "0.0002" times 1000000 gives 200.0000.
                btcFunction.createRawTransactionBtc(
                    activity.applicationContext!!,
                    btcWalletName.element.trim(),
                    btcWalletAddress.element.trim(),
                    receiveAddress.trim(),
                    price.trim(),
                    passkey.element.trim(),
                    BigDecimal(
                        activity.fee.trim()
                    ).multiply(BigDecimal.valueOf(1000000)),
                    RawTransactionCallback(
                        this
                    )
                )
            }
        }
    }
}
