/*
 * On any "Seller" event, removes all "Seller" listeners from the socket.
 */
package com.solrelix.obc.wowoo

import io.socket.client.Socket
import io.socket.emitter.Emitter

internal class SellerNotiListener(private val socket: Socket) :Emitter.Listener{
    override fun call(vararg args: Any?) {
            socket.off("Seller")
    }

}
