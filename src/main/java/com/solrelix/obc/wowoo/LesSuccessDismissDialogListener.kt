/*
 * Success dialog button listener; cancelling triggers LesSuccessCancelListener's navigation.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class LesSuccessDismissDialogListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
