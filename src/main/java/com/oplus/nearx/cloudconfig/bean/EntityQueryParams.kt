/*
 * Carries the inputs for one config query: a config code, exact-match and like-match maps, a
 * fallback value, extra info and the generic type arguments of the requested result. The
 * secondType and lastType getters read entityType without checks, so it must be set before either
 * is used. secondType needs at least two entries and lastType needs at least one, or they throw.
 */
package com.oplus.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * Query Parameters
 */
class EntityQueryParams {
    var configCode: String? = null
    var queryMap: Map<String, String>? = null
    var queryLike: Map<String, String>? = null
    var defaultValue:Any? = null
    var extInfo: Map<String, Any>? = null
    /**
     * Corresponding generic type
     */
    var entityType: List<Type>? = null

    /**
     * The specific type of generic, the second type of generic
     */
    val secondType: Type
        get() = entityType!![1]

    /**
     * The specific type of generic, that is, the last type of generic.
     */
    val lastType: Type
        get() = entityType!!.last()

    /**
     * Equality covers all six properties. Since they are mutable, changing one after the object is
     * put in a hash-based collection changes its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is EntityQueryParams) return false

        if (configCode != other.configCode) return false
        if (queryMap != other.queryMap) return false
        if (queryLike != other.queryLike) return false
        if (defaultValue != other.defaultValue) return false
        if (extInfo != other.extInfo) return false
        if (entityType != other.entityType) return false

        return true
    }

    /**
     * Each null property contributes 0 before the 31-multiplier fold.
     */
    override fun hashCode(): Int {
        var result = configCode?.hashCode() ?: 0
        result = 31 * result + (queryMap?.hashCode() ?: 0)
        result = 31 * result + (queryLike?.hashCode() ?: 0)
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + (extInfo?.hashCode() ?: 0)
        result = 31 * result + (entityType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EntityQueryParams(configCode=$configCode, queryMap=$queryMap, queryLike=$queryLike, defaultValue=$defaultValue, extInfo=$extInfo, entityType=$entityType)"
    }


}
