/*
 * Holds the request message that sends a list of items to check for config updates, along with an
 * optional product id, an optional system condition and string parameters, in a protobuf wire
 * format. The constructor holds the decoded values, and the companion ADAPTER converts between
 * those values and bytes. encode writes the fields in tag order 1 to 4 and then the unknown bytes.
 * decode gathers tags in any order and passes them to the constructor. equals, hashCode and
 * toString all use the same four fields.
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
 * custom_params has no default value, so every caller, including decode and copy, must pass a map.
 * unknownFields carries tags that decode did not recognise, so they can be written again on
 * encode.
 */
class CheckUpdateConfigRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem#ADAPTER",
        label = WireField.Label.REPEATED
    )
    val item_list: List<CheckUpdateConfigItem> = emptyList(),
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    val product_id: String? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.oplus.nearx.cloudconfig.bean.SystemCondition#ADAPTER"
    )
    val system_condition: SystemCondition? = null,
    @field:WireField(
        tag = 4,
        keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY
    )
    val custom_params: Map<String, String>,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {

    /**
     * There is no builder for this message: calling this always throws AssertionError. Use copy to
     * make a changed instance.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckUpdateConfigRequest) return false
        // Unknown fields count toward equality, so two requests with the same four fields but
        // different unrecognised bytes are not equal.
        return unknownFields() == other.unknownFields()
                && item_list == other.item_list
                && product_id == other.product_id
                && system_condition == other.system_condition
                && custom_params == other.custom_params
    }

    override fun hashCode(): Int {
        // The cached value 0 means the hash has not been computed yet. A hash that really is 0 is
        // therefore recomputed on every call.
        var result = hashCode
        if (result == 0) {
            // Worked example: with an empty item_list (List hashCode 1) and a null product_id, the
            // result becomes 1*37+0 = 37 before system_condition is folded in the same way.
            result = item_list.hashCode()
            result = (result * 37 + (product_id?.hashCode() ?: 0))
            result = (result * 37 + (system_condition?.hashCode() ?: 0))
            result = (result * 37 + custom_params.hashCode())
            hashCode = result
        }
        return result
    }

    /**
     * Null or empty fields are left out, so a request with nothing set prints as
     * CheckUpdateConfigRequest{}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (item_list.isNotEmpty()) result += "item_list=$item_list"
        if (product_id != null) result += "product_id=$product_id"
        if (system_condition != null) result += "system_condition=$system_condition"
        if (custom_params.isNotEmpty()) result += "custom_params=$custom_params"
        return result.joinToString(prefix = "CheckUpdateConfigRequest{", separator = ", ", postfix = "}")
    }

    /**
     * Each argument defaults to the current value, so copy(product_id = "x") keeps the list, the
     * condition, the map and the unknown bytes.
     */
    fun copy(
        item_list: List<CheckUpdateConfigItem> = this.item_list,
        product_id: String? = this.product_id,
        system_condition: SystemCondition? = this.system_condition,
        custom_params: Map<String, String> = this.custom_params,
        unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigRequest =
        CheckUpdateConfigRequest(item_list, product_id, system_condition, custom_params, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = object :
            ProtoAdapter<CheckUpdateConfigRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
            ) {
            // One map adapter is built with the ADAPTER and reused for both sizing and encoding,
            // and for decoding of tag 4.
            private val customParamsAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

            // This sum must equal the number of bytes encode writes, because length-delimited
            // framing depends on the size. Any field added to encode must be added here as well.
            override fun encodedSize(value: CheckUpdateConfigRequest): Int {
                return CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item_list) +
                        ProtoAdapter.STRING.encodedSizeWithTag(2, value.product_id) +
                        SystemCondition.ADAPTER.encodedSizeWithTag(3, value.system_condition) +
                        customParamsAdapter.encodedSizeWithTag(4, value.custom_params) +
                        value.unknownFields().byteStringSize()

            }

            @Throws(IOException::class)
            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                // The repeated adapter writes one tag-1 record per list element, and writes
                // nothing for an empty list.
                CheckUpdateConfigItem.ADAPTER.asRepeated()
                    .encodeWithTag(writer, 1, value.item_list)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.product_id)
                SystemCondition.ADAPTER.encodeWithTag(
                    writer,
                    3,
                    value.system_condition
                )
                customParamsAdapter.encodeWithTag(
                    writer,
                    4,
                    value.custom_params
                )
                // Unknown bytes are appended after all known fields. They survive a round trip but
                // end up after tag 4 whatever their original position.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                // Fields that are absent from the input keep these starting values: an empty list,
                // null, null and an empty map.
                val item_list = mutableListOf<CheckUpdateConfigItem>()
                var product_id: String? = null
                var system_condition: SystemCondition? = null
                val custom_params = mutableMapOf<String, String>()
                // forEachTag calls the block once per field in input order and returns the unknown
                // fields collected by readUnknownField.
                val unknownFields = reader.forEachTag { tag ->

                    when (tag) {
                        // Each tag-1 record adds one item, so repeated occurrences build up the
                        // list in the order they arrive.
                        1 -> item_list.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                        // A repeated singular tag overwrites the earlier value, so the last
                        // product_id in the input wins.
                        2 -> product_id = ProtoAdapter.STRING.decode(reader)
                        3 -> system_condition = SystemCondition.ADAPTER.decode(reader)
                        // Each tag-4 record decodes one map entry and merges it in. A duplicate
                        // key is replaced by the later entry.
                        4 -> custom_params.putAll(customParamsAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }


                }

                return CheckUpdateConfigRequest(
                    item_list,
                    product_id,
                    system_condition,
                    custom_params,
                    unknownFields
                )
            }
        }
    }
}
