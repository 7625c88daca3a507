/*
 * Each call builds a fresh ProceedTxWwbInner and handler from the stored result, then passes the
 * validated text straight through.
 */
package com.solrelix.obc.wowoo

/**
 * Validation result of the buyer's raw WWB payment; ProceedTxWwbResultHandler handles it with the
 * raw transaction and the exchange details.
 */
internal class ProceedTxWwbValidateCallback(private val result: ProceedTxWwbResult) : (String) -> Unit {
    override fun invoke(validated: String) {
        ProceedTxWwbResultHandler(ProceedTxWwbInner(result.outer, result.res)).invoke(validated)
    }
}
