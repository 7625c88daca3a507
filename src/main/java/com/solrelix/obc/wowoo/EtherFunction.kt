/*
 * Wraps ETHfunction for balance lookups and signed transfers. The sender and fee are read from the
 * local database at each call. Both the database and the balance call need SocketIO.context6, so
 * it must be set first.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

/**
 * ETH and ERC-20 transfers from the user's own wallet (the last stored user), with the medium fee
 * of the fee table, through ETHfunction.
 */
class EtherFunction {
    private val eth = ETHfunction()

    /** The ETH balance of an address, with 18 decimals. */
    fun getAmount(address: String, callback: (String) -> Unit) {
        // setScale(18) has no rounding mode, so it throws when a balance has more than 18
        // decimals. For example, "0.5" becomes 0.500000000000000000.
        eth.getBalanceETH(address, SocketIO.context6!!) { callback(BigDecimal(it[0]).setScale(18).toPlainString()) }
    }

    /** A raw transfer of amount coin to toAddress signed with privateKey, or the error text. */
    fun requestCreateEtherRawTransfer(coin: String, privateKey: String, toAddress: String, amount: String, callback: (String) -> Unit) {
        val dbh = DataBaseHandler(SocketIO.context6!!)
        val from = dbh.readUserData().lastOrNull()?.ethWalletAddress ?: ""
        // With no stored user or no USEMED row, an empty sender or fee is passed on.
        val fee = dbh.readDataTXFeeByCoin("ETH").firstOrNull { it.note == "USEMED" }?.amou ?: ""
        // Coin text ending in ETH takes the ETH path. Any other coin passes its last three
        // characters as the token, e.g. "ERC20 WWB" gives "WWB".
        if (coin.trim().endsWith("ETH")) eth.createRawTransactionEth(toAddress, amount, from, privateKey, fee, callback)
        else eth.createRawTransactionErc20(toAddress, amount, from, privateKey, fee, coin.trim().takeLast(3), callback)
    }

    fun validateRawTransaction(raw: String, callback: (String) -> Unit) = eth.validateRawTransaction(raw, callback)

    fun broadcastRawTransaction(raw: String, callback: (String) -> Unit) = eth.broadcastRawTransaction(raw, callback)
}
