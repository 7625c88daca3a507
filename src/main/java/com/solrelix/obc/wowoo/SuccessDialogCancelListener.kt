/*
 * When the success dialog is cancelled, by its okay button or the back key, starts WOWOO with
 * extra changeFragment set to transaction.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

class SuccessDialogCancelListener (val outer: SuccessResultRunnable) : DialogInterface.OnCancelListener
{
	override fun onCancel(di: DialogInterface)
	{
		val intent =
			Intent(outer.outer.outer.outer.outer.outer.outer.outer.outer.outer as Context, WOWOO::class.java)
		intent.putExtra("changeFragment", "transaction")
		outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.startActivity(intent)
	}

}
