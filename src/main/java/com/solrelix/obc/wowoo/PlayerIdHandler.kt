/*
 * Receives the IDs OneSignal reports and stores the user ID in the shared ObjectRef.
 */
package com.solrelix.obc.wowoo

import com.onesignal.OneSignal

import kotlin.jvm.internal.Ref

internal class PlayerIdHandler(private val playerId: Ref.ObjectRef<String?>) : OneSignal.IdsAvailableHandler {
    override fun idsAvailable(userId: String?, registrationId: String?) {
        // The !! throws if OneSignal reports a null user ID.
        playerId.element = userId!!
        var message = "OneSignal UserID:\n" + userId + "\n\n"

        // A null registration ID puts a could-not-subscribe notice in the message.
        message += if (registrationId != null)
            "Google Registration Id:\n$registrationId"
        else
            "Google Registration Id:\nCould not subscribe for push"
    }
}
