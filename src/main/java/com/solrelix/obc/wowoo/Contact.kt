/*
 * Pairs an email with an optional name, printed as "name <email>", or the bare email when name is
 * null.
 */
package com.solrelix.obc.wowoo

class Contact(val email: String, val name: String?) {

    override fun toString(): String {
        return if(name != null) {
            "$name <$email>"
        }
        else{
            email
        }
    }
}
