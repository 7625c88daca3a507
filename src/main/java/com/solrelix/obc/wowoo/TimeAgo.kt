/*
 * Turns a timestamp in seconds or milliseconds into a short age label such as "5 m", "3 h" or "2
 * d". It returns null for times in the future or at or before zero.
 */
package com.solrelix.obc.wowoo

class TimeAgo
{
    private val SECOND_MILLIS = 1000
    private val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private val HOUR_MILLIS = 60 * MINUTE_MILLIS
    private val DAY_MILLIS = 24 * HOUR_MILLIS

    fun getTimeAgo(tempTime: Long): String? {
        var time = tempTime

        // A value below 10^12 is taken as seconds. For example, 1,700,000,000 becomes
        // 1,700,000,000,000 ms.
        if (time < 1000000000000L) {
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
            diff < 2 * MINUTE_MILLIS -> "1 m"
            // The result is rounded down: 45 minutes gives "45 m". Anything from 50 to 89 minutes
            // gives "1 h".
            diff < 50 * MINUTE_MILLIS -> (diff / MINUTE_MILLIS).toString() + " m"
            diff < 90 * MINUTE_MILLIS -> "1 h"
            diff < 24 * HOUR_MILLIS -> (diff / HOUR_MILLIS).toString() + " h"
            diff < 48 * HOUR_MILLIS -> "1 d"
            else -> (diff / DAY_MILLIS).toString() + " d"
        }
    }

}
