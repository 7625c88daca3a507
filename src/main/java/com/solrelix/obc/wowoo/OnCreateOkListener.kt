/*
 * Supplies a do-nothing click handler, so pressing OK only dismisses the dialog.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

val OnCreateOkListener = DialogInterface.OnClickListener { dialog, which ->

}
