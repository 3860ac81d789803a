/*
 * Debug mode is on for TEST and DEV, and off for RELEASE.
 */
package com.oplus.nearx.cloudconfig

/**
 * The config server environment a client talks to; the test and dev ones turn on debug behaviour.
 */
enum class Env(val isDebug: Boolean) {
    RELEASE(false), TEST(true), DEV(true)
}
