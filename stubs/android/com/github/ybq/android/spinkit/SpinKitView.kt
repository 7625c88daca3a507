// Stand-in for Android-SpinKit's SpinKitView (com.github.ybq.android.spinkit), written from the app's calls.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The platform's indeterminate spinning ProgressBar. */
class SpinKitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
