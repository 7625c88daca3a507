/*
 * Clicking okay cancels the dialog, which fires its cancel listener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class SuccessDialogOkayListener(val dialog: Dialog) : View.OnClickListener
{
	override fun onClick(view: View?)
	{
		dialog.cancel()
	}

}
