package com.solrelix.obc.wowoo

/**
 * The BTC branch of the agree flow (AgreeRunnable): the wallet names it fills in, the seller's
 * addresses and the buyer's receive address.
 */
class BtcAgreeScope(
    val outer: AgreeRunnable,
    var walletName: String,
    var btcWalletName: String,
    val btcWalletAddress: String,
    val ethWalletAddress: String,
    val receiveAddress: String
)
