// Stand-in for PasscodeView's CircleIndicator (com.telritro.passcodeview), written from the app's calls.
package com.telritro.passcodeview.indicators

import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.telritro.passcodeview.PinView

/** One circle per PIN digit, outlined while empty and filled once the digit is typed. */
class CircleIndicator {
    class Builder(private val view: PinView) {
        private val dp = view.resources.displayMetrics.density
        internal var radius = 8 * dp
        internal var filledColor = Color.BLACK
        internal var strokeColor = Color.GRAY
        internal var strokeWidth = dp

        fun setIndicatorRadius(@DimenRes res: Int) = apply { radius = view.resources.getDimension(res) }
        fun setIndicatorFilledColorResource(@ColorRes res: Int) = apply { filledColor = ContextCompat.getColor(view.context, res) }
        fun setIndicatorStrokeColorResource(@ColorRes res: Int) = apply { strokeColor = ContextCompat.getColor(view.context, res) }
        fun setIndicatorStrokeWidth(@DimenRes res: Int) = apply { strokeWidth = view.resources.getDimension(res) }
    }
}
