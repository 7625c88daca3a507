// Stand-in for StateProgressBar (com.kofigyan.stateprogressbar), written from the app's calls.
package com.kofigyan.stateprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Numbered steps in a row, one per description, joined by a line; steps up to the current one are coloured. */
class StateProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Only ONE and TWO exist here, while the library's StateNumber runs up to FIVE.
     */
    enum class StateNumber { ONE, TWO }

    private var descriptions = arrayOf<String>()
    private var current = StateNumber.ONE
    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 12 * dp; strokeWidth = 3 * dp }

    fun setStateDescriptionData(stateDescriptionData: Array<String>) {
        descriptions = stateDescriptionData
        invalidate()
    }

    fun setCurrentStateNumber(currentStateNumber: StateNumber) {
        current = currentStateNumber
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((240 * dp).toInt(), widthMeasureSpec), resolveSize((56 * dp).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val n = maxOf(descriptions.size, current.ordinal + 1)
        val cell = width / n.toFloat()
        val r = 12 * dp
        val cy = r + 4 * dp
        for (i in 0 until n) {
            val cx = (i + 0.5f) * cell
            paint.color = if (i <= current.ordinal) ACTIVE else Color.LTGRAY
            if (i > 0) canvas.drawLine(cx - cell + r, cy, cx - r, cy, paint)
            canvas.drawCircle(cx, cy, r, paint)
            paint.color = Color.WHITE
            canvas.drawText("${i + 1}", cx, cy + paint.textSize / 3, paint)
            paint.color = if (i == current.ordinal) ACTIVE else Color.GRAY
            descriptions.getOrNull(i)?.let { canvas.drawText(it, cx, cy + r + 16 * dp, paint) }
        }
    }

    private companion object {
        const val ACTIVE = 0xFF2E7D32.toInt()
    }
}
