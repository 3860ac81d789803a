/*
 * Writes log messages to Logcat. log builds the text from the message and any stack trace,
 * logChunked splits it into pieces of at most maxChunkLength characters, and writeLog picks the
 * Logcat method that matches the priority.
 */
package com.heytap.nearx.uikit.log

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Log实现，(Logcat)
 */
class LogcatLogImpl : LogDelegate {

    override fun log(priority: Int, tag: String, msg: String?, tr: Throwable?) {
        var formattedMsg: String? = msg
        // A null or empty message with no throwable logs nothing. With a throwable, only the stack
        // trace text is logged.
        if (msg == null || msg.isEmpty()) {
            if (tr == null) {
                return
            }
            // Swallow message if it's null and there's an throwable
            formattedMsg = stackTraceToString(tr)
        } else {
            if (tr != null) {
                formattedMsg = msg + "\n" + stackTraceToString(tr)
            }
        }
        logChunked(priority, tag, formattedMsg!!)
    }

    /**
     * Prints the trace into an in-memory writer and returns its text. The flush makes sure
     * everything written reaches the StringWriter.
     */
    private fun stackTraceToString(tr: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        tr.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    /**
     * Splits [msg] into chunks of [maxChunkLength] characters and logs each one.
     */
    fun logChunked(priority: Int, tag: String, msg: String) {
        // Example: a 9000-character message gives chunkCount 2, which writes 0–4000 and 4000–8000,
        // and then the rest, 8000–9000. Anything shorter than 4000 gives 0 and is written in one
        // call.
        val chunkCount = msg.length / maxChunkLength

        if (chunkCount > 0) {
            var i = 0
            var offset = 0
            while (i < chunkCount) {
                val start = maxChunkLength * i
                val end = start + maxChunkLength
                writeLog(priority, tag, msg.substring(start, end))
                offset = end
                ++i
            }

            writeLog(priority, tag, msg.substring(offset, msg.length))
        } else {
            writeLog(priority, tag, msg)
        }
    }

    private fun writeLog(priority: Int, tag: String, msg: String) {
        // Any priority outside the six Log constants is written at verbose level.
        when (priority) {
            Log.VERBOSE -> Log.v(tag, msg)
            Log.DEBUG -> Log.d(tag, msg)
            Log.INFO -> Log.i(tag, msg)
            Log.WARN -> Log.w(tag, msg)
            Log.ERROR -> Log.e(tag, msg)
            Log.ASSERT -> Log.wtf(tag, msg)
            else -> Log.v(tag, msg)
        }
    }

    /**
     * Shared by every instance, since it lives in the companion object.
     */
    companion object {
        /**
         * The max amount of characters that can be logged at a time.
         */
        private var maxChunkLength = 4000
    }
}
