// Stand-in for SmartRefreshLayout's MaterialHeader (com.scwang.smartrefresh), written from the app's calls.
package com.scwang.smartrefresh.header

import android.content.Context
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshHeader

/** The layout's own Material spinner is the header; this names it to the listeners. */
class MaterialHeader(context: Context?) : View(context), RefreshHeader {
    /**
     * Ignores its argument; the library draws a wave behind the spinner when it is true.
     */
    fun setShowBezierWave(show: Boolean): MaterialHeader = this
}
