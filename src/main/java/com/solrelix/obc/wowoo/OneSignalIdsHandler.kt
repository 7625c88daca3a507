/*
 * Builds a text message from the OneSignal user id and the registration id, with a fallback line
 * when no registration id arrived.
 */
package com.solrelix.obc.wowoo

import com.onesignal.OneSignal

internal object OneSignalIdsHandler : OneSignal.IdsAvailableHandler {

    override fun idsAvailable(userId: String?, registrationId: String?) {
        var message = "OneSignal UserID:\n$userId\n\n"
        message += if (registrationId != null)
            "Google Registration Id:\n$registrationId"
        else
            "Google Registration Id:\nCould not subscribe for push"
    }
}
