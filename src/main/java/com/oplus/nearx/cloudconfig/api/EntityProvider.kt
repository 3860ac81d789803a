package com.oplus.nearx.cloudconfig.api

interface EntityProvider<T : Any> {
    /**
     * Reports the version and file path that one config id now has.
     */
    fun report(configId: String, configVersion: Int, path: String)

    /** The entities of the loaded config that match [queryParams]. */
    fun queryEntities(queryParams: com.oplus.nearx.cloudconfig.bean.EntityQueryParams): List<T>
    interface Factory<T : Any> {}

    companion object {
        private val defaultFactory = object : Factory<Any> {}
    }
}
