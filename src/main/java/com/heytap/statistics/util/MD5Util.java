/*
 * Produces lowercase hex MD5 digests of strings with one shared MessageDigest created at class
 * load. md5 turns the string into platform-charset bytes, digestBytes hashes them under the class
 * lock, and the hex helpers expand each byte into two characters, giving 32 characters per digest.
 */
package com.heytap.statistics.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: MD5 util
 */
public class MD5Util {
    private static MessageDigest digest = null;
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logError("MD5Util", e);
        }
    }

    public static String md5(String value) {
        // Null or empty input returns an empty string instead of the digest of zero bytes.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return digestBytes(value.getBytes());
    }

    /**
     * hash bytes to an md5 hex string
     *
     * @return String
     */
    private static synchronized String digestBytes(byte[] source) {
        // The digest object is shared, so synchronized keeps update and digest from interleaving
        // across threads; digest() also resets it for the next call.
        digest.update(source);
        return toHexString(digest.digest());
    }

    /**
     * @return String
     * @Description: MD5 bytes -> Base16  String
     */
    private static String toHexString(byte[] digest) {
        return toHexRange(digest, 0, digest.length);
    }

    private static String toHexRange(byte bytes[], int offset, int length) {
        StringBuffer buffer = new StringBuffer(length * 2);
        for (int k = offset; k < offset + length; k++) {
            appendHexByte(bytes[k], buffer);
        }
        return buffer.toString();
    }

    /**
     * Description: byte -> two hex chars appended to the buffer
     */
    private static void appendHexByte(byte b, StringBuffer stringbuffer) {
        // Masking before shifting avoids sign extension: byte 0xAB is -85, (-85 & 0xF0) >> 4 is 10
        // and -85 & 0xF is 11, which appends "ab".
        int i = (b & 0xF0) >> 4;
        int j = b & 0xF;
        stringbuffer.append(HEX_DIGITS[i]);
        stringbuffer.append(HEX_DIGITS[j]);
    }

}
