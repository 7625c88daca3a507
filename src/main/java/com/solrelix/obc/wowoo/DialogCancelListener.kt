/*
 * When a dialog is cancelled, starts the WOWOO activity with the extra "changeFragment" set to
 * "transaction". It uses the context six outer links up from the ResultCallback.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

class DialogCancelListener(
    private val outer: ResultCallback
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {

        val intent =
            Intent(
                outer.outer.outer.outer.outer.outer, WOWOO::class.java
            )
        intent.putExtra("changeFragment", "transaction")
        outer.outer.outer.outer.outer.outer
            .startActivity(intent)
    }
}
