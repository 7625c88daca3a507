/*
 * On click, waits three seconds, then selects the trades tab, opens a new trades fragment with
 * argument id 2 and dismisses the dialog.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class OpenDialogClickListener(private val wowoo: WOWOO, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        // Handler() with no looper binds to the calling thread's looper, here the UI thread that
        // delivers clicks.
        Handler().postDelayed({
            val bnv: BottomNavigationView = wowoo.findViewById(com.solrelix.obc.WOWOO.R.id.navigation)
            bnv.selectedItemId = R.id.navigation_trades
            val fr = trades.newInstance()
            val bundle = Bundle()
            bundle.putInt("id", 2)
            fr.arguments = bundle
            wowoo.addFragment(fr)
            dialog.dismiss()
        }, 3000)
    }
}
