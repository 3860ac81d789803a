/*
 * Sends one NTPv3 client request and waits for a single reply on the inherited socket, opening it
 * first if needed. It returns a TimeInfo built from the reply and the local receive time in
 * milliseconds. Closing the socket is left to the caller.
 */
package com.heytap.nearx.track.internal.common.ntp

import org.apache.commons.net.ntp.NtpV3Impl
import org.apache.commons.net.ntp.TimeInfo
import org.apache.commons.net.ntp.TimeStamp
import java.io.IOException
import java.net.InetAddress

class NTPUDPClient : DatagramSocketClient() {

    private var version = 3

    @Throws(IOException::class)
    fun getTimeInfo(address: InetAddress, port: Int): TimeInfo {
        if (!isConnected)
            open()
        val message = NtpV3Impl()
        // mode 3: client
        message.setMode(3)
        message.version = version

        val datagram = message.datagramPacket
        datagram?.address = address
        datagram?.port = port

        val receiveMessage = NtpV3Impl()
        val receiveDatagram = receiveMessage.datagramPacket

        // The transmit time is stamped just before sending.
        message.setTransmitTime(TimeStamp.getCurrentTime())

        socket!!.send(datagram)
        // This blocks until a packet arrives, or throws SocketTimeoutException, an IOException,
        // once the socket timeout passes.
        socket!!.receive(receiveDatagram)
        val returnTime = System.currentTimeMillis()

        return TimeInfo(receiveMessage, returnTime, false)
    }

    @Throws(IOException::class)
    fun getTimeInfo(address: InetAddress): TimeInfo {
        // 123 is the standard NTP port.
        return getTimeInfo(address, 123)
    }
}
