/*
 * The protobuf form of an update item, encoded and decoded by its companion ADAPTER. Unknown tags
 * survive a decode and re-encode through unknownFields. Instances are immutable and are changed
 * only through copy.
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
 * One config the server has a newer version of: its code, type, version and where to download it.
 */
class UpdateConfigItem(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    val config_code: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    val type: Int? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    val version: Int? = null,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    val url: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    /**
     * Throws AssertionError, since there is no builder.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateConfigItem) return false
        // Equal only when the code, type, version, url and kept unknown bytes all match.
        return unknownFields() == other.unknownFields() && config_code == other.config_code &&
                type == other.type && version == other.version && url == other.url
    }

    override fun hashCode(): Int {
        // Reads the hash cached in Message, where 0 means not yet computed, so a hash of exactly 0
        // is recomputed each time.
        var result = hashCode
        if (result == 0) {
            result = unknownFields().hashCode()
            // Folds the fields in declaration order with a factor of 37, counting a null field as
            // 0.
            result = result * 37 + (config_code?.hashCode() ?: 0)
            result = result * 37 + (type?.hashCode() ?: 0)
            result = result * 37 + (version?.hashCode() ?: 0)
            result = result * 37 + (url?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Lists only non-null fields: config_code "x" and version 3 give
        // UpdateConfigItem{config_code=x, version=3}.
        val parts = ArrayList<String>()
        if (config_code != null) parts += "config_code=$config_code"
        if (type != null) parts += "type=$type"
        if (version != null) parts += "version=$version"
        if (url != null) parts += "url=$url"
        return parts.joinToString(", ", "UpdateConfigItem{", "}")
    }

    /**
     * Arguments left out keep their current values, unknown fields included.
     */
    fun copy(
        config_code: String? = this.config_code,
        type: Int? = this.type,
        version: Int? = this.version,
        url: String? = this.url,
        unknownFields: ByteString = this.unknownFields()
    ): UpdateConfigItem = UpdateConfigItem(config_code, type, version, url, unknownFields)

    companion object {
        // JvmField exposes ADAPTER to Java as a static field; the Message constructor also
        // receives it.
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> = object : ProtoAdapter<UpdateConfigItem>(FieldEncoding.LENGTH_DELIMITED, UpdateConfigItem::class.java) {
            // Must match what encode writes; a null field adds 0 bytes.
            override fun encodedSize(value: UpdateConfigItem): Int =
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.config_code) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, value.type) +
                        ProtoAdapter.INT32.encodedSizeWithTag(3, value.version) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.url) +
                        value.unknownFields().size

            // Writes tags 1 to 4 in order, with null fields written as nothing, then the unknown
            // bytes exactly as they were read.
            override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.config_code)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type)
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.version)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.url)
                writer.writeBytes(value.unknownFields())
            }

            // A field missing from the input stays null, and a repeated tag keeps its last value.
            override fun decode(reader: ProtoReader): UpdateConfigItem {
                var config_code: String? = null
                var type: Int? = null
                var version: Int? = null
                var url: String? = null
                // forEachTag returns the raw bytes of the tags handed to readUnknownField, and
                // these become unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> config_code = ProtoAdapter.STRING.decode(reader)
                        2 -> type = ProtoAdapter.INT32.decode(reader)
                        3 -> version = ProtoAdapter.INT32.decode(reader)
                        4 -> url = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdateConfigItem(config_code, type, version, url, unknownFields)
            }
        }
    }
}
