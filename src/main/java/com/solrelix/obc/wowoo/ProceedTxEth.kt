package com.solrelix.obc.wowoo

import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref

/**
 * An ETH send from WOWOO as ProceedTxEthResultHandler reads it; the Ref holders are shared with the
 * calling code and read when the result arrives.
 */
internal class ProceedTxEth(
    val activity: WOWOO,
    val id: Ref.ObjectRef<String>,
    val user: Ref.ObjectRef<String>,
    val sTo: Ref.ObjectRef<String>,
    val sValue: Ref.ObjectRef<String>,
    val gPrice: Ref.ObjectRef<String>,
    val sTimeStamp: Ref.ObjectRef<String>,
    val bnv: BottomNavigationView,
    val ethFunction: ETHfunction,
    val fee: Ref.ObjectRef<String>,
    val userData: List<UserData>
)

/** The Java-style read of a Ref holder that ProceedTxEthResultHandler uses. */
internal fun <T> Ref.ObjectRef<T>.getElement(): T = element
