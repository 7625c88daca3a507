/*
 * Opens the pinSell screen when a OneSignal notification is tapped, choosing its changeFragment
 * extra from the payload's additionalData. The keys lockup, value, interest, lottery and status
 * are read with null as the fallback. The routes are checked in order: lockup start, lockup end,
 * lottery end, and otherwise swap, which also covers a payload without additionalData. A pressed
 * notification button is logged by its id after the routing step.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.util.Log

import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

class ExampleNotificationOpenedHandler : OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    override fun notificationOpened(result: OSNotificationOpenResult) {
        val actionType = result.action.type
        val data = result.notification.payload.additionalData
        // optString with a null fallback yields null for a missing key, and a null data object
        // makes every key null, so a missing key counts as a non-match below.
        val lockState = data?.optString("lockup", null)
        val amount = data?.optString("value", null)
        val interest = data?.optString("interest", null)
        val lottery = data?.optString("lottery", null)
        val lockStatus = data?.optString("status", null)

        if (SocketIO.context6 == null) {
            // Without a context there is nothing to start from, so the tap does nothing.
        } else if (lockState != null && lockState == "start") {
            // SocketIO.context6 was checked above; the safe call on startActivity still guards it.
            val intent = Intent(SocketIO.context6, pinSell::class.java)
            // lockup_start passes the amount and the status; interest is added only on the
            // lockup_end route.
            intent.putExtra("changeFragment", "lockup_start")
            intent.putExtra("lockAmount", amount)
            intent.putExtra("lockupStatus", lockStatus)
            // REORDER_TO_FRONT brings an existing pinSell instance forward instead of stacking a
            // new one, and NEW_TASK lets startActivity run from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SocketIO.context6?.startActivity(intent)

            Log.i("OneSignalExample", "customkey set with value: $lockState")
        }else if (lockState != null && lockState == "end") {
            val intent = Intent(SocketIO.context6, pinSell::class.java)
            intent.putExtra("changeFragment", "lockup_end")
            intent.putExtra("lockAmount", amount)
            intent.putExtra("lockupStatus", lockStatus)
            intent.putExtra("interest", interest)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SocketIO.context6?.startActivity(intent)

            Log.i("OneSignalExample", "customkey set with value: $lockState")
        }else if(lottery != null && lottery == "end"){
            // Reached only when lockup is neither start nor end; the lottery route passes only the
            // amount.
            val intent = Intent(SocketIO.context6, pinSell::class.java)
            intent.putExtra("changeFragment", "lottery")
            intent.putExtra("lockAmount", amount)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SocketIO.context6?.startActivity(intent)

            Log.i("OneSignalExample", "customkey set with value: $lockState")
        }else{
            // Default route, with no extra besides changeFragment; it is taken for any other
            // payload.
            val intent = Intent(SocketIO.context6, pinSell::class.java)
            intent.putExtra("changeFragment", "swap")
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SocketIO.context6?.startActivity(intent)

        }

        // If a button was pressed, result.action.actionID contains the
        // ID of that button.
        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            // Runs after the routing above and apart from it, so a button tap can open pinSell and
            // also log its actionID.
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID)
    }
}
