/*
 * Works like TimeAgo but returns longer labels such as "5 Minutes Ago" or "2 Days Ago". Null means
 * a time in the future or a value at or below zero.
 */
package com.solrelix.obc.wowoo

class TimeAgoTrans
{
    private val SECOND_MILLIS = 1000
    private val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private val HOUR_MILLIS = 60 * MINUTE_MILLIS
    private val DAY_MILLIS = 24 * HOUR_MILLIS

    fun getTimeAgo(tempTime: Long): String? {
        var time = tempTime

        // A value below 10^12 is taken as seconds and scaled by 1000 to milliseconds.
        if (time < 1000000000000L ) {
            // if timestamp given in seconds, convert to millis
            time *= 1000
        }

        val now = System.currentTimeMillis()
        if (time > now || time <= 0) {
            return null
        }

        val diff = now - time
        return when {
            diff < MINUTE_MILLIS -> "just now"
            diff < 2 * MINUTE_MILLIS -> "1 Minute Ago"
            diff < 50 * MINUTE_MILLIS -> (diff / MINUTE_MILLIS).toString() + " Minutes Ago"
            diff < 90 * MINUTE_MILLIS -> "1 Hour Ago"
            // Whole hours, rounded down: 5 h 59 m gives "5 Hours Ago". Anything from 24 to 47
            // hours gives "1 Day Ago".
            diff < 24 * HOUR_MILLIS -> (diff / HOUR_MILLIS).toString() + " Hours Ago"
            diff < 48 * HOUR_MILLIS -> "1 Day Ago"
            else -> (diff / DAY_MILLIS).toString() + " Days Ago"
        }
    }

}
