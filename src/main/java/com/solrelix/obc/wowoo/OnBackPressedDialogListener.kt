/*
 * When leaving is confirmed, clears stored data, closes the activities and unloads the user's
 * Bitcoin wallet before ending the process. An unload reply that is not null after the colon
 * triggers a load and a second unload. Every path, or a 30 second timeout, ends in closeAndExit.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import java.util.Date
import kotlin.system.exitProcess

internal class OnBackPressedDialogListener(private val wowoo: WOWOO) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The activities finish here, but the process lives on until closeAndExit, so the wallet
        // callbacks can still run.
        wowoo.dbh.deleteData()
        wowoo.finish()
        wowoo.moveTaskToBack(true)
        wowoo.finishAffinity()

        val obj = BTCfunction()
        var btc = ""
        val dbh = DataBaseHandler(wowoo)
        // With several user rows, only the last row's wallet is used.
        val data = dbh.readUserData()
        if (data.isNotEmpty()) {
            for (cn in data) {
                val btcHash = cn.btcWallet

                btc = btcHash
            }
            try {
                obj.unloadBTCWallet("unloadwallet", btc, wowoo.applicationContext) { res ->
                    val command = res.split(":").toTypedArray()
                    val callRes = command[1]
                    // Wallet still answers: load it again and unload it once more
                    if (callRes != "null") {
                        obj.loadBTCWallet("loadwallet", btc, wowoo.applicationContext) {
                            obj.unloadBTCWallet("unloadwallet", btc, wowoo.applicationContext) { closeAndExit() }
                        }
                    } else {
                        closeAndExit()
                    }
                }
                // Exits anyway if the wallet steps have not finished within 30 s.
                Handler(Looper.getMainLooper()).postDelayed({ closeAndExit() }, 30000)
                // Logged as soon as the wallet steps start, not when they finish.
                wowoo.commonLib.appendLog(
                    "${wowoo.sdf.format(Date())} - Successfully WOWOO load and unload BITCOIN wallet operation")
            } catch (e: Exception) {
                wowoo.commonLib.appendLog("${wowoo.sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${wowoo.javaClass.simpleName} ${e.message}")
                wowoo.commonLib.showErrorDialog(
                    wowoo.applicationContext,
                    "Error Occured",
                    "WOWOO Back Pressed operation failed")
                closeAndExit()
            }
        } else {
            closeAndExit()
        }
    }

    /**
     * Can be reached twice, from a wallet callback and from the timeout; the first call ends the
     * process.
     */
    private fun closeAndExit() {
        wowoo.socket.disconnect()
        wowoo.socketN.disconnect()
        // Ends the process with status -1 once the wallet steps have finished or timed out.
        exitProcess(-1)
    }
}
