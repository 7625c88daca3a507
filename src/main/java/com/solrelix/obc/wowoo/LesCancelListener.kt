/*
 * Cancel listener for a result dialog: on a back press or outside tap it selects the transaction
 * tab, adds a fresh transaction fragment to the activity, then dismisses the dialog it was given.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class LesCancelListener(private val activity: WOWOO, private val bnv: BottomNavigationView, private val dialog: Dialog) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface) {

        this.bnv.selectedItemId = R.id.navigation_transaction

        val transaction1 = transaction.newInstance()

        this.activity.addFragment(transaction1)

        this.dialog.dismiss()
    }
}
