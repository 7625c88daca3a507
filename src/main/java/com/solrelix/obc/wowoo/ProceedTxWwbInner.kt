/*
 * Pairs one raw payment with its callback and exposes the callback's fields as getters. Each read
 * goes to the callback again rather than to a value taken at construction. tx_id and ex_id map to
 * txId and exId.
 */
package com.solrelix.obc.wowoo

/**
 * The raw WWB payment (res) with the exchange details of its ProceedTxWwbCallback, under the names
 * ProceedTxWwbResultHandler reads; outer is the activity.
 */
class ProceedTxWwbInner internal constructor(private val callback: ProceedTxWwbCallback, val res: String) {
    val outer get() = callback.outer
    val tx_id get() = callback.txId
    val seller_addr get() = callback.sellerAddr
    val userData get() = callback.userData
    val addr get() = callback.addr
    val buyerAddr get() = callback.buyerAddr
    val feeHalf get() = callback.feeHalf
    val ex_id get() = callback.exId
    val calcFee get() = callback.calcFee
    val price get() = callback.price
    val passkey get() = callback.passkey
    val feestatThen get() = callback.feestatThen
    val coin get() = callback.coin
}
