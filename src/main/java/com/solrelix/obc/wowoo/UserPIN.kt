/*
 * Holds four string fields, each empty by default, which the four-argument constructor sets in
 * parameter order.
 */
package com.solrelix.obc.wowoo

class UserPIN {

    var pinLock = ""
    var pinLockCounter = ""
    var pinLockTime = ""
    var timestamp = ""

    /**
     * Leaves every field as an empty string.
     */
    constructor()

    constructor(
        pinLock: String,
        pinLockCounter: String,
        pinLockTime: String,
        timestamp: String
    ) {
        this.pinLock = pinLock
        this.pinLockCounter = pinLockCounter
        this.pinLockTime = pinLockTime
        this.timestamp = timestamp
    }
}
