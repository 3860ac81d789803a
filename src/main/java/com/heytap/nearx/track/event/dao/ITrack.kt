/*
 * Builder interface for one event: bind and put return an ITrack so calls chain, and commit hands
 * the finished event to the given module context.
 */
package com.heytap.nearx.track.event.dao

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.visulization_assist.TrackSerializable

/**
 * An event being built: fields are added with put or bind, then commit records it in a module.
 */
interface ITrack {
    fun bind(target: TrackSerializable): ITrack

    fun put(key: String, value: Any?): ITrack

    fun commit(context: TrackContext)
}
