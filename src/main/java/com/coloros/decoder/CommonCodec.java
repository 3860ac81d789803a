package com.coloros.decoder;

/**
 * Common native codec
 */
public class CommonCodec {

    static {
        // Runs once, on first use of the class, so the native library is loaded before
        // decodeByteArray can be called.
        System.loadLibrary("coloros_gallery3d_gifdecoder");
    }

    /**
     * Decode bytes
     * @param messageContent encoded content
     * @return bytes for decoded
     */
    public static native byte[] decodeByteArray(byte[] messageContent);

}
