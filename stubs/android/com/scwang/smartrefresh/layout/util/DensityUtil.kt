// Stand-in for SmartRefreshLayout's DensityUtil (com.scwang.smartrefresh), written from the app's calls.
package com.scwang.smartrefresh.layout.util

import android.content.res.Resources

object DensityUtil {
    @JvmStatic
    fun dp2px(dpValue: Float): Int = (0.5f + dpValue * Resources.getSystem().displayMetrics.density).toInt()
}
