/*
 * Stores result[0] as the activity's ethBalance and result[1] as wwbBalance, then calls
 * checkSCCoin with a BalanceCallback that reads those fields back, so the stores must come first.
 */
package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

class CoinCallback(
    val outer: Erc20BalanceScope,
    private val coin: String,
    val price: String,
    val walletName: Ref.ObjectRef<String?>,
    val btcWalletName: Ref.ObjectRef<String?>,
    private val btcWalletAddress: Ref.ObjectRef<String?>,
    val receiveAddress: String,
    val ethWalletAddress: Ref.ObjectRef<String>,
    val passkey: Ref.ObjectRef<String?>) : (Array<String>) -> Unit {
    override fun invoke(result: Array<String>) {
        // result needs at least two elements, or indexing throws.
        if (result[0] != "0"){
            outer.outer.outer.ethBalance = result[0]
        }
        else{
            outer.outer.outer.ethBalance = "0"
        }
        if (result[1] != "0"){
            outer.outer.outer.wwbBalance = result[1]
        }
        else{
            outer.outer.outer.wwbBalance = "0"
        }

        outer.outer.outer.checkSCCoin(coin, price, BalanceCallback(this))
    }

}
