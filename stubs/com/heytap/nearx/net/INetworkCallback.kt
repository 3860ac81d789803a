// Stand-in for the maker's network library (com.heytap.nearx.net), which no registry serves: asked before each
// request whether the network may be used.
package com.heytap.nearx.net

interface INetworkCallback {
    fun isNetworkAvailable(): Boolean
}
