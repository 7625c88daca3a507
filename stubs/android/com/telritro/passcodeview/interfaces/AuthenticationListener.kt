// Stand-in for PasscodeView's AuthenticationListener (com.telritro.passcodeview), written from the app's calls.
package com.telritro.passcodeview.interfaces

interface AuthenticationListener {
    fun onAuthenticationSuccessful()
    fun onAuthenticationFailed()
}
