/*
 * Singleton holding compile-time string constants for a support email and a password.
 */
package com.solrelix.obc.wowoo

object Config {
    const val EMAIL = "support@mail.example"
    const val PASSWORD = "<PASSWORD>"
}
