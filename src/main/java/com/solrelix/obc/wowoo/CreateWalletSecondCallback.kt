/*
 * A no-op String callback: invoking it ignores the argument entirely.
 */
package com.solrelix.obc.wowoo

internal object CreateWalletSecondCallback : Function1<String, Unit> {
    override operator fun invoke(it: String) {

    }
}
