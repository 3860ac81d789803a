/*
 * Shapes a raw query result into what the caller asked for. defaultWrapper falls back to
 * params.defaultValue when the response is null or empty. It then returns the whole list if
 * secondType is List, and otherwise only the first element or null.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.bean.EntityQueryParams

/**
 *@Description  传递包装数据接口
 */
interface IDataWrapper {
    fun <ResultT, ReturnT> adapt(params: EntityQueryParams, response: List<ResultT>?): ReturnT

    companion object {
        val defaultWrapper: IDataWrapper = object : IDataWrapper {
            override fun <ResultT, ReturnT> adapt(
                params: EntityQueryParams, response: List<ResultT>?
            ): ReturnT {
                var data: List<ResultT>? = response
                var result: Any? = data

                if (data.isNullOrEmpty()) {
                    data = toList(params.defaultValue)
                    result = data
                }

                // Example: with an empty response, defaultValue "a" and secondType String, data
                // becomes ["a"] and "a" is returned; with secondType List, ["a"] is returned.
                if (List::class.java != params.secondType) {
                    if (data.isNullOrEmpty()) result = null else data[0].apply { result = this }
                }

                return result as ReturnT
            }

            // A null default stays null, a list is used as it is, and any other value is wrapped
            // in a one-element list.
            private fun <ResultT> toList(any: Any?): List<ResultT>? {
                return when (any) {
                    null -> null
                    is List<*> -> any as List<ResultT>
                    else -> listOf(any as ResultT)
                }
            }
        }


    }


}
