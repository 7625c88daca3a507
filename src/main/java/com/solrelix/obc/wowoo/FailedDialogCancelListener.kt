/*
 * When the failed-sell dialog is cancelled, such as by the back key, starts WOWOO with extra
 * changeFragment set to transaction.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

class FailedDialogCancelListener(val outer: FailedResultRunnable) : DialogInterface.OnCancelListener
{
	override fun onCancel(di: DialogInterface)
	{
		val intent =
			Intent(outer.outer.outer.outer.outer.outer.outer.outer.outer.outer as Context, WOWOO::class.java)
		intent.putExtra("changeFragment", "transaction")
		outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.startActivity(intent)
	}

}
