/*
 * Health states with fixed numbers; fromValue maps unknown numbers, e.g. 5, to HEALTH, so an
 * unexpected value counts as healthy.
 */
package com.heytap.nearx.track.internal.common.troublectrl

/**
 * How well a module's uploads are going; anything but HEALTH makes uploads ask the SDK config first.
 */
enum class HealthLevel(private val level: Int) {
    HEALTH(0), SUB_HEALTH(1), UNHEALTHY(2);

    fun value(): Int = level

    companion object {
        @JvmStatic
        fun fromValue(value: Int): HealthLevel = values().firstOrNull { it.level == value } ?: HEALTH
    }
}
