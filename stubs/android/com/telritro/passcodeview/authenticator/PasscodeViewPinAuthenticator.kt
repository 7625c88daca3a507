// Stand-in for PasscodeView's PasscodeViewPinAuthenticator (com.telritro.passcodeview), written from the app's calls.
package com.telritro.passcodeview.authenticator

/**
 * A typed PIN is right when its digits spell [pin] or equal [correctPin]. While no PIN is stored
 * ([pin] empty) or a new one is chosen ([mode] "New Pincode"), every PIN is taken: the caller
 * then checks it itself.
 */
class PasscodeViewPinAuthenticator(private val correctPin: IntArray, private val pin: String, private val mode: String) {
    internal fun isValidPin(typed: List<Int>): Boolean =
        mode == "New Pincode" || pin.isEmpty() || typed.joinToString("") == pin || typed == correctPin.toList()
}
