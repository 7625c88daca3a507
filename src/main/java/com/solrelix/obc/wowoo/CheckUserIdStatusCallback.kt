/*
 * Prints success when the response string is non-empty, otherwise prints fail.
 */
package com.solrelix.obc.wowoo

internal object CheckUserIdStatusCallback : (String) -> Unit {
    override fun invoke(res: String) {
        if (res != "") {
            print("success")
        } else {
            print("fail")
        }
    }
}
