/*
 * Holds the account app's package name and account type, both produced by XORUtils.encrypt when
 * the class loads.
 */
package com.heytap.opnearmesdk;

import com.platform.usercenter.tools.algorithm.XORUtils;

public class OPConstants {
    static final String packageName = XORUtils.encrypt("", 8);

    static final String accountType = XORUtils.encrypt("", 8);
}
