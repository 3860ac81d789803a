package com.coloros.common.webservice;

public final class EncryptKeyHolder {
    static {
        System.loadLibrary("soloop");
    }

    public static native String getAesKey();

    public static native String getIvKey();
}
