/*
 * Supplies the package-signing key for a control. The result does not depend on the control passed
 * in.
 */
package com.oplus.nearx.env

import com.oplus.nearx.cloudconfig.CloudConfigCtrl

/**
 * The config packages' signing key. None is held here: [signatureKey] is empty, so no package
 * (bundled or downloaded) can be verified, and unverified packages are never applied.
 */
object ConstEnv {
    @JvmStatic
    fun signatureKey(ctrl: CloudConfigCtrl): String = ""
}
