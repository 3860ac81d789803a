/*
 * A protobuf message that pairs a config code with a version, written as field 1 (string) and
 * field 2 (int32). The companion ADAPTER does all serialization: encodedSize, encode and decode
 * each handle the two fields in tag order. Unknown fields read during decode are kept and written
 * back on encode. Instances are immutable; copy builds a changed one, and newBuilder is not
 * supported.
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
 * @name CheckUpdateConfigItem
 * @desc 配置项的 configCode 和版本号
 */
class CheckUpdateConfigItem(
        @WireField
        val config_code: String? = null,
        @WireField
        val version: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    /**
     * There is no builder type (the type parameter is Nothing), so this always throws.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError()
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigItem) return false
        // Two items are equal only if both fields and the preserved unknown bytes match.
        return unknownFields() == other.unknownFields()
                && config_code == other.config_code
                && version == other.version
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        // The hash is computed once and cached in super.hashCode. Zero means not yet computed, so
        // a hash that really is zero is recomputed on every call.
        if (result == 0) {
            result = config_code?.hashCode() ?: 0
            result = result * 37 + (version?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * Null fields are left out; config_code "a" with a null version gives
     * CheckUpdateConfigItem{config_code=a}.
     */
    override fun toString(): String = mutableListOf<String>().apply {
        if (config_code != null) add("config_code=$config_code")
        if (version != null) add("version=$version")
    }.joinToString(prefix = "CheckUpdateConfigItem{", separator = ", ", postfix = "}")

    fun copy(
            config_code: String? = this.config_code,
            version: Int? = this.version,
            unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigItem {
        return CheckUpdateConfigItem(config_code, version, unknownFields)
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = object : ProtoAdapter<CheckUpdateConfigItem>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
        ) {
            override fun encodedSize(value: CheckUpdateConfigItem): Int {
                // The size is the two tagged fields plus the raw unknown bytes, the same parts
                // that encode writes.
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.config_code) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, value.version) +
                        value.unknownFields().size
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.config_code)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version)
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                var config_code: String? = null
                var version: Int? = null
                // forEachTag reads to the end of the message and returns the collected unknown
                // fields, which become this item's unknownFields. Tags other than 1 and 2 are kept
                // there rather than dropped.
                return reader.forEachTag{ field ->
                    when (field) {
                        1 -> config_code = ProtoAdapter.STRING.decode(reader)
                        2 -> version = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(field)
                    }
                }.run {
                    CheckUpdateConfigItem(
                            config_code = config_code,
                            version = version,
                            unknownFields = this
                    )
                }
            }
        }
    }
}
