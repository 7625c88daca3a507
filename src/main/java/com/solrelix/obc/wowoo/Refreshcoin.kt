/*
 * Fetches each coin's balance for the user's wallets and copies it into the local database. Every
 * balance method reads its uid and address from userData and passes the address to the ETH, BTC or
 * NEO helper. When the helper reports a non-empty value, the method writes it through dbh under a
 * coin tag and hands it to the caller's callback. Balances are held in fields, so the last fetched
 * value of each coin stays on the instance.
 */
package com.solrelix.obc.wowoo

import android.content.Context

/**
 * The handler and user rows are taken once, and every balance call reads the same userData list,
 * so changed rows show up only after userData is reassigned or a new instance is made.
 */
class Refreshcoin(data: DataBaseHandler, userDataS : List<UserData>) {
    private var btcWalletName : String = ""
    private var ethBalance : String = ""
    private var lesBalance : String = ""
    private var wwxBalance : String = ""
    private var gasBalance : String = ""
    private var btcBalance : String = ""
    /**
     * Second BTC value from the helper, stored with updateUn rather than updateUserData.
     */
    private var btcBalanceUn : String = ""
    private var wwbBalance : String = ""
    private var neoFunction = NEOfunction()
    private var btcFunction = BTCfunction()
    private var ethFunction = ETHfunction()
    var lesWalletAddress : String = ""
    var wwxWalletAddress : String = ""
    var ethWalletAddress : String = ""
    var btcWalletAddress : String = ""
    var wwbWalletAddress : String = ""
    private var wwb2WalletAddress : String = ""
    private var wwbgasWalletAddress : String = ""
    var dbh : DataBaseHandler
    var userData : List<UserData>
    /**
     * Each balance call sets this before its request, and the callback reads this field rather
     * than a local copy, so it uses whatever uid the instance holds when the callback runs.
     */
    var uid : String = ""
    init {
        this.dbh = data
        this.userData = userDataS
    }

    // Get current balance of LFX
    fun balanceLes(callback: (String) -> Unit){
        try {
            // The loop walks the whole list, so with several rows the last row's uid and address
            // win. With an empty list, uid and the address keep their previous values, which start
            // empty.
            for (data in userData) {
                uid = data.uid
                lesWalletAddress = data.lesWalletAddress
            }
            ethFunction.getBalanceErc20(lesWalletAddress, "LFX") { result ->
                if (result[1] != "") {
                    try {
                        lesBalance = result[1]
                        println(lesBalance)
                        dbh.updateUserData(uid, lesBalance, "LFX")
                    } catch (e: Exception) {

                    }
                    // The callback still runs if the database write threw, since that exception is
                    // caught just above.
                    callback(lesBalance)
                }
            }
        } catch (e: Exception){}
    }

    // Get current balance of WWX
    fun balanceWwx(callback: (String) -> Unit){
        try {
            for (data in userData) {
                uid = data.uid
                wwxWalletAddress = data.wwxWalletAddress
            }
            // Same flow as balanceLes, with the WWX address and tag.
            ethFunction.getBalanceErc20(wwxWalletAddress, "WWX") { result ->
                if (result[1] != "") {
                    try {
                        wwxBalance = result[1]
                        println(wwxBalance)
                        dbh.updateUserData(uid, wwxBalance, "WWX")
                    } catch (e: Exception) {

                    }
                    callback(wwxBalance)
                }
            }
        } catch (e: Exception){}
    }

    // Get current balance of BTC
    fun balanceBtc(context: Context, callback: (String, String) -> Unit){
        var btcAddress = ""
        try {
            for (data in userData) {
                uid = data.uid
                btcWalletName = data.btcWallet
                btcAddress = data.btcWalletAddress
            }
                // For BTC the check is on the first entry, unlike the ERC-20 calls, which check
                // index 1.
                btcFunction.getBalanceBTC(btcWalletName, btcAddress, context) { result ->
                    if (result[0] != "") {
                        // Strip the surrounding quote characters
                        btcBalance = result[0].substring(1, result[0].length - 1)
                        // Example: a result[0] of "\"0.5\"" (five characters) becomes 0.5 via
                        // substring(1, 4). result[1] is trimmed the same way below, and a value
                        // shorter than two characters makes substring throw.
                        try {
                            btcBalanceUn = result[1].substring(1, result[1].length - 1)
                            dbh.updateUserData(uid, btcBalance, "BTC")
                            // The second value goes through updateUn with the same uid and BTC
                            // tag, after the main balance is stored.
                            dbh.updateUn(uid, btcBalanceUn, "BTC")
                        } catch (e: Exception) {

                        }
                        callback(btcBalance, btcBalanceUn)
                    }
                }
        } catch (e: Exception){}
    }

    // Get current balance of ETH
    fun balanceEth(context: Context, callback: (String) -> Unit){
        try {
            for (data in userData) {
                uid = data.uid
                ethWalletAddress = data.ethWalletAddress
            }
            // The ETH helper returns its balance at index 0, not at index 1 as for tokens, and
            // also takes the Context.
            ethFunction.getBalanceETH(ethWalletAddress, context) { result ->
                if (result[0] != "") {
                    try {
                        ethBalance = result[0]
                        dbh.updateUserData(uid, ethBalance, "ETH")
                    } catch (e: Exception) {

                    }

                    callback(ethBalance)
                }
            }
        } catch (e: Exception){}
    }

    // Get current balance of WWB
    fun balanceWwb(context: Context, callback: (String) -> Unit){
        try {
            for (data in userData) {
                uid = data.uid
                wwbWalletAddress = data.wwbWalletAddress
            }
            // WWB goes through the ERC-20 lookup like LFX and WWX, keyed by the WWB tag.
            ethFunction.getBalanceErc20(wwbWalletAddress, "WWB") { result ->
                if (result[1] != "") {
                    try {
                        wwbBalance = result[1]
                        dbh.updateUserData(uid, wwbBalance, "WWB")
                    } catch (e: Exception) {

                    }
                    callback(wwbBalance)
                }
            }
        } catch (e: Exception){}
    }

    // Get current balance of WWB2
    fun balanceWwb2(context: Context, callback: (String) -> Unit){
        try {
            for (data in userData) {
                uid = data.uid
                wwb2WalletAddress = data.wwb2WalletAddress
            }
            neoFunction.getBalanceNEO(wwb2WalletAddress, context) { result ->
                if (result != "") {
                    // The helper's ReturnWwbBalance marker is stored and reported as 0. Any other
                    // non-empty string is taken as the balance.
                    if(result == "ReturnWwbBalance"){
                        wwbBalance = "0"
                        // This writes the shared wwbBalance field, so it also replaces the last
                        // value set by balanceWwb.
                        dbh.updateUserData(uid, wwbBalance, "WWB2")
                        callback(wwbBalance)
                    }else {
                        wwbBalance = result
                        dbh.updateUserData(uid, wwbBalance, "WWB2")
                        callback(wwbBalance)
                    }
                }
            }
        } catch (e: Exception){}
    }

    // Get current balance of GAS
    fun balanceGas(context: Context, callback: (String) -> Unit){
        try {
            for (data in userData) {
                uid = data.uid
                wwbgasWalletAddress = data.wwbgasWalletAddress
            }
            // GAS comes from the NEO helper as a plain string and is written under the GAS tag,
            // with no marker check and no inner exception handling.
            neoFunction.getBalanceGAS(wwbgasWalletAddress, context) { result ->
                if (result != "") {
                    gasBalance = result
                    dbh.updateUserData(uid, gasBalance, "GAS")
                    callback(gasBalance)
                }
            }
        } catch (e: Exception){}
    }
}
