// Stand-in for PasscodeView's RoundKey (com.telritro.passcodeview), written from the app's calls.
package com.telritro.passcodeview.keys

import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.telritro.passcodeview.PinView

/** Keys drawn as outlined circles with their label in the middle. */
class RoundKey {
    class Builder(private val view: PinView) {
        private val dp = view.resources.displayMetrics.density
        internal var padding = 8 * dp
        internal var strokeColor = Color.GRAY
        internal var strokeWidth = dp
        internal var textColor = Color.BLACK
        internal var textSize = 24 * dp

        fun setKeyPadding(@DimenRes res: Int) = apply { padding = view.resources.getDimension(res) }
        fun setKeyStrokeColorResource(@ColorRes res: Int) = apply { strokeColor = ContextCompat.getColor(view.context, res) }
        fun setKeyStrokeWidth(@DimenRes res: Int) = apply { strokeWidth = view.resources.getDimension(res) }
        fun setKeyTextColorResource(@ColorRes res: Int) = apply { textColor = ContextCompat.getColor(view.context, res) }
        fun setKeyTextSize(@DimenRes res: Int) = apply { textSize = view.resources.getDimension(res) }
    }
}
