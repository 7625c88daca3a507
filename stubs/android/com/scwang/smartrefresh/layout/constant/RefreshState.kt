// Stand-in for SmartRefreshLayout's constants (com.scwang.smartrefresh), written from the app's calls.
package com.scwang.smartrefresh.layout.constant

/** Idle is None; a refresh goes Refreshing, RefreshFinish, None; a load-more Loading, LoadFinish, None. */
enum class RefreshState { None, Refreshing, RefreshFinish, Loading, LoadFinish }

/**
 * The library defines further styles.
 */
enum class SpinnerStyle { Scale }
