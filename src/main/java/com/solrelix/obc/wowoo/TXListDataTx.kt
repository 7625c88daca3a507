/*
 * Holds one transaction row as plain strings: parties, amount, transaction id, coin and
 * transaction types, fee, status and timestamp.
 */
package com.solrelix.obc.wowoo

/** The name some callers use for the transaction row. */
typealias TxListData = TXListDataTx

class TXListDataTx {
    var id: String = ""
    var st: String = ""
    var sf: String = ""
    var sv: String = ""
    var txid: String = ""
    var ctype: String = ""
    var txtype: String = ""
    var fee: String = ""
    var txstatus: String = ""
    var timestamp: String = ""

    /**
     * Arguments are assigned in the order they are listed, so positional callers must keep that
     * order. The empty constructor leaves every field as an empty string.
     */
    constructor(id:String,
                st:String,
                sf:String,
                sv:String,
                txid:String,
                ctype:String,
                txtype:String,
                fee:String,
                txstatus:String,
                timestamp: String ) {
        this.id = id
        this.st = st
        this.sf = sf
        this.sv = sv
        this.txid = txid
        this.ctype = ctype
        this.txtype = txtype
        this.fee = fee
        this.txstatus = txstatus
        this.timestamp = timestamp
    }

    constructor() {
    }

}
