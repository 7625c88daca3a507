package com.solrelix.obc.wowoo

/**
 * Routes the broadcast reply to the UI thread, since dialogs and views cannot be touched from the
 * callback thread.
 */
class BroadcastResultHandler(val outer: RawTransactionResultHandler) : (String) -> Unit
{
	override fun invoke(finalResult: String)
	{
		// An error reply (text with a space, such as a duplicate broadcast) is recorded as a failed sell
		if (finalResult.contains(" "))
		{
			outer.outer.outer.outer.outer.outer.outer.outer.runOnUiThread(FailedResultRunnable(this, finalResult))
		}
		else
		{
			outer.outer.outer.outer.outer.outer.outer.outer.runOnUiThread(SuccessResultRunnable(this, finalResult))
		}
	}
}
