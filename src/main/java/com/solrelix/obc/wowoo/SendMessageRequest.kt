/*
 * Immutable request made only through Builder. from is fixed when the builder is created, the
 * other setters chain in any order, and build copies the current values.
 */
package com.solrelix.obc.wowoo

/**
 * One message for Mailgun.sendMessage; subject and text are left out of the form while null.
 */
class SendMessageRequest private constructor(
    val from: Contact,
    val to: List<Contact>,
    val subject: String?,
    val text: String?,
    val attachments: List<Attachment>
) {
    /**
     * By default there are no recipients and no attachments, and subject and text stay null until
     * set; build does not check that any recipient was given.
     */
    class Builder(private val from: Contact) {
        private var to: List<Contact> = emptyList()
        private var subject: String? = null
        private var text: String? = null
        private var attachments: List<Attachment> = emptyList()

        fun to(to: List<Contact>) = apply { this.to = to }
        fun subject(subject: String) = apply { this.subject = subject }
        fun text(text: String) = apply { this.text = text }
        fun attachments(attachments: List<Attachment>) = apply { this.attachments = attachments }
        fun build() = SendMessageRequest(from, to, subject, text, attachments)
    }
}
