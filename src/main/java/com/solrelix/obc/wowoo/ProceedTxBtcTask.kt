package com.solrelix.obc.wowoo

import com.google.android.material.bottomnavigation.BottomNavigationView

/** A BTC send from WOWOO as ProceedTxBtcFailedRunnable reads it: the record to store and the screen to return to. */
internal class ProceedTxBtcTask(val wowoo: WOWOO, val oriTX: TXListDataTx, val bnv: BottomNavigationView)
