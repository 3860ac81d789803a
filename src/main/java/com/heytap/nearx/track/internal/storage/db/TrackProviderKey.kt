package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.TrackContext

internal object TrackProviderKey {
    /**
     * Lazy so _AUTHORITY_ is read on first use, not when this object loads.
     */
    private val ConfigProviderName by lazy { "${TrackContext._AUTHORITY_}.data.ConfigurationProvider" }
    private val DataProviderName by lazy { "${TrackContext._AUTHORITY_}.data.TrackDataProvider" }

    // The providers read their path from its first segment (moduleId/method, or the query name), so
    // the URIs are the bare authorities.
    val ConfigProviderURI by lazy { "content://$ConfigProviderName" }
    val DataProviderURI by lazy { "content://$DataProviderName" }
}
