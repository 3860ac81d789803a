/*
 * Only two values, so a Kotlin when over them needs no else branch.
 */
package com.heytap.nearx.track.internal.common

/**
 * The server environment events are uploaded to.
 */
enum class TrackEnv {
    RELEASE, TEST
}
