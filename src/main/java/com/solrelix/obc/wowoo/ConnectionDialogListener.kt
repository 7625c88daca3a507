/*
 * Dialog button listener that launches the splash_screen activity from the stored context
 * whichever button was pressed, since the button index is ignored.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import androidx.core.content.ContextCompat

class ConnectionDialogListener(private val context: Context): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {

        // Start splash screen
        ContextCompat.startActivity(context, Intent(context, splash_screen::class.java), null)
    }
}
