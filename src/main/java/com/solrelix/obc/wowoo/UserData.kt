/*
 * A plain mutable holder with no logic: each field starts as an empty string until a reader
 * assigns it. The sale flows read ethWalletAddress and lesWalletAddress from readUserData rows,
 * and extra6 as the passkey from rud6 rows, always keeping the last row they see.
 */
package com.solrelix.obc.wowoo

/**
 * One row of the user table tnb4 (DataBaseHandler.readUserData), decoded; the rud* readers fill
 * only the extra* key fields. Every value is kept as a String, "" when unset.
 */
class UserData {
    var uid = ""
    var PIN = ""
    var name = ""
    var email = ""
    var privateKey = ""
    var publicKey = ""
    var secretKey = ""
    var btcWallet = ""
    var btcWalletAddress = ""
    var btcWalletBalance = ""
    var ethWallet = ""
    var ethWalletAddress = ""
    var ethWalletBalance = ""
    var lesWallet = ""
    var lesWalletAddress = ""
    var lesWalletBalance = ""
    var wwxWalletAddress = ""
    var wwxWalletBalance = ""
    var wwbWallet = ""
    var wwbWalletAddress = ""
    var wwbWalletBalance = ""
    var wwb2Wallet = ""
    var wwb2WalletAddress = ""
    var wwb2WalletBalance = ""
    var wwbgasWalletAddress = ""
    var wwbgasWalletBalance = ""
    var unclaimedGasBalance = ""
    var profilePicturePath = ""
    var createdBy = ""
    var timestamp = ""
    var extra0 = ""
    var extra2 = ""
    var extra6 = ""
    var extra8 = ""
}
