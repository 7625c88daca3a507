/*
 * Subtracts amount and fee from a balance on exact BigDecimal values and returns plain text cut to
 * the coin's decimals. getSubAForFee compares instead of subtracting, and a null remainder gives
 * Failed.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Amount arithmetic of the buyer's payment, on decimal text, cut to the coin's decimals (8 for
 * BTC, 6 for the others).
 */
object CalculationUtil {
    private fun scale(coin: String) = if (coin.trim().endsWith("BTC")) 8 else 6

    /**
     * Example: 0.123456789 for BTC is cut to 0.12345678, and 1.500000 becomes 1.5. DOWN cuts
     * toward zero, so a negative result keeps its sign.
     */
    private fun text(value: BigDecimal, coin: String) = value.setScale(scale(coin), RoundingMode.DOWN).stripTrailingZeros().toPlainString()

    /** What is left of the balance after the amount. */
    fun getSubSFroAmountAll(balance: String, amount: String, coin: String): String =
        text(BigDecimal(balance) - BigDecimal(amount), coin)

    /** What is left of the balance after the amount and the fee. */
    fun getSubSFroAmountCoin(balance: String, amount: String, fee: String, coin: String): String =
        text(BigDecimal(balance) - BigDecimal(amount) - BigDecimal(fee), coin)

    /** "Success" when what is left still covers the fee, "Failed" otherwise. */
    fun getSubAForFee(left: String?, fee: String, coin: String): String =
        if (left != null && BigDecimal(left) >= BigDecimal(fee)) "Success" else "Failed"

    /** The amount less the fee. */
    fun getSubSForFee(fee: String, amount: String, coin: String): String =
        text(BigDecimal(amount) - BigDecimal(fee), coin)
}
