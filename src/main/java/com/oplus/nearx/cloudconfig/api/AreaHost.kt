/*
 * Single-method contract for a type that supplies a host string.
 */
package com.oplus.nearx.cloudconfig.api

interface AreaHost {
    fun host(): String
}
