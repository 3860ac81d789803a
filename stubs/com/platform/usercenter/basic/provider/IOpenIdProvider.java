// Stand-in for the account SDK's open-id provider interface (com.platform.usercenter.basic.provider, the phone
// maker's account SDK, not served by any registry).
package com.platform.usercenter.basic.provider;

public interface IOpenIdProvider<T> {
    /** The ids, or null when they cannot be had. */
    T create();
}
