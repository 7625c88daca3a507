/*
 * Wraps the SocketIO application object, and the first two getters defer to it. The second
 * connection lives in the companion, so every wrapper shares it. Its lazy initializer runs once,
 * on the first getSecondIO call, and needs SocketIO.context6 set by then.
 */
package com.solrelix.obc.wowoo

import io.socket.client.IO
import io.socket.client.Socket

/**
 * The application's sockets for code without an activity: the main one ("/main"), the order book
 * one ("/insert") and a second, separately authenticated connection on "/main" for the amount
 * lookups (getAmount / theAmount).
 */
class IOSocket private constructor(private val app: SocketIO) {
    fun getIOSocket(): Socket = app.getmSocket()

    fun getIOSocketNode(): Socket = app.getnSocket()

    fun getSecondIO(): Socket = second

    companion object {
        private val second: Socket by lazy {
            val ctx = SocketIO.context6!!
            IO.socket(ctx.getString(R.string.D3), IO.Options().apply { path = "/main" }).also {
                CommonLibrary.backgroundTaskSocketIO(it, DataBaseHandler(ctx).readUserData(), ctx).execute()
            }
        }

        /**
         * Each call builds a new wrapper around the same application object. The cast throws
         * unless context6 holds a SocketIO.
         */
        fun getIOSocket() = IOSocket(SocketIO.context6 as SocketIO)
    }
}
