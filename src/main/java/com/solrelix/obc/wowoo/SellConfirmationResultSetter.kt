/*
 * Stores each string it receives into the shared ref, replacing the previous value.
 */
package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

class SellConfirmationResultSetter(
    private val result: Ref.ObjectRef<String>
) : Function1<String, Unit> {

    override fun invoke(res: String) {

        result.element = res

    }
}
