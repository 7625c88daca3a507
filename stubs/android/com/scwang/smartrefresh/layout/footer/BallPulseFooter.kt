// Stand-in for SmartRefreshLayout's BallPulseFooter (com.scwang.smartrefresh), written from the app's calls.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/** While loading more, the layout draws three balls at its bottom edge for this footer. */
class BallPulseFooter(context: Context) : View(context), RefreshFooter {
    /**
     * Ignores the style; the library's footer applies it.
     */
    fun setSpinnerStyle(style: SpinnerStyle): BallPulseFooter = this
}
