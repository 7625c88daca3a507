// Stand-in for PasscodeView's PinView (com.telritro.passcodeview), written from the app's calls.
package com.telritro.passcodeview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.telritro.passcodeview.authenticator.PasscodeViewPinAuthenticator
import com.telritro.passcodeview.indicators.CircleIndicator
import com.telritro.passcodeview.interfaces.AuthenticationListener
import com.telritro.passcodeview.keys.KeyNamesBuilder
import com.telritro.passcodeview.keys.RoundKey

/**
 * A PIN pad in six equal bands: the title, the indicators, then four rows of three keys
 * (1 2 3 / 4 5 6 / 7 8 9 / - 0 <), "<" taking back the last digit. A touch lifted on a key types
 * it. With pinLength digits typed, the authenticator judges them, the listener hears the verdict
 * while currentTypedPin still holds them, and the pad is cleared.
 */
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var authenticator: PasscodeViewPinAuthenticator? = null
    private var listener: AuthenticationListener? = null
    private var key = RoundKey.Builder(this)
    private var indicator = CircleIndicator.Builder(this)
    private var names = KeyNamesBuilder()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    val currentTypedPin = ArrayList<Int>()

    @set:JvmName("changeTitle")
    var title = ""
        set(value) { field = value; invalidate() }

    @set:JvmName("changePinLength")
    var pinLength = 4
        set(value) { field = value; invalidate() }

    fun setTitle(title: String) { this.title = title }

    fun setPinLength(pinLength: Int) { this.pinLength = pinLength }

    fun setPinAuthenticator(authenticator: PasscodeViewPinAuthenticator) { this.authenticator = authenticator }

    fun setAuthenticationListener(listener: AuthenticationListener) { this.listener = listener }

    fun setKey(builder: RoundKey.Builder) { key = builder; invalidate() }

    fun setIndicator(builder: CircleIndicator.Builder) { indicator = builder; invalidate() }

    fun setKeyNames(builder: KeyNamesBuilder) { names = builder; invalidate() }

    /** Key k (0..11, by rows): its label, or null for the blank one. */
    private fun label(k: Int): String? = when (k) {
        in 0..8 -> names.names[k + 1]
        10 -> names.names[0]
        11 -> "<"
        else -> null
    }

    override fun onDraw(canvas: Canvas) {
        val cw = width / 3f
        val rh = height / 6f
        paint.style = Paint.Style.FILL
        paint.color = key.textColor
        paint.textSize = key.textSize
        canvas.drawText(title, width / 2f, rh / 2 - (paint.descent() + paint.ascent()) / 2, paint)
        val gap = indicator.radius * 3
        paint.strokeWidth = indicator.strokeWidth
        for (i in 0 until pinLength) {
            val typed = i < currentTypedPin.size
            paint.style = if (typed) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
            paint.color = if (typed) indicator.filledColor else indicator.strokeColor
            canvas.drawCircle(width / 2f + (i - (pinLength - 1) / 2f) * gap, rh * 1.5f, indicator.radius, paint)
        }
        for (k in 0 until 12) {
            val text = label(k) ?: continue
            val cx = (k % 3 + 0.5f) * cw
            val cy = (k / 3 + 2.5f) * rh
            paint.style = Paint.Style.STROKE
            paint.color = key.strokeColor
            paint.strokeWidth = key.strokeWidth
            canvas.drawCircle(cx, cy, minOf(cw, rh) / 2 - key.padding, paint)
            paint.style = Paint.Style.FILL
            paint.color = key.textColor
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val row = (event.y / (height / 6f)).toInt() - 2
            val col = (event.x / (width / 3f)).toInt()
            if (row in 0..3 && col in 0..2) press(row * 3 + col)
        }
        return true
    }

    private fun press(k: Int) {
        when (k) {
            9 -> return
            11 -> if (currentTypedPin.isNotEmpty()) currentTypedPin.removeAt(currentTypedPin.size - 1)
            else -> currentTypedPin.add(if (k == 10) 0 else k + 1)
        }
        if (currentTypedPin.size >= pinLength) {
            if (authenticator?.isValidPin(currentTypedPin) == true) listener?.onAuthenticationSuccessful()
            else listener?.onAuthenticationFailed()
            currentTypedPin.clear()
        }
        invalidate()
    }
}
