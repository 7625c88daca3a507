package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.jvm.internal.Ref

class ServiceChargeCalculatorTest {
    @Test
    fun chargeIsThePercentOfThePrice() {
        val sc = Ref.DoubleRef()
        ServiceChargeCalculator(200.0, sc).invoke("0.5")
        assertEquals(1.0, sc.element, 1e-12)
    }
}
