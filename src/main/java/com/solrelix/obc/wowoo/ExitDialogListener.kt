/*
 * Stateless singleton dialog button listener whose click handler does nothing.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

object ExitDialogListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) { }
}
