package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * The delayed check of the sell amount watcher; the error tasks it schedules reach the screen
 * through its watcher.
 */
abstract class SellAmountWatcherTask(val owner: SellTextWatcher) : TimerTask()
