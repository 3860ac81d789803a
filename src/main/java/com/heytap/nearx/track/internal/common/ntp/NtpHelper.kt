/*
 * Gives callbacks an estimate of the current time based on NTP. The first successful fetch stores
 * the server time together with SystemClock.elapsedRealtime. Later calls add the time elapsed
 * since then and skip the network. When a fetch fails, the callback gets the system wall clock,
 * nothing is cached, and the next call tries the network again. Each request runs inside
 * queueTask.execute.
 */
package com.heytap.nearx.track.internal.common.ntp

import android.os.SystemClock
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.getLogger
import com.heytap.nearx.track.internal.extension.getStackTraceString
import java.net.InetAddress

internal object NtpHelper {

    /**
     * Reading this when the object initializes resolves GlobalConfigHelper.application at that
     * moment.
     */
    private val application = GlobalConfigHelper.application
    /**
     * state value of ntp get.
     */
    private var hasSynced = false

    private var cachedNtpTime = 0L

    private var cachedResult: NtpTimeResult? = null

    private val queueTask = QueueTask()

    fun getTimeAsync(callback: (Long) -> Unit) {
        queueTask.execute {
            // Reuse the last synced NTP time, shifted by the elapsed time since then
            val result = cachedResult
            if (hasSynced && result != null) {
                callback(currentNtpTime(result))
            } else {
                val ntpTime = fetchNtpNetTime()
                if (ntpTime != null) {
                    val newResult = NtpTimeResult(ntpTime, SystemClock.elapsedRealtime())
                    cachedResult = newResult
                    cachedNtpTime = ntpTime
                    hasSynced = true
                    callback(currentNtpTime(newResult))
                } else {
                    callback(System.currentTimeMillis())
                }
            }
        }
    }

    private fun fetchNtpNetTime(): Long? {

        val client = NTPUDPClient()

        var ntpTime: Long? = null
        try {
            // This is set before getTimeInfo opens the socket, so receives give up after 5
            // seconds.
            client.defaultTimeout = 5000
            val address = InetAddress.getByName("pool.ntp.org")

            // A missing transmit timestamp leaves ntpTime null, and the caller then falls back to
            // the wall clock.
            ntpTime = client.getTimeInfo(address).message.transmitTimeStamp?.time
            getLogger().i("NtpHelper", "getNtpNetTime success! time=[$ntpTime]")
        } catch (e: Exception) {
            getLogger().d("NtpHelper", "getNtpNetTime error=[${e.getStackTraceString()}]")
            return null
        } finally {
            client.close()
        }

        return ntpTime
    }

    private fun currentNtpTime(result: NtpTimeResult): Long {
        // elapsedRealtime does not follow wall-clock changes. Example: NTP time 1,000,000 taken at
        // elapsed 5,000, now at elapsed 8,000, gives 1,003,000.
        return SystemClock.elapsedRealtime() - result.elapsedRealtimeWhenNtpGet + result.requestNtpTime
    }

    internal data class NtpTimeResult(val requestNtpTime: Long, val elapsedRealtimeWhenNtpGet: Long)
}
