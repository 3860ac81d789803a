// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Helper {
    /** The file's MD5 as lower-case hex, or null when it cannot be read. */
    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the file exists and its MD5 equals the given one (any case). */
    public static boolean verifyApkRightful(Context context, File file, String md5) {
        if (file == null || !file.exists() || md5 == null) {
            return false;
        }
        String actual = fileMd5(file);
        return actual != null && actual.equalsIgnoreCase(md5);
    }
}
