package com.solrelix.obc.wowoo

/**
 * The mail API's answer: the queued message's id and its status text.
 */
data class SendMessageResponse(val id: String, val message: String)
