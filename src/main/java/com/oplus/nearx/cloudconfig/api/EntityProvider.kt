package com.oplus.nearx.cloudconfig.api

interface EntityProvider<T : Any> {
    /**
     * Reports a failure for one config id with its error code and message.
     */
    fun report(configId: String, errorCode: Int, errorMsg: String)

    /** The entities of the loaded config that match [queryParams]. */
    fun queryEntities(queryParams: com.oplus.nearx.cloudconfig.bean.EntityQueryParams): List<T>
    interface Factory<T : Any> {}

    companion object {
        private val defaultFactory = object : Factory<Any> {}
    }
}
