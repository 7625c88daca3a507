/*
 * Starts the splash_screen activity from the stored context whenever a dialog button is clicked,
 * ignoring which button or dialog sent it.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import androidx.core.content.ContextCompat

internal class ConnectionDialogClickListener (private val context: Context): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(context, splash_screen::class.java)
        // Null options start the activity with default launch behaviour.
        ContextCompat.startActivity(context,intent,null)
    }
}
