/*
 * Loads a native library once, when the class loads, and exposes native getters for the AES key
 * and IV strings, recording any load failure for callers to check first.
 */
package com.coloros.common.webservice;

public final class EncryptKeyHolder {
    /**
     * Set at most once, in the static initializer; stays null when the library loaded.
     */
    private static UnsatisfiedLinkError loadError;

    static {
        // The keys live in the native library. Where it is missing, no key is made: a request that
        // needs the keys asks getLoadError() first and fails through its own error path.
        try {
            System.loadLibrary("soloop");
        } catch (UnsatisfiedLinkError e) {
            loadError = e;
            android.util.Log.e("EncryptKeyHolder", "no native key library: " + e.getMessage());
        }
    }

    /** Why the native key library could not be loaded, or null where it is loaded. */
    public static UnsatisfiedLinkError getLoadError() {
        return loadError;
    }

    public static native String getAesKey();

    public static native String getIvKey();
}
