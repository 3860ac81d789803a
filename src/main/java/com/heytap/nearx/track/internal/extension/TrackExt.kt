/*
 * Gathers helpers shared by the tracking code: thread dispatch through a main-thread Handler and
 * the executor in GlobalConfigHelper, logging through that helper's logger, and string and byte
 * transforms (gzip, Base64 decoding, AES encryption, SHA-256 hex hashing). GlobalConfigHelper must
 * have its executor, logger and application set before the dispatch, logging or user-lock helpers
 * run, because they read them on every call. Most transforms return an empty value on empty input,
 * and they log or swallow exceptions instead of throwing.
 */
package com.heytap.nearx.track.internal.extension

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.util.Base64
import android.util.Log

import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.utils.Logger

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.zip.GZIPOutputStream

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

import org.json.JSONObject

/**
 * Wall-clock milliseconds of the last "cta closed" log line; only isCtaAllowed reads and writes
 * it.
 */
private var lastCtaLogTime = 0L

/**
 * Bound to the main Looper, so runnables posted to it always run on the main thread.
 */
private val mainHandler = Handler(Looper.getMainLooper())

fun runOnExecutor(runnable: () -> Unit) {
    // The !! throws NullPointerException if the executor has not been set yet.
    GlobalConfigHelper.executor!!.execute(runnable)
}

fun runOnExecutor(runnable: Runnable) {
    GlobalConfigHelper.executor!!.execute(runnable)
}

fun getMainHandler(): Handler = mainHandler

fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/**
 * With [force] set the runnable runs on the main thread, otherwise it runs off the main thread.
 */
fun runDispatched(force: Boolean, runnable: () -> Unit) {
    if (force) {
        if (isMainThread()) {
            runnable.invoke()
        } else {
            // Posting defers the work, so the caller returns before the runnable has run.
            mainHandler.post(runnable)
        }
    } else {
        if (isMainThread()) {
            GlobalConfigHelper.executor!!.execute(runnable)
        } else {
            // The caller is already off the main thread, so the runnable runs inline on the
            // caller's thread rather than going to the executor.
            runnable.invoke()
        }
    }
}

/**
 * Logs the receiver as an info message under tag, with obj as extra arguments and no throwable.
 */
fun String.printLogForAnalysis(tag: String, vararg obj: Any?) {
    getLogger().i(tag, this, null, *obj)
}

fun getLogger(): Logger = GlobalConfigHelper.logger


fun String.compress(): ByteArray {
    // An empty string gives an empty array, not a gzip header with an empty body.
    if (isEmpty()) {
        return "".toByteArray(Charsets.UTF_8)
    }
    with(ByteArrayOutputStream()) {
        // use closes the GZIPOutputStream before toByteArray below, and closing writes the gzip
        // trailer; reading the bytes earlier would give truncated output.
        GZIPOutputStream(this).use { gzipOutputStream ->
            ByteArrayInputStream(this@compress.toByteArray(Charsets.UTF_8)).use {
                val buffer = ByteArray(1024)
                var count = it.read(buffer)
                // read returns -1 at end of input, which ends the loop; with 1024-byte chunks a
                // 3000-byte string takes three writes (1024, 1024, 952).
                while (count > 0) {
                    gzipOutputStream.write(buffer, 0, count)
                    gzipOutputStream.flush()
                    count = it.read(buffer)
                }
            }
        }
        return toByteArray()
    }
}

fun String.base64Decode(): String {
    if (isEmpty()) {
        return ""
    }
    try {
        // Invalid Base64 raises an exception that is caught below, so the caller gets "" instead.
        return String(Base64.decode(this, Base64.DEFAULT), StandardCharsets.UTF_8)
    } catch (e: Exception) {
        getLogger().d("TrackExt", e.stackMsg)
    }

    return ""
}

/**
 * AES/CBC encryption; the key is zero-padded or cut to 16 bytes and its raw bytes serve as the IV.
 */
fun ByteArray.getAES(key: String): ByteArray? {
    try {
        // Empty key or data returns an empty array, while a cipher failure returns null, so
        // callers can tell the two apart.
        if (key.isEmpty() || this@getAES.isEmpty()) {
            return ByteArray(0)
        }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val rawKey = key.toByteArray(Charsets.UTF_8)
        val rawKey2 = ByteArray(16)
        var i = 0
        // At most 16 bytes are copied: a 5-byte key leaves bytes 5 to 15 zero, and a 20-byte key
        // keeps only its first 16; length counts UTF-8 bytes, not characters.
        while (i < rawKey.size && i < rawKey2.size) {
            rawKey2[i] = rawKey[i]
            i++
        }
        val skeySpec = SecretKeySpec(rawKey2, "AES")

        val iv = IvParameterSpec(rawKey2)

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)

        // PKCS5 padding rounds up to the next 16-byte block, so 20 input bytes give 32 output
        // bytes and 32 give 48.
        return cipher.doFinal(this@getAES)

    } catch (e: Exception) {
        getLogger().d("TrackExt", "getAES， ${e.stackMsg}")
    }
    return null
}

fun String.md5(): String {
    if (isEmpty()) {
        return ""
    }
    try {
        val stringBytes = this.toByteArray(Charsets.UTF_8)
        // Delegates to the ByteArray overload, so the result is a 64-character lowercase hex
        // digest.
        return stringBytes.md5()
    } catch (e: Exception) {
        return ""
    }
}

/**
 * Despite the name, hashes with SHA-256; falls back to the string hash code.
 */
fun ByteArray.md5(): String {
    if (isEmpty()) {
        return ""
    }
    try {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(this)
        return digest.digest().toHexString()
    } catch (e: Exception) {
        // The fallback is a decimal Int string, possibly negative, not hex.
        return String(this, Charsets.UTF_8).hashCode().toString()
    }
}

private fun ByteArray.toHexString(): String {
    var hexString = ""
    for (i in indices) {
        var value = this[i].toInt()
        // Bytes are signed, so adding 256 turns -1 into 255, which prints as "ff".
        if (value < 0) {
            value += 256
        }
        // Pads to two digits, so 10 becomes "0a" rather than "a".
        if (value < 16) {
            hexString += "0"
        }
        hexString += Integer.toHexString(value)
    }
    return hexString
}

val Throwable.stackMsg: String
    get() = Log.getStackTraceString(this)

fun JSONObject.toStringFormat(): String {
    // An object without keys gives "" instead of "{}".
    return if (length() == 0) {
        ""
    } else {
        toString()
    }
}

fun isCtaAllowed(): Boolean {
    val allowed = GlobalConfigHelper.enabled
    // Logs at most once per 20 ms while the switch is off; the return value does not depend on the
    // logging.
    if (!allowed && System.currentTimeMillis() - lastCtaLogTime > 20) {
        lastCtaLogTime = System.currentTimeMillis()
        getLogger().d("TrackExt", "The cta switch was closed, don't allow request net!")
    }
    return allowed
}

fun isUserUnlocked(): Boolean {
    return when {
        // On API levels up to N the check is skipped and the user counts as unlocked.
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.N -> true
        else -> {
            val userManager = GlobalConfigHelper.application.getSystemService(
                UserManager::class.java
            )
            // A missing UserManager service is also treated as unlocked.
            userManager == null || userManager.isUserUnlocked()
        }
    }
}

// Its getter would clash with getLogger() on the JVM, so it is named apart there.
val logger: Logger
    @JvmName("loggerProperty") get() = getLogger()

/**
 * Gives the same text as stackMsg, as a function call.
 */
fun Throwable.getStackTraceString(): String = Log.getStackTraceString(this)

/**
 * A short stable key for a string: its SHA-256 hex digest (see [md5]).
 */
fun String.hashString(): String = md5()

/**
 * The JSON text of an event's data; an object without keys gives "".
 */
fun JSONObject.jsonToString(): String = toStringFormat()
