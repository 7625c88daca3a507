/*
 * Shows a confirmation dialog that summarises a swap offer. When the user agrees, it stores the
 * offer as a new ExchangeListData row and opens pinSell on its success screen. The Ref.ObjectRef
 * holders are read only when run() executes and when Agree is pressed, so the dialog shows and
 * saves whatever the caller has put in them by then. Validation, choosing a unique id, the insert
 * and logging all run inside one try block. Navigation happens after that block and only once an
 * insert has been made.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.text.Html
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SwapFragmentRunnable (
        private val owner: sell,
        private val priceS: Ref.ObjectRef<String>,
        private val sellTxt: String,
        private val priceR: Ref.ObjectRef<String>,
        private val receiveTxt: String,
        private val feeWrap: Ref.ObjectRef<String>,
        private val clientPublicAddress: Ref.ObjectRef<String>,
        private val uid: Ref.ObjectRef<String>,
        private val userData: List<UserData>,
        private val dbh: DataBaseHandler,
        private val feeChoose: Ref.ObjectRef<String>,
        private val finTime: Ref.ObjectRef<String>
) : Runnable {

    override fun run() {
        AlertDialog.Builder(owner.requireActivity())
                .setTitle("Are you sure you want to share your address?")
                .setMessage(Html.fromHtml("Amount : <b>" + priceS.element + " " + sellTxt + "</b>" +
                        "<br>Receive Price : <b>" + priceR.element + " " + receiveTxt + "</b>" +
                        "<br>Transaction Fee : <b>" + feeWrap.element + " </b>" +
                        "<br><br>Services Fee : <b>" + 0.0 + " " + sellTxt + "</b>" +
                        "<br><br>Address : " +
                        "<br><b>" + clientPublicAddress.element + "</b>"))
                .setPositiveButton("Agree") { di, i ->
                    var placed = false
                    try {
                        val id = uid.element
                        // An empty userData list throws IndexOutOfBoundsException here, which the
                        // catch turns into the error dialog.
                        val name = userData[0].name
                        // The pattern gives year, month, day, an underscore, then hours, minutes
                        // and seconds as one unseparated string, in the device locale.
                        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                        val timeInMilliSeconds = sdf.format(Date())
                        var randomString = ""
                        // A row is saved only when both prices are non-empty and neither coin is
                        // still the "Asset" placeholder.
                        if (sellTxt != "Asset" && receiveTxt != "Asset" && priceS.element.toString() != "" && priceR.element.toString() != "") {
                            // pick a random id that is not yet stored
                            do {
                                // The id is uid followed by a random number; for example, uid "u7"
                                // and 4521 give "u74521". The loop retries while dbh.readData
                                // already returns rows for that id.
                                val randomTxt = id + owner.commonLib.rand(0, 100000000)
                                randomString = ""
                                randomString += randomTxt

                                val rs = dbh.readData(randomTxt)
                            } while (rs.isNotEmpty())

                            val exlData = ExchangeListData()
                            exlData.id = randomString
                            exlData.f_uid = id
                            exlData.name = name
                            exlData.sCoin = sellTxt
                            exlData.rCoin = receiveTxt
                            exlData.sValue = priceS.element
                            exlData.rValue = priceR.element
                            exlData.pubAddr = clientPublicAddress.element

                            // The fee choice and finish time are packed into one field joined by
                            // "g", so "2" and "30" become "2g30".
                            exlData.xfee = feeChoose.element + "g" + finTime.element
                            exlData.timestamp = timeInMilliSeconds.toString().trim()
                            dbh.insertDataClient(exlData)
                            placed = true

                            print("this is fintime --------"  + finTime.element)
                        } else {
                            owner.showSnackbar("Please fill in all required input.")
                        }
                        owner.commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully swapFragment operation")
                    } catch (e: Exception) {
                        owner.commonLib.appendLog(owner.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + owner.javaClass.simpleName + " " + e.message)
                        owner.commonLib.showErrorDialog(owner.context!!, "Error Occured", "Fragment operation failed")
                    }
                    // This runs after the try, and the success screen opens only when the insert
                    // happened.
                    if (placed) {
                        // The "changeFragment" extra tells pinSell to show its sell_success
                        // screen.
                        val i = Intent(owner.activity, pinSell::class.java)
                        i.putExtra("changeFragment", "sell_success")
                        owner.startActivity(i)
                    }
                }
                .setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
                .show()
    }
}
