package com.oplus.nearx.cloudconfig.api

interface EntityProvider<T : Any> {
    /**
     * Reports a failure for one config id with its error code and message.
     */
    fun report(configId: String, errorCode: Int, errorMsg: String)
    interface Factory<T : Any> {}

    companion object {
        private val defaultFactory = object : Factory<Any> {}
    }
}
