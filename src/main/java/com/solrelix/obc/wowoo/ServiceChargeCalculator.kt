/*
 * Sets sc to text percent of price; for example, "5" with price 200 gives 10.0.
 */
package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

private class ServiceChargeCalculator(
    val price:Double,
    val sc:Ref.DoubleRef): (String)->Unit {
    override fun invoke(text: String) {
        sc.element = (text.toDouble()/100).toString().toDouble()*price

    }

}
