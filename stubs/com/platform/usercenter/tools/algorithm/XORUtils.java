// Stand-in for the account SDK's XOR string helper (com.platform.usercenter.tools.algorithm.XORUtils, the
// phone maker's account SDK, not served by any registry). The code hides its strings with it; this stand-in
// decodes none and hands its input back unchanged.
package com.platform.usercenter.tools.algorithm;

public class XORUtils {
    public static String encrypt(String text, int key) {
        return text;
    }
}
