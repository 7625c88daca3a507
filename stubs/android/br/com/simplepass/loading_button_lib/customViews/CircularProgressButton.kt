// Stand-in for loading-button-android's CircularProgressButton (br.com.simplepass.loading_button_lib), written from the app's calls.
package br.com.simplepass.loading_button_lib.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button that, once started, is disabled and shows a turning arc in place of its text. */
class CircularProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    private var working = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3 * resources.displayMetrics.density }

    /**
     * The library morphs the button into a circle here; this stub only disables it, clears its
     * text and draws an arc.
     */
    fun startAnimation() {
        working = true
        isEnabled = false
        text = ""
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!working) return
        val r = minOf(width, height) / 4f
        val start = (SystemClock.uptimeMillis() / 3 % 360).toFloat()
        paint.color = currentTextColor
        canvas.drawArc(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r, start, 270f, false, paint)
        postInvalidateOnAnimation()
    }
}
