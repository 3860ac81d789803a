package com.heytap.nearx.track

/**
 * Custom TrackResponse class used by Track
 */
data class TrackResponse(
  val code: Int,

  /** status message  */
  val message: String,

  /** response headers  */
  val header: Map<String, String>,

  /** supplies the response body  */
  private val bodyFunction: () -> ByteArray?,

  /** supplies the content length */
  private val contentLengthFunction: () -> Long?,
  val configs: Map<String, Any?>
) {
  /**
   * Only 200 counts as success; other 2xx codes do not.
   */
  val isSuccessful: Boolean
    get() = code == 200

  private var cachedBody: ByteArray? = null

  val body: ByteArray
    get() {
      // bodyFunction runs on first read; a null body is cached as an empty array.
      return cachedBody ?: run {
        (bodyFunction() ?: ByteArray(0)).apply {
          cachedBody = this
        }
      }
    }
}
