// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), written from the app's calls.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.view.ScrollingView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smartrefresh.layout.util.DensityUtil

/**
 * Pull-to-refresh on SwipeRefreshLayout's spinner. Load-more starts when the content (the first
 * scrolling view inside it) is scrolled to its end or dragged up there. A refresh/load-more
 * listener that is also a multi-purpose one gets the state changes too, until
 * setOnMultiPurposeListener replaces it.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {

    private var header: RefreshHeader = MaterialHeader(context)
    private var footer: RefreshFooter? = null
    private var listener: OnRefreshLoadMoreListener? = null
    private var multi: OnMultiPurposeListener? = null
    private var state = RefreshState.None
    private var enableRefresh = true
    private var loadMore = false
    private var manualLoadMore = false
    private var disableContent = false
    private var downY = 0f
    private var pulled = false
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    /** Off until set, or until a refresh/load-more listener comes while it was never set. */
    var isEnableLoadMore: Boolean
        get() = loadMore
        set(value) { loadMore = value; manualLoadMore = true }

    init {
        setOnRefreshListener { if (state == RefreshState.None) startRefresh() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        target().setOnScrollChangeListener { v, _, _, _, _ ->
            if (v.canScrollVertically(-1) && !v.canScrollVertically(1)) startLoadMore()
        }
    }

    /**
     * Only stored and handed to the listeners. The library shows the header view, while here
     * SwipeRefreshLayout's spinner is shown instead.
     */
    fun setRefreshHeader(header: RefreshHeader) { this.header = header }

    /**
     * Only stored. The footer view is never added or shown, unlike in the library, which lays it
     * out under the content; while loading, a set footer only turns on three grey dots.
     */
    fun setRefreshFooter(footer: RefreshFooter) { this.footer = footer }

    fun setEnableRefresh(enabled: Boolean) { enableRefresh = enabled }

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener) {
        this.listener = listener
        if (listener is OnMultiPurposeListener) multi = listener
        if (!manualLoadMore) loadMore = true
    }

    override fun setOnMultiPurposeListener(listener: OnMultiPurposeListener?) { multi = listener }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout { isEnableLoadMore = enabled; return this }

    override fun setDisableContentWhenRefresh(disable: Boolean) { disableContent = disable }

    override fun autoRefresh() {
        if (state != RefreshState.None) return
        isRefreshing = true
        startRefresh()
    }

    override fun finishRefresh(delayed: Int) {
        postDelayed({
            if (state == RefreshState.Refreshing) {
                isRefreshing = false
                setState(RefreshState.RefreshFinish)
                setState(RefreshState.None)
            }
        }, delayed.toLong())
    }

    override fun finishLoadMore(delayed: Int) {
        postDelayed({
            if (state == RefreshState.Loading) {
                setState(RefreshState.LoadFinish)
                invalidate()
                setState(RefreshState.None)
            }
        }, delayed.toLong())
    }

    private fun startRefresh() {
        setState(RefreshState.Refreshing)
        listener?.onRefresh(this)
        multi?.takeIf { it !== listener }?.onRefresh(this)
    }

    private fun startLoadMore() {
        if (!loadMore || state != RefreshState.None) return
        setState(RefreshState.Loading)
        invalidate()
        listener?.onLoadMore(this)
        multi?.takeIf { it !== listener }?.onLoadMore(this)
    }

    /**
     * Only None, Refreshing, RefreshFinish, Loading and LoadFinish are ever reported here. The
     * library also reports the pulling states, such as PullDownToRefresh and ReleaseToRefresh.
     */
    private fun setState(newState: RefreshState) {
        val old = state
        state = newState
        multi?.onStateChanged(this, old, newState)
    }

    private fun target(): View {
        val content = getChildAt(childCount - 1)
        return scroller(content) ?: content
    }

    private fun scroller(v: View): View? = when (v) {
        is ScrollingView, is ScrollView, is AbsListView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { scroller(v.getChildAt(it)) }
        else -> null
    }

    override fun canChildScrollUp(): Boolean =
        !enableRefresh || state != RefreshState.None || target().canScrollVertically(-1)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        (disableContent && state == RefreshState.Refreshing) || super.onInterceptTouchEvent(ev)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val dy = ev.y - downY
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE ->
                if (dy < -slop && !target().canScrollVertically(1)) startLoadMore()
                else if (dy > slop && !canChildScrollUp()) moveHeader((dy / 2).toInt(), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pulled) moveHeader(0, false)
        }
        val handled = super.dispatchTouchEvent(ev)
        // A pull far enough sets the spinner going on release: the refresh starts then, not when its animation ends.
        if (ev.actionMasked == MotionEvent.ACTION_UP && isRefreshing && state == RefreshState.None) startRefresh()
        return handled
    }

    /** Tells the multi-purpose listener how far the header is pulled (half the finger's travel). */
    private fun moveHeader(offset: Int, dragging: Boolean) {
        pulled = dragging
        val h = DensityUtil.dp2px(64f)
        val o = minOf(offset, 2 * h)
        multi?.onHeaderMoving(header, dragging, o / h.toFloat(), o, h, 2 * h)
        multi?.onHeaderPulling(header, o / h.toFloat(), o, h, h)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (footer == null || state != RefreshState.Loading) return
        val r = DensityUtil.dp2px(4f).toFloat()
        for (i in -1..1) canvas.drawCircle(width / 2f + i * 4 * r, height - 3 * r, r, paint)
    }
}
