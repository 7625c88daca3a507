package com.solrelix.obc.wowoo

import io.socket.client.IO
import io.socket.client.Socket

/**
 * The application's sockets for code without an activity: the main one ("/main"), the order book
 * one ("/insert") and a second connection on the default path for the amount lookups.
 */
class IOSocket private constructor(private val app: SocketIO) {
    fun getIOSocket(): Socket = app.getmSocket()

    fun getIOSocketNode(): Socket = app.getnSocket()

    fun getSecondIO(): Socket = second

    companion object {
        private val second: Socket by lazy { IO.socket(SocketIO.context6!!.getString(R.string.D3)).connect() }

        fun getIOSocket() = IOSocket(SocketIO.context6 as SocketIO)
    }
}
