/*
 * Manages the life of one UDP socket for subclasses. open builds the socket from a shared default
 * factory and applies defaultTimeout as the receive timeout. close releases the socket and marks
 * the client as not open. defaultTimeout is read only inside open, so set it before opening.
 */
package com.heytap.nearx.track.internal.common.ntp

import org.apache.commons.net.DatagramSocketFactory
import org.apache.commons.net.DefaultDatagramSocketFactory
import java.net.DatagramSocket
import java.net.SocketException

abstract class DatagramSocketClient {
    protected var socket: DatagramSocket? = null

    private var isOpen: Boolean = false

    var defaultTimeout: Int = 0

    private var socketFactory: DatagramSocketFactory = defaultSocketFactory

    val isConnected: Boolean
        get() = isOpen

    @Throws(SocketException::class)
    fun open() {
        socket = socketFactory.createDatagramSocket()
        // A timeout of 0 lets a receive block with no limit.
        socket!!.soTimeout = defaultTimeout
        isOpen = true
    }

    fun close() {
        socket?.close()
        socket = null
        isOpen = false
    }

    companion object {

        private val defaultSocketFactory: DatagramSocketFactory = DefaultDatagramSocketFactory()
    }
}
