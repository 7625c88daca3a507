/*
 * Holds one fee record as plain strings. The no-argument constructor leaves every field empty,
 * ready to be filled in one by one.
 */
package com.solrelix.obc.wowoo

class TXFee {
    var id: String = ""
    var amou: String = ""
    var min: String = ""
    var note: String = ""
    var coin: String = ""
    var timestamp: String = ""

    constructor(id:String,
                amou:String,
                min:String,
                note:String,
                coin:String,
                timestamp: String ) {
        this.id = id
        this.amou = amou
        this.min = min
        this.note = note
        this.coin = coin
        this.timestamp = timestamp
    }

    constructor() {
    }

}
