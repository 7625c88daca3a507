// Stand-in for SmartRefreshLayout's api (com.scwang.smartrefresh), written from the app's calls.
package com.scwang.smartrefresh.layout.api

import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener

/** What listeners may do with the layout that calls them. */
interface RefreshLayout {
    fun autoRefresh()
    fun finishRefresh(delayed: Int = 0)
    fun finishLoadMore(delayed: Int)
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
    /**
     * Returns nothing here; the library's setter returns RefreshLayout.
     */
    fun setDisableContentWhenRefresh(disable: Boolean)
    fun setOnMultiPurposeListener(listener: OnMultiPurposeListener?)
}

interface RefreshHeader

interface RefreshFooter
