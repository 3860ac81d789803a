/*
 * Wraps Okio stream conversions as internal extension functions, mainly so byte arrays can be
 * gzip-compressed and decompressed in memory. The JvmName annotation fixes the name of the Java
 * class these functions compile into.
 */
@file:JvmName("Okio_api_250Kt")

package com.oplus.nearx.cloudconfig.bean

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream

import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString
import okio.GzipSink
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

internal fun ByteArray.gzip(): ByteArray {
    val result = ByteArrayOutputStream(this.size)
    result.use {
        // The chain is stream, then gzip, then buffer, so buffered writes are compressed before
        // they reach the byte stream.
        val sink = result.toSink().toGzipSink().toBufferedSink()
        sink.use {
            it.write(this)
        }
        // Runs only after the sink's use block has closed it, which flushes the buffer and writes
        // the gzip trailer; reading earlier would give incomplete output.
        return result.toByteArray()
    }
}

internal fun ByteArray.unGzip(): ByteArray {
    val buffer = GzipSource(this.inputStream().source()).buffer()
    // Reads the whole decompressed stream into one array, so memory use grows with the
    // uncompressed size.
    val byteArray = buffer.readByteArray()
    buffer.close()
    return byteArray
}

internal fun File.fileToSource(): Source {
    return source()
}

internal fun File.fileToSink(): Sink {
    return sink()
}


internal fun Source.toBufferedSource(): BufferedSource{
    return buffer()
}

internal fun Sink.toBufferedSink(): BufferedSink{
    return buffer()
}

internal fun Sink.toGzipSink(): GzipSink{
    return GzipSink(this)
}

internal fun OutputStream.toSink(): Sink{
    return sink()
}

internal fun InputStream.toSource(): Source{
    return source()
}

internal fun Source.toGzipSource(): GzipSource{
    return GzipSource(this)
}

internal fun ByteString.byteStringSize(): Int{
    return size
}
