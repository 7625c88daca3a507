package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

/**
 * Cancels rather than dismisses so the dialog's cancel listener runs.
 */
internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {

                override fun onClick(v: View) {
                    dialog.cancel()
                }
            }
