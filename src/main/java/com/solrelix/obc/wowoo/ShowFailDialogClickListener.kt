/*
 * Okay handler for a failure dialog: it switches to the transaction tab, then dismisses only while
 * the dialog is showing, so a dialog that is already closed is left alone.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class ShowFailDialogClickListener(
    val bnv: BottomNavigationView,
    val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        bnv.setSelectedItemId(R.id.navigation_transaction)
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
