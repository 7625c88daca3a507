package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Test

/** The fee split of the buyer's payment, as ProgressBarWaitingSeller.calcAmount/doPurchase use CalculationUtil. */
class BuyFeeTest {
    private fun feeCheck(balance: String, amount: String, feeHalf: String) =
        CalculationUtil.getSubAForFee(CalculationUtil.getSubSFroAmountCoin(balance, amount, feeHalf, "ETH"), feeHalf, "ETH")

    @Test
    fun buyGoesAheadOnlyWhenTheFeeHalfIsLeftAfterAmountAndFee() {
        assertEquals("Success", feeCheck("1.0", "0.5", "0.1"))
        assertEquals("Failed", feeCheck("0.65", "0.5", "0.1"))
    }

    @Test
    fun amountSentIsTheAmountLessTheFeeCutToSixDecimals() {
        assertEquals("0.999998", CalculationUtil.getSubSForFee("0.0000015", "1", "ETH"))
    }
}
