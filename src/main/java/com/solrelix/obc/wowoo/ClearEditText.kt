/*
 * Clears an EditText's contents in place when invoked as a function.
 */
package com.solrelix.obc.wowoo

import android.widget.EditText

object ClearEditText: (EditText)->Unit {
    override fun invoke(editText: EditText) {
        editText.text.clear()
    }
}
