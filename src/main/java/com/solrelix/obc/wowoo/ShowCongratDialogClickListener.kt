/*
 * Okay handler for a congratulation dialog: it switches to the transaction tab and then dismisses,
 * without adding a fragment as the send-result dialogs do.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class ShowCongratDialogClickListener (
    val bnv: BottomNavigationView,
    val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        bnv.setSelectedItemId(R.id.navigation_transaction)
        dialog.dismiss()
    }
}
