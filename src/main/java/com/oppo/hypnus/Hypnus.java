/*
 * Exposes one static signature lookup, which always returns null.
 */
package com.oppo.hypnus;

public class Hypnus {

    public static String getLocalSignature() {
        return null;
    }
}
