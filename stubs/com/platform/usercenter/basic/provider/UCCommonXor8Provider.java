// Stand-in for the account SDK's provider of hidden strings (com.platform.usercenter.basic.provider, the phone
// maker's account SDK, not served by any registry). It decodes none and hands its input back unchanged.
package com.platform.usercenter.basic.provider;

public class UCCommonXor8Provider {
    public static String getNormalStrByDecryptXOR8(String text) {
        return text;
    }
}
