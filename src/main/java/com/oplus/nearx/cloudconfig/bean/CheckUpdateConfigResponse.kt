/*
 * Holds the response message for a config update check: an optional error code, the list of update
 * items, the product id and the highest product version, all in a protobuf wire format. The
 * constructor holds the decoded values, and the companion ADAPTER encodes and decodes them. encode
 * writes tags 1 to 4 in order followed by the unknown bytes. decode reads tags in any order and
 * passes them to the constructor. Null scalar fields mean the tag was absent, which is different
 * from a value of zero.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.Message
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter
import com.oplus.nearx.protobuff.wire.WireField
import okio.ByteString
import java.io.IOException

/**
 * Every field is optional and has a default, so CheckUpdateConfigResponse() is a valid empty
 * message.
 */
class CheckUpdateConfigResponse(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    val error_code: Int? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.oplus.nearx.cloudconfig.bean.UpdateConfigItem#ADAPTER",
        label = WireField.Label.REPEATED
    )
    val item_list: List<UpdateConfigItem> = emptyList(),
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    val product_id: String? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    val product_max_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    /**
     * No builder exists, so this always throws AssertionError. To derive a changed response, use
     * copy.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckUpdateConfigResponse) return false
        // Unrecognised bytes take part in equality along with the four declared fields.
        return unknownFields() == other.unknownFields()
                && error_code == other.error_code
                && item_list == other.item_list
                && product_id == other.product_id
                && product_max_version == other.product_max_version
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field. A value of 0 counts as not yet
        // computed, so a true hash of 0 is recomputed each time.
        var result = hashCode
        if (result == 0) {
            // Worked example: with all fields null and item_list empty, the steps give 0, then
            // 0*37+1 = 1, then 1*37+0 = 37, then 37*37+0 = 1369.
            result = (error_code?.hashCode() ?: 0)
            result = (result * 37 + item_list.hashCode())
            result = (result * 37 + (product_id?.hashCode() ?: 0))
            result = (result * 37 + (product_max_version?.hashCode() ?: 0))
            hashCode = result
        }
        return result
    }

    /**
     * Only fields that are set or non-empty appear in the output. An empty response prints
     * CheckUpdateConfigResponse{}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (error_code != null) result += "error_code=$error_code"
        if (item_list.isNotEmpty()) result += "item_list=$item_list"
        if (product_id != null) result += "product_id=$product_id"
        if (product_max_version != null) result += "product_max_version=$product_max_version"
        return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")
    }

    /**
     * Fields that are not named keep their current values, including the unknown bytes.
     */
    fun copy(
        error_code: Int? = this.error_code,
        item_list: List<UpdateConfigItem> = this.item_list,
        product_id: String? = this.product_id,
        product_max_version: Int? = this.product_max_version,
        unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigResponse =
        CheckUpdateConfigResponse(
            error_code,
            item_list,
            product_id,
            product_max_version,
            unknownFields
        )

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object :
            ProtoAdapter<CheckUpdateConfigResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
            ) {
            // The total must match what encode writes, since callers use it to size
            // length-delimited output. Keep the two methods in step when fields change.
            override fun encodedSize(value: CheckUpdateConfigResponse): Int {
                return ProtoAdapter.INT32.encodedSizeWithTag(1, value.error_code) +
                        UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list) +
                        ProtoAdapter.STRING.encodedSizeWithTag(3, value.product_id) +
                        ProtoAdapter.INT32.encodedSizeWithTag(4, value.product_max_version) +
                        value.unknownFields().byteStringSize()

            }

            @Throws(IOException::class)
            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                // The tag order written here is 1, 2, 3, 4. decode does not depend on this order.
                ProtoAdapter.INT32.encodeWithTag(
                    writer,
                    1,
                    value.error_code
                )
                UpdateConfigItem.ADAPTER.asRepeated()
                    .encodeWithTag(writer, 2, value.item_list)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.product_id)
                ProtoAdapter.INT32.encodeWithTag(
                    writer,
                    4,
                    value.product_max_version
                )
                // Unrecognised fields kept from decode are written last, so they pass through a
                // round trip unchanged in content.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                // These starting values stand for absent fields: a missing error_code stays null
                // rather than becoming 0.
                var error_code: Int? = null
                val item_list = mutableListOf<UpdateConfigItem>()
                var product_id: String? = null
                var product_max_version: Int? = null
                // The block runs once per field read, and forEachTag returns the bytes that
                // readUnknownField skipped.
                val unknownFields = reader.forEachTag { tag ->

                    when (tag) {
                        1 -> error_code = ProtoAdapter.INT32.decode(reader)
                        // Every tag-2 record adds one UpdateConfigItem, keeping the input order.
                        2 -> item_list.add(UpdateConfigItem.ADAPTER.decode(reader))
                        3 -> product_id = ProtoAdapter.STRING.decode(reader)
                        // If tag 4 appears more than once, the last value read replaces the
                        // earlier ones. The same applies to tags 1 and 3.
                        4 -> product_max_version = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }


                }

                // Unknown fields are handed to the new message so that a later encode writes them
                // again.
                return CheckUpdateConfigResponse(
                    error_code,
                    item_list,
                    product_id,
                    product_max_version,
                    unknownFields
                )
            }
        }
    }
}
