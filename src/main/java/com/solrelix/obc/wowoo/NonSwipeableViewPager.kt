/*
 * A ViewPager whose pages can be changed only from code, because it ignores all touch input. It
 * also swaps in its own Scroller by reflection, so every page change animates with deceleration
 * over a fixed 350 ms. Both constructors install that scroller, so it applies however the view is
 * created.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPager : androidx.viewpager.widget.ViewPager {

    constructor(context: Context) : super(context){
        setMyScroller()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        setMyScroller()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    private fun setMyScroller() {
        try {
            val viewpager = ViewPager::class.java
            val scroller = viewpager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            // If the private field cannot be found or set, the error is swallowed and the stock
            // scroller stays in use with its own durations.
            scroller.set(this, MyScroller(context))
        } catch (e : Exception){}
    }

    inner class MyScroller(context : Context) : Scroller(context, DecelerateInterpolator()) {
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // Whatever duration ViewPager asks for is replaced by 350 ms.
            super.startScroll(startX, startY, dx, dy, 350)
        }
    }
}
