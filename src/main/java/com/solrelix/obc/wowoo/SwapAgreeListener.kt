/*
 * Handles Agree on the swap confirmation dialog. It reads the values held by its
 * SwapConfirmRunnable and checks that both coins are chosen and both prices are filled. It then
 * stores a record under a unique id through the runnable's DataBaseHandler and logs the result.
 * Exceptions are logged and shown in an error dialog, and the saved flag decides whether the next
 * screen opens.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SwapAgreeListener(private val runnable: SwapConfirmRunnable) : DialogInterface.OnClickListener {
        /**
         * Saves the swap locally and then opens the success screen, only when the swap
         * was saved.
         */
        override fun onClick(di: DialogInterface, i: Int) {
            // Set to true only after insertDataClient returns, so both failed checks and
            // exceptions leave it false.
            var saved = false
            try {
                val id = runnable.uid.element
                // An empty userData list throws here, which ends in the catch block and its error
                // dialog.
                val publicAddr =
                    runnable.userData[0].name
                val sdfs =
                    SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                val currentDateandTime = sdfs.format(Date())

                // "Asset" counts as the unselected coin label. If any of the four checks fails, a
                // snackbar is shown and nothing is saved.
                if (runnable.receiveTxt != "Asset" && runnable.sellTxt != "Asset" &&
                    runnable.priceS.element.toString() != "" && runnable.priceR.element.toString() != ""
                ) {
                    var newId = ""
                    var checkExisting = true
                    // Each candidate appends the number from rand to the uid, so uid "u7" and 42
                    // give "u742". The loop retries until readData returns an empty result for
                    // that id.
                    while (checkExisting) {
                        // Code to generate new ID
                        newId = id + runnable.owner.commonLib.rand(0, 100000000)
                        // Check for ID validity. The ID is invalid if
                        // it exists in the local DB
                        val validId = runnable.dbh.readData(newId)
                        // Stop the loop when a valid ID is found
                        if (validId.isEmpty()) {
                            checkExisting = false
                        }
                    }

                    // Create a new item instance
                    val newItem = ExchangeListData()
                    newItem.id = newId
                    newItem.f_uid = id
                    newItem.name = publicAddr
                    newItem.sCoin = runnable.sellTxt.toString()
                    newItem.rCoin = runnable.receiveTxt.toString()
                    newItem.sValue = runnable.priceS.element
                    newItem.rValue = runnable.priceR.element
                    newItem.pubAddr = runnable.clientPublicAddress.element
                    // Fee choice and finish time share one field with a "g" between them, so "2"
                    // and "30" become "2g30".
                    newItem.xfee = runnable.feeChoose.element+"g" + runnable.finTime.element
                    newItem.timestamp = currentDateandTime.trim()


                    // Save to local DB
                    runnable.dbh.insertDataClient(newItem)
                    saved = true

                    System.out.print("this is fintime --------" + runnable.finTime.element)

                } else {
                    runnable.owner.showSnackbar("Please fill in all required input.")
                }


                // This runs after both branches, so the success line is also logged when the
                // snackbar was shown.
                runnable.owner.commonLib.appendLog(sdfs.format(
                    Date()).toString() + " - Successfully swapFragment operation")

            } catch (e: Exception){
                // The line number comes from a new Exception made here, so it points at this catch
                // block and not at where e was thrown.
                runnable.owner.commonLib.appendLog(runnable.owner.sdf.format(
                    Date()).toString() + " - Line "+ Exception().stackTrace[0].lineNumber + " : " +
                        runnable.owner.javaClass.simpleName + " " + e.message)
                runnable.owner.commonLib.showErrorDialog(runnable.owner.context!!,"Error Occured",
                    "Fragment operation failed")
            }

                // Runs only after the swap was saved.
                if (saved) {
                val intent = Intent (runnable.owner.activity, pinSell::class.java)
                intent.putExtra("changeFragment", "sell_success")
                runnable.owner.startActivity(intent)
                }
        }
    }
