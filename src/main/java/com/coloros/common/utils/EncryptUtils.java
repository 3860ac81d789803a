/*
 * Hashing, AES and Base64 helpers that follow a shared rule: null or empty input gives an empty
 * string or null instead of an exception. MD5 results go through toHex, which gives uppercase hex.
 * The AES helpers wrap the private cipher routine, optionally with Base64 in NO_WRAP mode around
 * it. Failures inside the digest and cipher routines are printed and turned into null, so callers
 * must check for null. getIvKeyBytes decodes the IV string held by EncryptKeyHolder.
 */
package com.coloros.common.utils;

import android.util.Base64;

import com.coloros.common.webservice.EncryptKeyHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtils {

    private static final char[] HEX_DIGITS =
        new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Bytes come from the platform default charset, so the hex result for non-ASCII text depends
     * on that charset.
     */
    public static String md5HexOfString(String data) {
        if (data == null || data.length() == 0) {
            return "";
        }
        return md5HexOfBytes(data.getBytes());
    }

    /**
     * Non-null arguments are joined before hashing, so ("ab", "c") and ("a", "bc") both hash the
     * bytes of "abc"; nulls are skipped, and input that is all null or all empty returns "".
     */
    public static String md5HexOfStrings(String... args) {
        if (args == null) {
            return "";
        }
        byte[] bytesTemp = new byte[0];
        byte[] bytes;
        byte[] bytesSum = bytesTemp;
        for (String arg : args) {
            if (arg != null) {
                bytesSum = new byte[bytesTemp.length + (bytes = arg.getBytes()).length];
                System.arraycopy(bytesTemp, 0, bytesSum, 0, bytesTemp.length);
                System.arraycopy(bytes, 0, bytesSum, bytesTemp.length, bytes.length);
                bytesTemp = bytesSum;
            }
        }
        if (bytesSum.length > 0) {
            return EncryptUtils.md5HexOfBytes(bytesSum);
        }
        return "";
    }

    public static String md5HexOfBytes(byte[] data) {
        return toHex(md5(data));
    }

    /**
     * Unlike md5HexOfBytes, an empty file still gives the 32-character MD5 of zero bytes, because
     * the digest is taken even when the first read returns -1; any failure to open or read logs
     * the error and returns null.
     */
    public static String md5HexOfFile(java.io.File file) {
        MessageDigest digest = null;
        InputStream sis = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            sis = new FileInputStream(file);
            digest = MessageDigest.getInstance("MD5");
            while ((len = sis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            Debugger.logError("EncryptUtils", "encryptMD5ToString, fail:" + e);
            digest = null;
        } finally {
            if (sis != null) {
                try {
                    sis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return digest != null ? toHex(digest.digest()) : null;
    }

    public static byte[] md5(byte[] data) {
        return EncryptUtils.digest(data, "MD5");
    }

    /**
     * Null or empty data returns null, which md5HexOfBytes then turns into "" through toHex.
     */
    private static byte[] digest(byte[] data, String algorithm) {
        if (data == null || data.length <= 0) {
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failed encryption gives null, and base64Encode passes null through, so the result is null
     * as well.
     */
    public static byte[] encryptAesToBase64(byte[] data, byte[] key, String transformation, byte[] iv) {
        return base64Encode(encryptAes(data, key, transformation, iv));
    }

    public static byte[] encryptAes(byte[] data, byte[] key, String transformation, byte[] iv) {
        return cipher(data, key, "AES", transformation, iv, true);
    }

    /**
     * A null input decodes to null, and cipher then returns null for it.
     */
    public static byte[] decryptAesFromBase64(byte[] data, byte[] key, String transformation, byte[] iv) {
        return decryptAes(base64Decode(data), key, transformation, iv);
    }

    public static byte[] decryptAes(byte[] data, byte[] key, String transformation, byte[] iv) {
        return cipher(data, key, "AES", transformation, iv, false);
    }

    private static byte[] cipher(byte[] data, byte[] key, String algorithm, String transformation, byte[] iv, boolean isEncrypt) {
        // An empty data or key array returns null before any Cipher is created.
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return null;
        }
        try {
            SecretKey sk;
            // DES keys go through DESKeySpec and a key factory; any other algorithm name wraps the
            // raw key bytes in a SecretKeySpec.
            if ("DES".equals(algorithm)) {
                DESKeySpec desKey = new DESKeySpec(key);
                sk = SecretKeyFactory.getInstance(algorithm).generateSecret(desKey);
            } else {
                sk = new SecretKeySpec(key, algorithm);
            }
            Cipher cipher = Cipher.getInstance(transformation);
            // With no IV the cipher is set up without parameters; the modes 1 and 2 are
            // Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE.
            if (iv == null || iv.length == 0) {
                cipher.init(isEncrypt ? 1 : 2, sk);
            } else {
                cipher.init(isEncrypt ? 1 : 2, sk, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int len = bytes.length;
        if (len <= 0) {
            return "";
        }
        // Two characters per byte. Example: byte 0xA3 is negative as a Java byte, but >> 4
        // followed by & 15 gives 10 and & 15 alone gives 3, producing "A3".
        char[] ret = new char[len << 1];
        int x = 0;
        int i = 0;
        while (i < len) {
            ret[x++] = HEX_DIGITS[bytes[i] >> 4 & 15];
            ret[x++] = HEX_DIGITS[bytes[i] & 15];
            ++i;
        }
        return new String(ret);
    }

    public static byte[] base64Encode(byte[] input) {
        if (input != null) {
            // Flag 2 is Base64.NO_WRAP, so the output has no line breaks; every encoder and
            // decoder here uses the same flag.
            return Base64.encode(input, 2);
        }
        return null;
    }

    public static byte[] base64Decode(byte[] input) {
        if (input != null) {
            return Base64.decode(input, 2);
        }
        return null;
    }

    public static String base64EncodeToString(byte[] input) {
        if (input != null) {
            return Base64.encodeToString(input, 2);
        }
        return null;
    }

    public static String base64DecodeToString(byte[] input) {
        if (input != null) {
            // The decoded bytes become text using the platform default charset.
            return new String(Base64.decode(input, 2));
        }
        return null;
    }

    public static byte[] getIvKeyBytes() {
        String ivKey = EncryptKeyHolder.getIvKey();
        // Decoded with NO_WRAP, like the other Base64 helpers here.
        return Base64.decode(ivKey, 2);
    }
}
