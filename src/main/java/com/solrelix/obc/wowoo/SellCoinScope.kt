package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

/**
 * One coin branch of the agree flow (AgreeRunnable): the seller's wallet names, addresses and key,
 * the buyer's receive address, the price and coin sold, and the service charge of the sale.
 */
class SellCoinScope(
    val outer: AgreeRunnable,
    val walletName: Ref.ObjectRef<String>,
    val btcWalletName: Ref.ObjectRef<String>,
    val btcWalletAddress: Ref.ObjectRef<String>,
    val ethWalletAddress: Ref.ObjectRef<String>,
    val passkey: Ref.ObjectRef<String>,
    val receiveAddress: String,
    val price: String,
    val coin: String,
    val btcFunction: BTCfunction,
    val calcFee: Double
)
