/*
 * Holds no logic: it only nests references, so a listener can walk outer.outer to the WOWOO
 * activity and its bottom navigation.
 */
package com.solrelix.obc.wowoo

import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The invalid-hash step of a WWB send from WOWOO as its OK button (ProceedTxWwbOkClickListener)
 * reads it: outer is the validation step, outer.outer the send with the activity and its bottom bar.
 */
class ProceedTxWwbInvalidRunnable(val outer: Validation) {
    class Validation(val outer: Send)
    class Send(val wowoo: WOWOO, val bnv: BottomNavigationView)
}
