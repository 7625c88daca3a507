package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

/** OK of a result dialog: cancels it, so its cancel listener decides where to go. */
class OkayClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
