/*
 * A protobuf message in the Wire style: each field carries its tag, and the companion ADAPTER
 * writes and reads the wire bytes. Fields this schema does not know are kept in unknownFields, so
 * a manifest that is decoded and encoded again still holds them. There is no builder; copy makes
 * changed instances.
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
 * The manifest of a plugin config: the artifact, its version and its plugin files.
 */
class TapManifest(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    val artifactId: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    val artifactVersion: Int? = null,
    @field:WireField(tag = 3, adapter = "com.oplus.nearx.cloudconfig.bean.PluginInfo#ADAPTER", label = WireField.Label.REPEATED)
    val pluginList: List<PluginInfo> = emptyList(),
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    val extInfo: String? = null,
    @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#BOOL")
    val isLocal: Boolean? = null,
    @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    val state: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<TapManifest, Nothing>(ADAPTER, unknownFields) {

    /**
     * Calling this throws AssertionError; use copy to make a changed instance.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TapManifest) return false
        // Two manifests are equal only when every field and the kept unknown bytes match.
        return unknownFields() == other.unknownFields() && artifactId == other.artifactId &&
                artifactVersion == other.artifactVersion && pluginList == other.pluginList &&
                extInfo == other.extInfo && isLocal == other.isLocal && state == other.state
    }

    override fun hashCode(): Int {
        // The hash is cached in the hashCode field of Message, where 0 means not computed yet. A
        // hash that works out to exactly 0 is therefore recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields().hashCode()
            // Each step multiplies by 37 and adds the next field's hash, counting 0 for a null
            // field, so the order of the fields matters.
            result = result * 37 + (artifactId?.hashCode() ?: 0)
            result = result * 37 + (artifactVersion?.hashCode() ?: 0)
            result = result * 37 + pluginList.hashCode()
            result = result * 37 + (extInfo?.hashCode() ?: 0)
            result = result * 37 + (isLocal?.hashCode() ?: 0)
            result = result * 37 + (state?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Only set fields are listed: artifactId "a" and artifactVersion 2 give
        // TapManifest{artifactId=a, artifactVersion=2}. An empty pluginList is left out.
        val parts = ArrayList<String>()
        if (artifactId != null) parts += "artifactId=$artifactId"
        if (artifactVersion != null) parts += "artifactVersion=$artifactVersion"
        if (pluginList.isNotEmpty()) parts += "pluginList=$pluginList"
        if (extInfo != null) parts += "extInfo=$extInfo"
        if (isLocal != null) parts += "isLocal=$isLocal"
        if (state != null) parts += "state=$state"
        return parts.joinToString(", ", "TapManifest{", "}")
    }

    /**
     * Every argument defaults to the current value, so copy(state = 1) changes only state and
     * keeps the unknown fields.
     */
    fun copy(
        artifactId: String? = this.artifactId,
        artifactVersion: Int? = this.artifactVersion,
        pluginList: List<PluginInfo> = this.pluginList,
        extInfo: String? = this.extInfo,
        isLocal: Boolean? = this.isLocal,
        state: Int? = this.state,
        unknownFields: ByteString = this.unknownFields()
    ): TapManifest = TapManifest(artifactId, artifactVersion, pluginList, extInfo, isLocal, state, unknownFields)

    companion object {
        // JvmField makes ADAPTER a plain static field, which Java reaches as TapManifest.ADAPTER.
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = object : ProtoAdapter<TapManifest>(FieldEncoding.LENGTH_DELIMITED, TapManifest::class.java) {
            // Must equal the number of bytes encode writes. A null field adds nothing, and each
            // plugin adds its own tag-3 record.
            override fun encodedSize(value: TapManifest): Int =
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.artifactId) +
                        ProtoAdapter.INT32.encodedSizeWithTag(2, value.artifactVersion) +
                        PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.pluginList) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.extInfo) +
                        ProtoAdapter.BOOL.encodedSizeWithTag(5, value.isLocal) +
                        ProtoAdapter.INT32.encodedSizeWithTag(6, value.state) +
                        value.unknownFields().size

            // Writes the fields in tag order, skipping null ones, then appends the kept unknown
            // bytes unchanged.
            override fun encode(writer: ProtoWriter, value: TapManifest) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.artifactId)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.artifactVersion)
                PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.pluginList)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.extInfo)
                ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.isLocal)
                ProtoAdapter.INT32.encodeWithTag(writer, 6, value.state)
                writer.writeBytes(value.unknownFields())
            }

            // Absent fields stay null and pluginList stays empty. If a scalar tag repeats, the
            // last value wins.
            override fun decode(reader: ProtoReader): TapManifest {
                var artifactId: String? = null
                var artifactVersion: Int? = null
                val pluginList = mutableListOf<PluginInfo>()
                var extInfo: String? = null
                var isLocal: Boolean? = null
                var state: Int? = null
                // forEachTag walks the message's tags and returns the bytes of every tag read with
                // readUnknownField.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> artifactId = ProtoAdapter.STRING.decode(reader)
                        2 -> artifactVersion = ProtoAdapter.INT32.decode(reader)
                        // Each tag-3 record decodes to one PluginInfo, appended in wire order.
                        3 -> pluginList.add(PluginInfo.ADAPTER.decode(reader))
                        4 -> extInfo = ProtoAdapter.STRING.decode(reader)
                        5 -> isLocal = ProtoAdapter.BOOL.decode(reader)
                        6 -> state = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TapManifest(artifactId, artifactVersion, pluginList, extInfo, isLocal, state, unknownFields)
            }
        }
    }
}
