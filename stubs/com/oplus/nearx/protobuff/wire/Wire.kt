// Stand-in for the maker's repackaged Wire protobuf runtime (com.oplus.nearx.protobuff.wire), which no registry
// serves: field encodings, the field annotation, messages, adapters for scalars, lists and maps, and a byte-level
// reader and writer for the protobuf wire format (proto2/proto3 unpacked).
package com.oplus.nearx.protobuff.wire

import okio.Buffer
import okio.BufferedSink
import okio.ByteString
import okio.ByteString.Companion.toByteString
import okio.utf8Size
import java.io.IOException

enum class FieldEncoding(@JvmField val value: Int) {
    VARINT(0), FIXED64(1), LENGTH_DELIMITED(2), FIXED32(5);

    /** The adapter that reads and writes a value of this encoding as raw bytes (for unknown fields). */
    fun rawProtoAdapter(): ProtoAdapter<*> = when (this) {
        VARINT -> ProtoAdapter.UINT64
        FIXED32 -> ProtoAdapter.FIXED32
        FIXED64 -> ProtoAdapter.FIXED64
        LENGTH_DELIMITED -> ProtoAdapter.BYTES
    }

    companion object {
        @JvmStatic
        fun get(value: Int): FieldEncoding = values().firstOrNull { it.value == value }
            ?: throw java.net.ProtocolException("Unexpected FieldEncoding: $value")
    }
}

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class WireField(
    val tag: Int = 0,
    val keyAdapter: String = "",
    val adapter: String = "",
    val label: Label = Label.OPTIONAL,
    val redacted: Boolean = false
) {
    enum class Label { REQUIRED, OPTIONAL, REPEATED, ONE_OF, PACKED, OMIT_IDENTITY }
}

abstract class Message<M : Message<M, B>, B>(
    @Transient private val adapter: ProtoAdapter<M>,
    @Transient private val unknownFields: ByteString
) : java.io.Serializable {
    @Transient
    protected var hashCode: Int = 0

    fun unknownFields(): ByteString = unknownFields

    abstract fun newBuilder(): B

    @Suppress("UNCHECKED_CAST")
    fun encode(): ByteArray = adapter.encode(this as M)

    fun adapter(): ProtoAdapter<M> = adapter

    override fun toString(): String = adapter.toString(this as M)
}

class ProtoWriter(private val sink: BufferedSink) {
    fun writeTag(tag: Int, encoding: FieldEncoding) = writeVarint32((tag shl 3) or encoding.value)
    fun writeBytes(value: ByteString) { sink.write(value) }
    fun writeString(value: String) { sink.writeUtf8(value) }
    /**
     * Unlike Wire's writeVarint32, which writes a negative value as an unsigned 32-bit varint of
     * five bytes, this one sign-extends it to ten bytes. Wire keeps the ten-byte form for
     * writeSignedVarint32.
     */
    fun writeVarint32(value: Int) {
        if (value >= 0) writeVarint64(value.toLong()) else writeVarint64(value.toLong())
    }
    fun writeVarint64(value: Long) {
        var v = value
        while (v and 0x7FL.inv() != 0L) {
            sink.writeByte(((v and 0x7F) or 0x80).toInt())
            v = v ushr 7
        }
        sink.writeByte(v.toInt())
    }
    fun writeFixed32(value: Int) { sink.writeIntLe(value) }
    fun writeFixed64(value: Long) { sink.writeLongLe(value) }

    companion object {
        @JvmStatic fun tagSize(tag: Int): Int = varint32Size(tag shl 3)
        /**
         * Gives 10 for a negative value, where Wire's varint32Size gives 5. This matches the
         * ten-byte writeVarint32 of this stub.
         */
        @JvmStatic fun varint32Size(value: Int): Int = if (value < 0) 10 else varint64Size(value.toLong())
        @JvmStatic fun varint64Size(value: Long): Int {
            var v = value; var n = 1
            while (v and 0x7FL.inv() != 0L) { n++; v = v ushr 7 }
            return n
        }
        @JvmStatic fun encodeZigZag32(n: Int): Int = (n shl 1) xor (n shr 31)
        @JvmStatic fun decodeZigZag32(n: Int): Int = (n ushr 1) xor -(n and 1)
        @JvmStatic fun encodeZigZag64(n: Long): Long = (n shl 1) xor (n shr 63)
        @JvmStatic fun decodeZigZag64(n: Long): Long = (n ushr 1) xor -(n and 1)
    }
}

/**
 * Reads a message from bytes. After a tag is read its field encoding is pending; a nested message's
 * [forEachTag] then reads the length prefix and reads only within it.
 */
class ProtoReader(private val bytes: ByteArray) {
    private var pos = 0
    private var limit = bytes.size
    private var pending: FieldEncoding? = null

    /**
     * Reads the whole source into memory at once, unlike Wire's reader, which pulls bytes from the
     * source only as fields are read.
     */
    constructor(source: okio.BufferedSource) : this(source.readByteArray())

    /** Calls [tagHandler] with each field tag of the current message; returns the bytes of the fields it skipped. */
    @Throws(IOException::class)
    fun forEachTag(tagHandler: (Int) -> Any?): ByteString {
        // There is no nesting depth check here, unlike Wire's reader, which throws
        // ProtocolException once messages nest more than 65 deep.
        val oldLimit = limit
        if (pending == FieldEncoding.LENGTH_DELIMITED) {
            val len = readVarint32()
            limit = pos + len
            if (limit > oldLimit || len < 0) throw java.io.EOFException()
        }
        pending = null
        val saved = unknown
        unknown = null
        try {
            while (pos < limit) {
                val key = readVarint32()
                val tag = key ushr 3
                if (tag == 0) throw java.net.ProtocolException("Unexpected tag 0")
                // Wire's reader skips group fields (wire types 3 and 4). Here FieldEncoding.get
                // throws ProtocolException for them, so a message containing a group fails to
                // decode.
                pending = FieldEncoding.get(key and 7)
                tagHandler(tag)
                pending = null
            }
            if (pos != limit) throw java.io.EOFException()
            return unknown?.readByteString() ?: ByteString.EMPTY
        } finally {
            limit = oldLimit
            unknown = saved
        }
    }

    private var unknown: Buffer? = null

    /** Reads the value of a field this message does not model, keeping its bytes for re-encoding. */
    fun readUnknownField(tag: Int) {
        val encoding = peekFieldEncoding() ?: return
        @Suppress("UNCHECKED_CAST")
        val adapter = encoding.rawProtoAdapter() as ProtoAdapter<Any>
        val value = adapter.decode(this)
        val buffer = unknown ?: Buffer().also { unknown = it }
        adapter.encodeWithTag(ProtoWriter(buffer), tag, value)
    }

    fun peekFieldEncoding(): FieldEncoding? = pending


    private fun require(n: Int) { if (pos + n > limit) throw java.io.EOFException() }

    fun readByte(): Int { require(1); return bytes[pos++].toInt() and 0xFF }

    /**
     * Wire's scalar reads also accept a packed repeated field, one length-delimited record of many
     * values. Here a packed record is not split: the read takes its length prefix as the value.
     */
    fun readVarint64(): Long {
        pending = null
        var shift = 0; var result = 0L
        while (shift < 64) {
            val b = readByte()
            result = result or ((b and 0x7F).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
        throw java.net.ProtocolException("WireInput encountered a malformed varint")
    }

    fun readVarint32(): Int = readVarint64().toInt()

    fun readFixed32(): Int {
        pending = null; require(4)
        var r = 0
        for (i in 0 until 4) r = r or ((bytes[pos + i].toInt() and 0xFF) shl (8 * i))
        pos += 4; return r
    }

    fun readFixed64(): Long {
        pending = null; require(8)
        var r = 0L
        for (i in 0 until 8) r = r or ((bytes[pos + i].toLong() and 0xFF) shl (8 * i))
        pos += 8; return r
    }

    fun readBytes(): ByteString {
        pending = null
        val len = readVarint32()
        if (len < 0) throw java.net.ProtocolException("negative length")
        require(len)
        val r = bytes.copyOfRange(pos, pos + len).toByteString()
        pos += len
        return r
    }

    fun readString(): String = readBytes().utf8()
}

abstract class ProtoAdapter<E>(
    @JvmField val fieldEncoding: FieldEncoding,
    @JvmField val javaType: Class<*>?
) {
    private var repeatedAdapter: ProtoAdapter<List<E>>? = null

    abstract fun encodedSize(value: E): Int

    @Throws(IOException::class)
    abstract fun encode(writer: ProtoWriter, value: E)

    @Throws(IOException::class)
    abstract fun decode(reader: ProtoReader): E

    open fun encodedSizeWithTag(tag: Int, value: E?): Int {
        if (value == null) return 0
        var size = encodedSize(value)
        if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) size += ProtoWriter.varint32Size(size)
        return size + ProtoWriter.tagSize(tag)
    }

    @Throws(IOException::class)
    open fun encodeWithTag(writer: ProtoWriter, tag: Int, value: E?) {
        if (value == null) return
        writer.writeTag(tag, fieldEncoding)
        if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) writer.writeVarint32(encodedSize(value))
        encode(writer, value)
    }

    fun encode(value: E): ByteArray {
        val buffer = Buffer()
        encode(ProtoWriter(buffer), value)
        return buffer.readByteArray()
    }

    fun encode(sink: BufferedSink, value: E) = encode(ProtoWriter(sink), value)

    @Throws(IOException::class)
    fun decode(bytes: ByteArray): E = decode(ProtoReader(bytes))

    @Throws(IOException::class)
    fun decode(bytes: ByteString): E = decode(ProtoReader(bytes.toByteArray()))

    open fun toString(value: E): String = value.toString()

    /** An adapter for a repeated (unpacked) field of this type: each element is its own tagged record. */
    fun asRepeated(): ProtoAdapter<List<E>> = repeatedAdapter ?: object : ProtoAdapter<List<E>>(fieldEncoding, List::class.java) {
        override fun encodedSize(value: List<E>): Int = throw UnsupportedOperationException("Repeated values can only be sized with a tag.")
        override fun encode(writer: ProtoWriter, value: List<E>) = throw UnsupportedOperationException("Repeated values can only be encoded with a tag.")
        override fun encodedSizeWithTag(tag: Int, value: List<E>?): Int =
            value?.sumOf { this@ProtoAdapter.encodedSizeWithTag(tag, it) } ?: 0
        override fun encodeWithTag(writer: ProtoWriter, tag: Int, value: List<E>?) {
            value?.forEach { this@ProtoAdapter.encodeWithTag(writer, tag, it) }
        }
        override fun decode(reader: ProtoReader): List<E> = listOf(this@ProtoAdapter.decode(reader))
    }.also { repeatedAdapter = it }

    private class MapEntryAdapter<K, V>(val keyAdapter: ProtoAdapter<K>, val valueAdapter: ProtoAdapter<V>) :
        ProtoAdapter<Map.Entry<K, V>>(FieldEncoding.LENGTH_DELIMITED, null) {
        override fun encodedSize(value: Map.Entry<K, V>): Int =
            keyAdapter.encodedSizeWithTag(1, value.key) + valueAdapter.encodedSizeWithTag(2, value.value)
        override fun encode(writer: ProtoWriter, value: Map.Entry<K, V>) {
            keyAdapter.encodeWithTag(writer, 1, value.key)
            valueAdapter.encodeWithTag(writer, 2, value.value)
        }
        override fun decode(reader: ProtoReader): Map.Entry<K, V> = throw UnsupportedOperationException()
    }

    private class MapAdapter<K, V>(keyAdapter: ProtoAdapter<K>, valueAdapter: ProtoAdapter<V>) :
        ProtoAdapter<Map<K, V>>(FieldEncoding.LENGTH_DELIMITED, null) {
        private val entry = MapEntryAdapter(keyAdapter, valueAdapter)
        override fun encodedSize(value: Map<K, V>): Int = throw UnsupportedOperationException("Maps can only be sized with a tag.")
        override fun encode(writer: ProtoWriter, value: Map<K, V>) = throw UnsupportedOperationException("Maps can only be encoded with a tag.")
        override fun encodedSizeWithTag(tag: Int, value: Map<K, V>?): Int =
            value?.entries?.sumOf { entry.encodedSizeWithTag(tag, it) } ?: 0
        override fun encodeWithTag(writer: ProtoWriter, tag: Int, value: Map<K, V>?) {
            value?.entries?.forEach { entry.encodeWithTag(writer, tag, it) }
        }
        override fun decode(reader: ProtoReader): Map<K, V> {
            var key: K? = null
            var value: V? = null
            reader.forEachTag { tag ->
                when (tag) {
                    1 -> key = entry.keyAdapter.decode(reader)
                    2 -> value = entry.valueAdapter.decode(reader)
                    else -> reader.readUnknownField(tag)
                }
            }
            if (key == null) throw IllegalStateException("Map entry with null key")
            if (value == null) throw IllegalStateException("Map entry with null value")
            return mapOf(key!! to value!!)
        }
    }

    private abstract class Scalar<T>(encoding: FieldEncoding, type: Class<*>) : ProtoAdapter<T>(encoding, type)

    companion object {
        @JvmStatic
        fun <K, V> newMapAdapter(keyAdapter: ProtoAdapter<K>, valueAdapter: ProtoAdapter<V>): ProtoAdapter<Map<K, V>> =
            MapAdapter(keyAdapter, valueAdapter)

        @JvmField val BOOL: ProtoAdapter<Boolean> = object : Scalar<Boolean>(FieldEncoding.VARINT, Boolean::class.javaObjectType) {
            override fun encodedSize(value: Boolean) = 1
            override fun encode(writer: ProtoWriter, value: Boolean) = writer.writeVarint32(if (value) 1 else 0)
            override fun decode(reader: ProtoReader): Boolean = when (val v = reader.readVarint32()) {
                0 -> false; 1 -> true
                else -> throw IOException(String.format("Invalid boolean value 0x%02x", v))
            }
        }
        @JvmField val INT32: ProtoAdapter<Int> = object : Scalar<Int>(FieldEncoding.VARINT, Int::class.javaObjectType) {
            override fun encodedSize(value: Int) = ProtoWriter.varint32Size(value)
            override fun encode(writer: ProtoWriter, value: Int) = writer.writeVarint32(value)
            override fun decode(reader: ProtoReader) = reader.readVarint32()
        }
        /**
         * UINT32 is the INT32 adapter in this stub, so a value above 2^31 - 1 (a negative Int) is
         * written in ten bytes, where Wire's UINT32 writes five. Both decode to the same Int.
         */
        @JvmField val UINT32: ProtoAdapter<Int> = INT32
        @JvmField val SINT32: ProtoAdapter<Int> = object : Scalar<Int>(FieldEncoding.VARINT, Int::class.javaObjectType) {
            override fun encodedSize(value: Int) = ProtoWriter.varint32Size(ProtoWriter.encodeZigZag32(value))
            override fun encode(writer: ProtoWriter, value: Int) = writer.writeVarint32(ProtoWriter.encodeZigZag32(value))
            override fun decode(reader: ProtoReader) = ProtoWriter.decodeZigZag32(reader.readVarint32())
        }
        @JvmField val FIXED32: ProtoAdapter<Int> = object : Scalar<Int>(FieldEncoding.FIXED32, Int::class.javaObjectType) {
            override fun encodedSize(value: Int) = 4
            override fun encode(writer: ProtoWriter, value: Int) = writer.writeFixed32(value)
            override fun decode(reader: ProtoReader) = reader.readFixed32()
        }
        @JvmField val SFIXED32: ProtoAdapter<Int> = FIXED32
        @JvmField val INT64: ProtoAdapter<Long> = object : Scalar<Long>(FieldEncoding.VARINT, Long::class.javaObjectType) {
            override fun encodedSize(value: Long) = ProtoWriter.varint64Size(value)
            override fun encode(writer: ProtoWriter, value: Long) = writer.writeVarint64(value)
            override fun decode(reader: ProtoReader) = reader.readVarint64()
        }
        @JvmField val UINT64: ProtoAdapter<Long> = INT64
        @JvmField val SINT64: ProtoAdapter<Long> = object : Scalar<Long>(FieldEncoding.VARINT, Long::class.javaObjectType) {
            override fun encodedSize(value: Long) = ProtoWriter.varint64Size(ProtoWriter.encodeZigZag64(value))
            override fun encode(writer: ProtoWriter, value: Long) = writer.writeVarint64(ProtoWriter.encodeZigZag64(value))
            override fun decode(reader: ProtoReader) = ProtoWriter.decodeZigZag64(reader.readVarint64())
        }
        @JvmField val FIXED64: ProtoAdapter<Long> = object : Scalar<Long>(FieldEncoding.FIXED64, Long::class.javaObjectType) {
            override fun encodedSize(value: Long) = 8
            override fun encode(writer: ProtoWriter, value: Long) = writer.writeFixed64(value)
            override fun decode(reader: ProtoReader) = reader.readFixed64()
        }
        @JvmField val SFIXED64: ProtoAdapter<Long> = FIXED64
        @JvmField val FLOAT: ProtoAdapter<Float> = object : Scalar<Float>(FieldEncoding.FIXED32, Float::class.javaObjectType) {
            override fun encodedSize(value: Float) = 4
            override fun encode(writer: ProtoWriter, value: Float) = writer.writeFixed32(java.lang.Float.floatToIntBits(value))
            override fun decode(reader: ProtoReader) = java.lang.Float.intBitsToFloat(reader.readFixed32())
        }
        @JvmField val DOUBLE: ProtoAdapter<Double> = object : Scalar<Double>(FieldEncoding.FIXED64, Double::class.javaObjectType) {
            override fun encodedSize(value: Double) = 8
            override fun encode(writer: ProtoWriter, value: Double) = writer.writeFixed64(java.lang.Double.doubleToLongBits(value))
            override fun decode(reader: ProtoReader) = java.lang.Double.longBitsToDouble(reader.readFixed64())
        }
        @JvmField val STRING: ProtoAdapter<String> = object : Scalar<String>(FieldEncoding.LENGTH_DELIMITED, String::class.java) {
            override fun encodedSize(value: String) = value.utf8Size().toInt()
            override fun encode(writer: ProtoWriter, value: String) = writer.writeString(value)
            override fun decode(reader: ProtoReader) = reader.readString()
        }
        @JvmField val BYTES: ProtoAdapter<ByteString> = object : Scalar<ByteString>(FieldEncoding.LENGTH_DELIMITED, ByteString::class.java) {
            override fun encodedSize(value: ByteString) = value.size
            override fun encode(writer: ProtoWriter, value: ByteString) = writer.writeBytes(value)
            override fun decode(reader: ProtoReader) = reader.readBytes()
        }
    }
}
