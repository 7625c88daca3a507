package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * The delayed check of the receive-price watcher; the tasks it schedules write the price error
 * through its watcher.
 */
abstract class ReceiveDelayedTask(val watcher: SellPriceTextWatcher) : TimerTask()
