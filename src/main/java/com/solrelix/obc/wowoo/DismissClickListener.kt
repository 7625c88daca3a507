/*
 * A shared dialog button listener that dismisses whichever dialog called it.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
