/*
 * Builds one AES key and IV from a string and uses them to encrypt bytes in CBC or CFB mode, or to
 * decrypt Base64 text in CFB mode. Each call makes a fresh Cipher from the shared key and IV.
 * Every failure is logged and returned as null.
 */
package com.heytap.statistics.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private SecretKeySpec secretKey;
    private IvParameterSpec ivSpec;

    public AESUtil(String key) {
        // The key is the first 16 bytes of the string, zero-filled when shorter, so "abc" gives 3
        // key bytes and 13 fill bytes. The IV takes the whole encoded string, and AES needs a
        // 16-byte IV, so cipher init succeeds only when the string encodes to exactly 16 bytes.
        byte[] keyBytes = key.getBytes();
        byte[] bytes = new byte[16];
        for (int i = 0; i < keyBytes.length && i < bytes.length; i++) {
            bytes[i] = keyBytes[i];
        }
        secretKey = new SecretKeySpec(bytes, "AES");
        ivSpec = new IvParameterSpec(keyBytes);
    }

    public byte[] encryptCbc(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.logError("AESUtil", "encrypt()--Exception:" + e);
            return null;
        }
    }

    public byte[] encryptCfb(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.logError("AESUtil", "encrypt()--Exception:" + e);
            return null;
        }
    }

    public String decryptCfb(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            // Input is Base64 text, and the plain bytes become a String in the platform charset;
            // failures here are logged at debug level only.
            byte[] unData = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(unData);
        } catch (Exception e) {
            LogUtil.logDebug("AESUtil", "decrypt()--Exception: %s", e);
            return null;
        }
    }
}
