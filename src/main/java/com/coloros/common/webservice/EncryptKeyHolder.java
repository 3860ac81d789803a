package com.coloros.common.webservice;

public final class EncryptKeyHolder {
    static {
        // The keys live in the native library; where it is missing, the getters throw
        // UnsatisfiedLinkError and the request that needs them fails.
        try {
            System.loadLibrary("soloop");
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.e("EncryptKeyHolder", "no native key library: " + e.getMessage());
        }
    }

    public static native String getAesKey();

    public static native String getIvKey();
}
