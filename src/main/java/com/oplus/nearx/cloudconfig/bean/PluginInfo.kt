/*
 * Holds one plugin's name, checksum string, size and path as an immutable protobuf message that
 * compares by value. The companion ADAPTER turns instances into wire bytes and back using tags 1
 * to 4. Tags it does not recognize are kept as raw unknownFields, so they survive a
 * decode-then-encode round trip. There is no builder, so changed values are made through copy.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.Message
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter
import com.oplus.nearx.protobuff.wire.WireField

import okio.ByteString

/**
 * Every field is nullable, and null means the field was absent on the wire; unknownFields defaults
 * to empty for messages built in code.
 */
class PluginInfo(
        @field:WireField(
                tag = 1,
                adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
        )
        val pluginName: String? = null,
        @field:WireField(
                tag = 2,
                adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
        )
        val md5: String? = null,
        @field:WireField(
                tag = 3,
                adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#UINT64"
        )
        val size: Long? = null,
        @field:WireField(
                tag = 4,
                adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
        )
        val path: String? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {



    /**
     * The Nothing type parameter means no builder exists, so this call always throws; use copy to
     * change fields.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError()
    }


    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginInfo) return false
        // unknownFields take part in equality, so two messages with the same four fields but
        // different unrecognized tags are not equal.
        return unknownFields() == other.unknownFields() && pluginName == other.pluginName && md5 == other.md5 && size == other.size &&
                path == other.path
    }

    override fun hashCode(): Int {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed;
        // all-null fields give 0, so that case is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = result * 37 + (pluginName?.hashCode() ?: 0)
            result = result * 37 + (md5?.hashCode() ?: 0)
            result = result * 37 + (size?.hashCode() ?: 0)
            result = result * 37 + (path?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Only non-null fields are listed, e.g. pluginName "a" and size 5 give
        // "PluginInfo{pluginName=a, size=5}".
        val builder = ArrayList<String>()
        if (pluginName != null) builder += "pluginName=$pluginName"
        if (md5 != null) builder += "md5=$md5"
        if (size != null) builder += "size=$size"
        if (path != null) builder += "path=$path"
        return builder.joinToString(
                separator = ", ",
                prefix = "PluginInfo{",
                postfix = "}"
        )
    }

    fun copy(
            pluginName: String? = this.pluginName,
            md5: String? = this.md5,
            size: Long? = this.size,
            path: String? = this.path,
            unknownFields: ByteString = this.unknownFields()
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
        ) {
            // This must count the same fields with the same adapters as encode, because the length
            // prefix written for a nested message relies on it.
            override fun encodedSize(value: PluginInfo): Int = STRING.encodedSizeWithTag(1, value.pluginName) +
                    STRING.encodedSizeWithTag(2, value.md5) +
                    INT64.encodedSizeWithTag(3, value.size) +
                    STRING.encodedSizeWithTag(4, value.path) +
                    value.unknownFields().size

            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                STRING.encodeWithTag(writer, 1, value.pluginName)
                STRING.encodeWithTag(writer, 2, value.md5)
                INT64.encodeWithTag(writer, 3, value.size)
                STRING.encodeWithTag(writer, 4, value.path)
                // Unrecognized tags are written back last, after the four known fields.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                // forEachTag reads every tag in the message and returns the bytes that
                // readUnknownField set aside. A tag that repeats overwrites its earlier value, so
                // the last one wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = STRING.decode(reader)
                        2 -> md5 = STRING.decode(reader)
                        3 -> size = INT64.decode(reader)
                        4 -> path = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Fields that never appeared stay null rather than taking a default value.
                return PluginInfo(
                        pluginName = pluginName,
                        md5 = md5,
                        size = size,
                        path = path,
                        unknownFields = unknownFields
                )
            }
        }
    }
}
