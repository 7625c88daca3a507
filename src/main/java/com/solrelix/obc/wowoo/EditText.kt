/*
 * Turns an EditText into a clearable field: a right compound drawable shows only while the text is
 * non-empty, and tapping the right padding clears the text. The three-argument
 * makeClearableEditText connects afterTextChanged and onRightDrawableClicked around one shared
 * refresh lambda. The two-argument version reuses the drawable already in the right slot and does
 * nothing if that slot is empty.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText

/**
 * Index of the right-hand entry in the compoundDrawables array, which is ordered left, top, right,
 * bottom.
 */
private const val COMPOUND_DRAWABLE_RIGHT_INDEX = 2

fun EditText.makeClearableEditText(onIsNotEmpty: (() -> Unit)?, onCanceled: (() -> Unit)?, clearDrawable: Drawable) {
    val updateRightDrawable = {
        setCompoundDrawables(null, null, if (text.isNotEmpty()) clearDrawable else null, null)
    }

    // Sets the starting state, so a field that already has text shows the clear icon before any
    // edit.
    updateRightDrawable()

    afterTextChanged {
        if (it.isNotEmpty()) onIsNotEmpty?.invoke()
        updateRightDrawable()
    }

    onRightDrawableClicked {
        text.clear()
        setCompoundDrawables(null, null, null, null)
        onCanceled?.invoke()
        requestFocus()
    }
}

fun EditText.makeClearableEditText(onIsNotEmpty: (() -> Unit)?, onCanceled: (() -> Unit)?) {
    compoundDrawables[COMPOUND_DRAWABLE_RIGHT_INDEX]?.let { clearDrawable ->
        makeClearableEditText(onIsNotEmpty, onCanceled, clearDrawable)
    }
}

@SuppressLint("ClickableViewAccessibility")
fun EditText.onRightDrawableClicked(onClicked: (EditText) -> Unit) {
    // The listener returns true for any touch in the right padding, so the EditText does not also
    // handle it. The callback fires only on ACTION_UP, so one tap calls it once.
    this.setOnTouchListener { v, event ->
        var hasConsumed = false
        if (v is EditText) {
            // Touches inside the right padding area (where the drawable sits) are consumed
            if (event.x >= v.width - v.totalPaddingRight) {
                if (event.action == MotionEvent.ACTION_UP) {
                    onClicked(this)
                }
                hasConsumed = true
            }
        }
        hasConsumed
    }
}

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}
