package com.solrelix.obc.wowoo

import com.google.android.material.bottomnavigation.BottomNavigationView

/** A failed ETH send from WOWOO: the values ProceedTxEthRunnable stores and the screen it returns to. */
internal class ProceedTxEthCallback(
    val activity: WOWOO,
    val bnv: BottomNavigationView,
    val id: String,
    val user: String,
    val sTo: String,
    val sValue: String,
    val gPrice: String,
    val sTimeStamp: String
)
