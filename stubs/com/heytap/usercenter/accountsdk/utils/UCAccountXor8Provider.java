// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// It provides the SDK's hidden strings; it decodes none, so each is empty.
package com.heytap.usercenter.accountsdk.utils;

public class UCAccountXor8Provider {
    /** The broadcast action sent when the account signs out. */
    public static String getProviderUsercenterAccountLogoutXor8() {
        return "";
    }
}
