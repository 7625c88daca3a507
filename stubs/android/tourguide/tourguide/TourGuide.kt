// Stand-in for TourGuide's Kotlin DSL (tourguide.tourguide), written from the app's calls.
package tourguide.tourguide

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * playOn adds, over the activity's window, the overlay (dimming all but the target, with the
 * pointer on it) and the tool tip beside the target. Touches on the target go through to it,
 * other touches stop at the overlay. cleanUp takes down all that playOn added.
 */
class TourGuide(private val activity: Activity) {
    private var toolTip: ToolTip? = null
    private var overlay: Overlay? = null
    private var pointer: Pointer? = null
    private val shown = ArrayList<View>()

    fun toolTip(block: ToolTip.() -> Unit) { toolTip = ToolTip().apply(block) }

    fun overlay(block: Overlay.() -> Unit) { overlay = Overlay().apply(block) }

    fun pointer(block: Pointer.() -> Unit) { pointer = Pointer().apply(block) }

    fun playOn(view: View): TourGuide {
        val decor = activity.window.decorView as ViewGroup
        overlay?.let {
            val hole = HoleView(activity, view, it, pointer)
            decor.addView(hole, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.enter?.let(hole::startAnimation)
            shown += hole
        }
        toolTip?.let { tip ->
            val box = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
                val pad = (12 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
                addView(TextView(activity).apply { text = tip.titleText; setTypeface(typeface, Typeface.BOLD) })
                addView(TextView(activity).apply { text = tip.descriptionText })
            }
            decor.addView(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            box.post {
                val at = IntArray(2).also(view::getLocationInWindow)
                box.x = (at[0] + (view.width - box.width) / 2f).coerceIn(0f, maxOf(0f, decor.width - box.width.toFloat()))
                box.y = if (tip.gravityValue and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP) at[1] - box.height.toFloat()
                        else at[1] + view.height.toFloat()
            }
            shown += box
        }
        return this
    }

    fun cleanUp() {
        val decor = activity.window.decorView as ViewGroup
        for (v in shown) {
            // The view is removed right after this, so the exit animation has no time to show;
            // TourGuide itself removes the overlay only once that animation ends.
            if (v is HoleView) v.spec.exit?.let(v::startAnimation)
            decor.removeView(v)
        }
        shown.clear()
    }

    companion object {
        fun create(activity: Activity, block: TourGuide.() -> Unit): TourGuide = TourGuide(activity).apply(block)
    }

    private class HoleView(context: Context, private val target: View, val spec: Overlay, private val pointer: Pointer?) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val dp = resources.displayMetrics.density

        private fun hole(): RectF {
            val t = IntArray(2).also(target::getLocationInWindow)
            val o = IntArray(2).also(::getLocationInWindow)
            val left = (t[0] - o[0]).toFloat()
            val top = (t[1] - o[1]).toFloat()
            return RectF(left, top, left + target.width, top + target.height)
        }

        override fun onDraw(canvas: Canvas) {
            val hole = hole()
            val r = spec.radius * dp
            val path = Path().apply {
                fillType = Path.FillType.EVEN_ODD
                addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
                addRoundRect(hole, r, r, Path.Direction.CW)
            }
            paint.color = 0x99000000.toInt()
            canvas.drawPath(path, paint)
            if (pointer == null) return
            paint.color = 0xCCFFFFFF.toInt()
            canvas.drawCircle(hole.centerX(), hole.centerY(), 10 * dp, paint)
        }

        override fun dispatchTouchEvent(event: MotionEvent): Boolean = !hole().contains(event.x, event.y)
    }
}
