/*
 * Takes the reply to the raw transaction step: the exact text "Invalid raw transaction hash!" goes
 * straight to the failure runnable, and any other reply leads to broadcasting outer.res.
 */
package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

class RawTransactionResultHandler(val outer: SellBroadcastScope, val priceSell: Ref.ObjectRef<String>, val now: String) : (String) -> Unit
{
	override fun invoke(result: String)
	{
		if (result == "Invalid raw transaction hash!")
		{
			outer.outer.outer.outer.outer.outer.outer.runOnUiThread(FailedResultRunnable(BroadcastResultHandler(this), result))
		}
		else
		{
			outer.outer.outer.outer.outer.outer.outer.ethFunction.broadcastRawTransaction(outer.res, BroadcastResultHandler(this))
		}
	}
}
