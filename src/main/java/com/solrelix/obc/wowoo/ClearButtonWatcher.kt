/*
 * Shows a close icon at the end of an EditText while it holds any text, and removes the icon once
 * the text is empty.
 */
package com.solrelix.obc.wowoo

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class ClearButtonWatcher(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        // A resource id of 0 means no drawable at that position.
        val clearButton = if (editable != null && editable.length > 0) R.drawable.close else 0
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, clearButton, 0)
    }

}
