/*
 * On a click, cancels the given dialog, then swaps a new Backup fragment into the R.id.content
 * container of the activity.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

class BackupClickListener(
    private val dialog: Dialog,
    private val activity: FragmentActivity
): View.OnClickListener {

    override fun onClick(view: View) {

        dialog.cancel()
        val fm = activity.supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        val backup = Backup()
        ft.replace(R.id.content, backup)
        // Added to the back stack so Back restores the previous fragment.
        ft.addToBackStack(null)
        ft.commit()
    }
}
