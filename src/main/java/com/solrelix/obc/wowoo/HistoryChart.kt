/*
 * Holds one price point as three strings, each defaulting to empty.
 */
package com.solrelix.obc.wowoo

class HistoryChart {
    var id =""
    var timestamp =""
    var price =""

    constructor()

    constructor(id: String, timestamp: String, price: String) {
        this.id = id
        this.timestamp = timestamp
        this.price = price
    }
}
