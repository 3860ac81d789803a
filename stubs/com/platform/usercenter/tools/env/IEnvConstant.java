// Stand-in for the account SDK's environment description (com.platform.usercenter.tools.env.IEnvConstant,
// the phone maker's account SDK, not served by any registry).
package com.platform.usercenter.tools.env;

public interface IEnvConstant {
    /** 0 release, other values test environments. */
    int env();

    boolean isDebug();
}
