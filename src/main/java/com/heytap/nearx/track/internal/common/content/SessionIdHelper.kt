/*
 * A random UUID with its dashes removed, 32 hex characters, made when the object is first used and
 * kept for the life of the process.
 */
package com.heytap.nearx.track.internal.common.content

import java.util.UUID

/**
 * The id of the current session: one per process start, shared by every event recorded in it.
 */
object SessionIdHelper {
    private val sessionId: String = UUID.randomUUID().toString().replace("-", "")

    @JvmStatic
    fun getSessionId(): String = sessionId
}
