/*
 * Holds the dialog given at construction and closes it on any click, whichever view was clicked.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

/**
 * Cancels rather than dismisses so the dialog's cancel listener runs.
 */
internal class DismissViewClickListener(private val dialog: Dialog) : View.OnClickListener {

                override fun onClick(v: View) {
                    dialog.cancel()
                }
            }
