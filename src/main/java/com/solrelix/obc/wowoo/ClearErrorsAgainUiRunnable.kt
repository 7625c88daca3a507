/*
 * Blanks the sell and fee error labels, so it must run on the UI thread.
 */
package com.solrelix.obc.wowoo

internal class ClearErrorsAgainUiRunnable(var owner: ClearErrorsAgainTask) : Runnable {
    override fun run() {
        owner.owner.owner.sellError.text = ""
        owner.owner.owner.feeError.text = ""
    }
}
