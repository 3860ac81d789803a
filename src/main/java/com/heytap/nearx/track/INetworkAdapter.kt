/*
 * Sends a track request and synchronously returns the matching track response.
 */
package com.heytap.nearx.track

interface INetworkAdapter {
    fun sendRequest(trackRequest: TrackRequest): TrackResponse
}
