package com.solrelix.obc.wowoo

/**
 * List row model with string-only fields; an empty instance from the no-arg constructor has all
 * fields "".
 */
class TXListData {
    var id: String = ""
    var st: String = ""
    var sf: String = ""
    var sv: String = ""
    var p: String = ""
    var fee: String = ""
    var timestamp: String = ""
    /**
     * The names the service charge of a sell reads: receiver, amount, fee and transaction id (kept
     * in p by addTXRecordClient) of the seller's record.
     */
    val ToAddress get() = st
    val SubtractAmt get() = sv
    @get:JvmName("getFeeOfSend") val Fee get() = fee
    val TXID get() = p

    constructor(id:String,
                st:String,
                sf:String,
                sv:String,
                p:String,
                fee: String,
                timestamp: String ) {
        this.id = id
        this.st = st
        this.sf = sf
        this.sv = sv
        this.p = p
        this.fee = fee
        this.timestamp = timestamp
    }

    constructor() {
    }

}
