/*
 * Handles an already signed ETH transfer with no UI: the raw transaction is validated and
 * broadcast only when valid. Every outcome goes through one save lambda, which fills and stores
 * the record; nothing is emitted to the buyer's room here.
 */
package com.solrelix.obc.wowoo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The ETH branch of the seller's agree flow.
 */
class SellWWBtoETH {
    /**
     * Validates and broadcasts the signed ETH transfer (txid, the raw transaction AgreeRunnable
     * created) to the buyer, and stores the sale with its outcome. wwbWalletAddress is the wallet
     * the service fee is checked on; it is not used here.
     */
    fun confirm(txid: String, userData: List<UserData>, txList: TXListDataTx, wwbWalletAddress: String) {
        val eth = ETHfunction()
        // sf ends as the last user's ETH address. The handler is built on SocketIO.context6, which
        // must be set before this runs.
        val save = { result: String, sent: Boolean ->
            for (user in userData) txList.sf = user.ethWalletAddress
            txList.ctype = "ETH"
            txList.txtype = "Sell"
            txList.txid = result
            txList.txstatus = if (sent) "Success" else "Failed"
            txList.timestamp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
            DataBaseHandler(SocketIO.context6!!).insertTX(txList)
        }
        // Success needs a broadcast reply with no space, such as a bare hash; any text with a
        // space, the duplicate-in-chain error included, is stored as Failed.
        eth.validateRawTransaction(txid) { valid ->
            if (valid == "Invalid raw transaction hash!") save(valid, false)
            else eth.broadcastRawTransaction(txid) { final ->
                save(final, final != "errorRpcError: -27 Transaction already in block chain" && !final.contains(" "))
            }
        }
    }
}
