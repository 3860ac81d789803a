// Stand-in for the account SDK's provider of hidden system-property names (com.platform.usercenter.basic.provider,
// the phone maker's account SDK, not served by any registry). It holds no names, so lookups fall back to
// their defaults.
package com.platform.usercenter.basic.provider;

public class UCSystemInfoXor8Provider {
    /** The name of the region property; none is known here. */
    public static String regionPropertySystemName() {
        return "";
    }
}
