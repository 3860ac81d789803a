package com.heytap.nearx.track

/**
 * One upload request handed to an [INetworkAdapter]: the body is turned into bytes by bodyConverter
 * when the request is sent.
 */
data class TrackRequest(
    val url: String,
    val method: String = "GET",
    val headers: Map<String, String> = emptyMap(),
    val queryParams: Map<String, String> = emptyMap(),
    val body: String? = null,
    val bodyConverter: ((String) -> ByteArray?)? = null,
    val extra: Map<String, Any?> = emptyMap()
)
