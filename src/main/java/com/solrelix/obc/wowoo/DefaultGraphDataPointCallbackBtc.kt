/*
 * A callback that overwrites a shared reference with each delivered list, so the caller reads the
 * latest result from element.
 */
package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

/**
 * Replaces the shared reference's list with the delivered result.
 */
internal class DefaultGraphDataPointCallbackBtc(
    private val list: Ref.ObjectRef<List<HistoryChart>>
) : (List<HistoryChart>) -> Unit {
    override fun invoke(res: List<HistoryChart>) {
        list.element = res
    }
}
