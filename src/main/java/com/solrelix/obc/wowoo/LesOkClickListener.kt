/*
 * OK-button listener for a result dialog that selects the transaction tab, adds a fresh
 * transaction fragment to the activity and then dismisses the dialog passed in.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class LesOkClickListener(private val activity: WOWOO, private val bnv: BottomNavigationView, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {

        this.bnv.selectedItemId = R.id.navigation_transaction

        val transaction1 = transaction.newInstance()

        this.activity.addFragment(transaction1)

        this.dialog.dismiss()
    }
}
