package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

/**
 * A LES raw transaction of the seller's agree flow as its failure runnable (ResultRunnable) reads
 * it: the transaction (outer, with res) and the sell value and time it records.
 */
class TxCallback(val outer: Raw, val priceSell: Ref.ObjectRef<String>, val now: String) {
    /** The raw transaction (res) of a coin branch of the agree flow. */
    class Raw(val outer: ResponseHost, val res: String)
}

/** The main socket of the seller's confirmation screen. */
fun getSocket(activity: sell_confirmation) = activity.socket
