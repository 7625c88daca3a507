/*
 * Plain mutable holder for one exchange record whose fields are all strings that default to empty.
 * It can be built with every field set at once, or empty and filled later.
 */
package com.solrelix.obc.wowoo

class ExchangeListData {
    var id = ""
    var f_uid = ""
    var name = ""
    var sCoin = ""
    var rCoin = ""
    var sValue = ""
    var rValue = ""
    var pubAddr = ""
    var timestamp = ""
    var xfee = ""

    constructor(
        id: String,
        f_uid: String,
        name: String,
        sCoin: String,
        rCoin: String,
        sValue: String,
        rValue: String,
        pubAddr: String,
        timestamp: String,
        xfee: String,
    ) {
        this.id = id
        this.f_uid = f_uid
        this.name = name
        this.sCoin = sCoin
        this.rCoin = rCoin
        this.sValue = sValue
        this.rValue = rValue
        this.pubAddr = pubAddr
        this.timestamp = timestamp
        this.xfee = xfee
    }

    /**
     * The no-argument form leaves every field as the empty string from its declaration.
     */
    constructor() {}
}
