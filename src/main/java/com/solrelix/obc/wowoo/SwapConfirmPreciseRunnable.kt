/*
 * Shows a confirmation dialog with a swap's amount, receive price, transaction fee, service fee
 * and address. It must run on the UI thread. Agree hands this object to SwapPreciseAgreeListener,
 * which reads these same fields to build and store the record. Cancel closes the dialog.
 */
package com.solrelix.obc.wowoo

import android.text.Html

import androidx.appcompat.app.AlertDialog

import java.math.BigDecimal

import kotlin.jvm.internal.Ref

/**
 * The Ref.ObjectRef fields are read only when run() or the Agree listener executes, so the latest
 * values set on them are used.
 */
class SwapConfirmPreciseRunnable (
    val owner: sell,
    val priceS: Ref.ObjectRef<String>,
    val sellTxt: String,
    val priceR: Ref.ObjectRef<String>,
    val receiveTxt: String,
    val feeWrap: Ref.ObjectRef<String>,
    val serviceCharge:Double,
    val clientPublicAddress: Ref.ObjectRef<String>,
    val uid: Ref.ObjectRef<String>,
    val userData: MutableList<UserData>,
    val dbh: DataBaseHandler,
    val feeChoose: Ref.ObjectRef<String>,
    val finTime: Ref.ObjectRef<String>
) : Runnable
{
    override fun run() {
        // Unlike SwapConfirmRunnable, this passes the service fee through
        // BigDecimal.toPlainString, so a Double of 1.0E-5 shows as 0.000010.
        AlertDialog.Builder(owner.requireActivity())
            .setTitle("Are you sure you want to share your address?")
            .setMessage(
                Html.fromHtml(
                    "Amount : <b>" + priceS.element + " " + sellTxt + "</b>" +
                    "<br>Receive Price : <b>" + priceR.element + " " + receiveTxt + "</b>" +
                    "<br>Transaction Fee : <b>" + feeWrap.element +" </b>"+
                    "<br><br>Services Fee : <b>${BigDecimal(serviceCharge.toString()).toPlainString()} " + sellTxt + "</b>" +
                    "<br><br>Address : <br><b>" + clientPublicAddress.element + "</b>"
                )
            )
            .setPositiveButton("Agree", SwapPreciseAgreeListener(this))
            .setNegativeButton("Cancel", PreciseSwapCancelListener)
            .show()
    }
}
