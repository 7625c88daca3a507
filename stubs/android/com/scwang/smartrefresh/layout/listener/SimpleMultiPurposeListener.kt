// Stand-in for SmartRefreshLayout's listeners (com.scwang.smartrefresh), written from the app's calls.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

interface OnRefreshLoadMoreListener {
    fun onRefresh(refreshLayout: RefreshLayout)
    fun onLoadMore(refreshLayout: RefreshLayout)
}

/**
 * The library's interface declares more callbacks than these, such as onHeaderReleased and
 * onHeaderFinish.
 */
interface OnMultiPurposeListener : OnRefreshLoadMoreListener {
    fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState)
    fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int)
    fun onHeaderPulling(header: RefreshHeader, percent: Float, offset: Int, bottomHeight: Int, extendHeight: Int)
}

open class SimpleMultiPurposeListener : OnMultiPurposeListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {}
    override fun onLoadMore(refreshLayout: RefreshLayout) {}
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {}
    override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {}
    override fun onHeaderPulling(header: RefreshHeader, percent: Float, offset: Int, bottomHeight: Int, extendHeight: Int) {}
}
