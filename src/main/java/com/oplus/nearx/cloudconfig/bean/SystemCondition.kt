/*
 * Holds eleven optional device and app attributes as an immutable protobuf message, each bound to
 * a fixed wire tag from 1 to 11. The companion ADAPTER sizes, writes and reads those tags, and any
 * tag it does not know is kept as raw unknown-field bytes and written back out, so a decode
 * followed by an encode keeps it. Instances cannot be built through a builder; copy makes changed
 * instances instead. equals and toString are written out field by field, and hashCode is cached
 * after the first non-zero result.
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
 * Each property is null when its tag was absent on decode. The tag numbers in the WireField
 * annotations, in encodedSize, in encode and in decode must all agree, or fields will be read into
 * the wrong slot.
 */
class SystemCondition(
        @field:WireField(tag = 1)
        val package_name: String? = null,
        @field:WireField(tag = 2)
        val version_code: Int? = null,
        @field:WireField(tag = 3)
        val build_number: String? = null,
        @field:WireField(tag = 4)
        val channel_id: String? = null,
        @field:WireField(tag = 5)
        val platform_brand: String? = null,
        @field:WireField(tag = 6)
        val platform_os_version: String? = null,
        @field:WireField(tag = 7)
        val platform_android_version: Int? = null,
        @field:WireField(tag = 8)
        val model: String? = null,
        @field:WireField(tag = 9)
        val region_code: String? = null,
        @field:WireField(tag = 10)
        val adg_model: Int? = null,
        @field:WireField(tag = 11)
        val preview: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {

    /**
     * The builder type parameter is Nothing, so there is no builder to return; code that needs a
     * changed message must call copy.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError()
    }

    /**
     * Retained unknown bytes take part in equality, so two messages with the same known values but
     * different unknown tags are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SystemCondition) return false
        return unknownFields() == other.unknownFields()
                && package_name == other.package_name
                && version_code == other.version_code
                && build_number == other.build_number
                && channel_id == other.channel_id
                && platform_brand == other.platform_brand
                && platform_os_version == other.platform_os_version
                && platform_android_version == other.platform_android_version
                && model == other.model
                && region_code == other.region_code
                && adg_model == other.adg_model
                && preview == other.preview
    }

    /**
     * The inherited hashCode field holds 0 until a hash is stored. A result of 0 is never cached,
     * so a message whose fields are all null (hash 0) is recomputed on each call. Unknown fields
     * are left out of the hash. That still keeps equal objects hashing equally, since equals
     * checks more than the hash does.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = package_name?.hashCode() ?: 0
            // Multiplying by 37 before adding makes the position of a value count, so swapping
            // version_code and adg_model values usually changes the hash.
            result = result * 37 + (version_code?.hashCode() ?: 0)
            result = result * 37 + (build_number?.hashCode() ?: 0)
            result = result * 37 + (channel_id?.hashCode() ?: 0)
            result = result * 37 + (platform_brand?.hashCode() ?: 0)
            result = result * 37 + (platform_os_version?.hashCode() ?: 0)
            result = result * 37 + (platform_android_version?.hashCode() ?: 0)
            result = result * 37 + (model?.hashCode() ?: 0)
            result = result * 37 + (region_code?.hashCode() ?: 0)
            result = result * 37 + (adg_model?.hashCode() ?: 0)
            result = result * 37 + (preview?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Only non-null fields appear, and unknown fields never do. For example, a message with only
     * model "X" and preview 1 gives "SystemCondition{model=X, preview=1}", and an empty one gives
     * "SystemCondition{}".
     */
    override fun toString(): String {
        val builder = mutableListOf<String>()
        if (package_name != null) builder += "package_name=$package_name"
        if (version_code != null) builder += "version_code=$version_code"
        if (build_number != null) builder += "build_number=$build_number"
        if (channel_id != null) builder += "channel_id=$channel_id"
        if (platform_brand != null) builder += "platform_brand=$platform_brand"
        if (platform_os_version != null) builder += "platform_os_version=$platform_os_version"
        if (platform_android_version != null) builder += "platform_android_version=$platform_android_version"
        if (model != null) builder += "model=$model"
        if (region_code != null) builder += "region_code=$region_code"
        if (adg_model != null) builder += "adg_model=$adg_model"
        if (preview != null) builder += "preview=$preview"

        return builder.joinToString(prefix = "SystemCondition{", separator = ", ", postfix = "}")
    }

    /**
     * Every parameter defaults to this instance's value, so naming one argument changes just that
     * field. Passing null explicitly clears a field, and the unknown bytes are carried over unless
     * replaced.
     */
    fun copy(
            package_name: String? = this.package_name,
            version_code: Int? = this.version_code,
            build_number: String? = this.build_number,
            channel_id: String? = this.channel_id,
            platform_brand: String? = this.platform_brand,
            platform_os_version: String? = this.platform_os_version,
            platform_android_version: Int? = this.platform_android_version,
            model: String? = this.model,
            region_code: String? = this.region_code,
            adg_model: Int? = this.adg_model,
            preview: Int? = this.preview,
            unknownFields: ByteString = this.unknownFields()
    ): SystemCondition = SystemCondition(
            package_name, version_code, build_number, channel_id, platform_brand,
            platform_os_version, platform_android_version, model, region_code, adg_model, preview,
            unknownFields
    )

    companion object {
        // JvmField makes this a static field for Java callers. The same instance is handed to the
        // Message constructor above, so every message serializes through it.
        @JvmField
        val ADAPTER: ProtoAdapter<SystemCondition> = object : ProtoAdapter<SystemCondition>(
                FieldEncoding.LENGTH_DELIMITED,
                Companion.javaClass
        ) {

            // This sum must match what encode writes byte for byte: the same tags, the same scalar
            // adapters and the same unknown bytes. Changing one method without the other makes the
            // size disagree with the output.
            override fun encodedSize(value: SystemCondition): Int {
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.package_name) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, value.version_code) +
                        ProtoAdapter.STRING.encodedSizeWithTag(3, value.build_number) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.channel_id) +
                        ProtoAdapter.STRING.encodedSizeWithTag(5, value.platform_brand) +
                        ProtoAdapter.STRING.encodedSizeWithTag(6, value.platform_os_version) +
                        ProtoAdapter.INT32.encodedSizeWithTag(7, value.platform_android_version) +
                        ProtoAdapter.STRING.encodedSizeWithTag(8, value.model) +
                        ProtoAdapter.STRING.encodedSizeWithTag(9, value.region_code) +
                        ProtoAdapter.INT32.encodedSizeWithTag(10, value.adg_model) +
                        ProtoAdapter.INT32.encodedSizeWithTag(11, value.preview) +
                        value.unknownFields().byteStringSize()

            }

            // Known fields are written in ascending tag order, and then the unknown bytes are
            // appended unchanged, since they already contain their own tags.
            override fun encode(writer: ProtoWriter, value: SystemCondition) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.package_name)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version_code)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.build_number)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.channel_id)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.platform_brand)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.platform_os_version)
                ProtoAdapter.INT32.encodeWithTag(writer, 7, value.platform_android_version)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model)
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.region_code)
                ProtoAdapter.INT32.encodeWithTag(writer, 10, value.adg_model)
                ProtoAdapter.INT32.encodeWithTag(writer, 11, value.preview)
                // Without this line, tags kept from a newer sender would be dropped on re-encode.
                writer.writeBytes(value.unknownFields())
            }

            // All locals start as null, so a tag missing from the input leaves that property null.
            // forEachTag calls the lambda once per tag until the message ends, and returns the
            // unknown-field bytes gathered along the way.
            override fun decode(reader: ProtoReader): SystemCondition {
                var package_name: String? = null
                var version_code: Int? = null
                var build_number: String? = null
                var channel_id: String? = null
                var platform_brand: String? = null
                var platform_os_version: String? = null
                var platform_android_version: Int? = null
                var model: String? = null
                var region_code: String? = null
                var adg_model: Int? = null
                var preview: Int? = null
                // Tags not listed here are kept as unknown fields
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If a tag occurs more than once, each assignment overwrites the last, so
                        // the final value in the stream wins.
                        1 -> package_name = ProtoAdapter.STRING.decode(reader)
                        2 -> version_code = ProtoAdapter.INT32.decode(reader)
                        3 -> build_number = ProtoAdapter.STRING.decode(reader)
                        4 -> channel_id = ProtoAdapter.STRING.decode(reader)
                        5 -> platform_brand = ProtoAdapter.STRING.decode(reader)
                        6 -> platform_os_version = ProtoAdapter.STRING.decode(reader)
                        7 -> platform_android_version = ProtoAdapter.INT32.decode(reader)
                        8 -> model = ProtoAdapter.STRING.decode(reader)
                        9 -> region_code = ProtoAdapter.STRING.decode(reader)
                        10 -> adg_model = ProtoAdapter.INT32.decode(reader)
                        11 -> preview = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The unknown bytes returned by forEachTag go into the new instance, so encode can
                // write them back out later.
                return SystemCondition(
                        package_name, version_code, build_number, channel_id, platform_brand,
                        platform_os_version, platform_android_version, model, region_code, adg_model, preview,
                        unknownFields
                )
            }

        }

    }

}
