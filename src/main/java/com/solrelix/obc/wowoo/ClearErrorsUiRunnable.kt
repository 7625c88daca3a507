/*
 * A UI-thread step that empties the sell and fee error labels.
 */
package com.solrelix.obc.wowoo

internal class ClearErrorsUiRunnable(var owner: ClearErrorsTask) : Runnable {
    override fun run() {
        owner.owner.owner.sellError.text = ""
        owner.owner.owner.feeError.text = ""
    }
}
