package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SwapPreciseAgreeListener(private val runnable: SwapConfirmPreciseRunnable) : DialogInterface.OnClickListener {
    /**
     * Saves the swap record and then navigates to the success screen once it is stored.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        var saved = false
        try {
            val id = runnable.uid.element
            val publicAddr =
                runnable.userData[0].name
            val sdfs =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val currentDateandTime = sdfs.format(Date())

            // Both coins must be chosen, not "Asset", and both amounts must be present.
            if (runnable.receiveTxt != "Asset" && runnable.sellTxt != "Asset" &&
                runnable.priceS.element.toString() != "" && runnable.priceR.element.toString() != ""
            ) {
                var newId = ""
                var checkExisting = true
                // Repeats until a random suffix gives an ID that is not already in the local DB.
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
                // Fee choice and final time joined by "g".
                newItem.xfee = runnable.feeChoose.element+"g" + runnable.finTime.element
                newItem.timestamp = currentDateandTime.trim()


                // Save to local DB
                runnable.dbh.insertDataClient(newItem)
                saved = true

                System.out.print("this is fintime --------" + runnable.finTime.element)

            } else {
                runnable.owner.showSnackbar("Please fill in all required input.")
            }


            // Logs success even when the input check failed.
            runnable.owner.commonLib.appendLog(
                sdfs.format(
                    Date()
                ).toString() + " - Successfully swapFragment operation"
            )

        } catch (e: Exception){
            runnable.owner.commonLib.appendLog(runnable.owner.sdf.format(
                Date()).toString() + " - Line "+ Exception().stackTrace[0].lineNumber + " : " +
                    runnable.owner.javaClass.simpleName + " " + e.message)
            runnable.owner.commonLib.showErrorDialog(runnable.owner.context!!,"Error Occured",
                "Fragment operation failed")
        }

        // Outside the try, so navigation happens only when the record was stored.
        if (saved) {
            val intent = Intent (runnable.owner.activity, pinSell::class.java)
            intent.putExtra("changeFragment", "sell_success")
            runnable.owner.startActivity(intent)
        }
    }
}
