/*
 * @JvmStatic lets Java read it as a static field; @Volatile makes a write on one thread visible on
 * others.
 */
package com.heytap.nearx.track

/**
 * The module id the host app tracks its own events under; 0 while none is set.
 */
object AppModuleIdHelper {
    @Volatile
    @JvmStatic
    var appModuleId: Long = 0L
}
