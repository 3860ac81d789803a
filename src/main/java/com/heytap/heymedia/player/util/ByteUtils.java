/*
 * Formats bytes as hex-dump text. bytesToHex gives uppercase two-digit hex separated by spaces,
 * and bytesToChar keeps printable ASCII 32 to 126 and shows other bytes as '.'.
 * bytesToHumanReadableString joins the two in rows of 16 bytes.
 */
package com.heytap.heymedia.player.util;

public class ByteUtils {
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static String bytesToHumanReadableString(byte[] bytes, int offset, int length) {
        if (bytes == null || length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // Example: length 20 gives cnt 4 and rowCnt 16, so one full row of 16, then a last row of
        // 4 with no newline after it.
        int cnt = length % 16;
        int rowCnt = length - cnt;
        while (true) {
            if (start >= rowCnt) {
                break;
            }
            sb.append(bytesToHex(bytes, offset + start, 16)).append("  ").append(bytesToChar(bytes, offset + start, 16)).append("\n");
            start += 16;
        }
        sb.append(bytesToHex(bytes, offset + rowCnt, cnt)).append("  ").append(bytesToChar(bytes, offset + rowCnt, cnt));
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes, int offset, int length) {
        if (length <= 0) {
            return "";
        }
        // Two characters per byte plus one space between bytes, none after the last: 3 bytes give
        // 8 chars, such as "0A 1B FF".
        char[] chars = new char[(length * 3) - 1];
        int i = 0;
        while (i < length) {
            // Masking turns the signed byte into 0 to 255, so both nibble indexes fall in 0 to 15.
            int v = bytes[i + offset] & 255;
            int pos = i * 3;
            chars[pos] = HEX_ARRAY[v >>> 4];
            chars[pos + 1] = HEX_ARRAY[v & 15];
            if (i < length - 1) {
                chars[pos + 2] = ' ';
            }
            i++;
        }
        return new String(chars);
    }

    public static String bytesToChar(byte[] bytes, int offset, int length) {
        if (length <= 0) {
            return "";
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            byte c = bytes[offset + i];
            // Bytes are signed, so values 128 to 255 read as negative and become '.'.
            if (c >= 32 && c <= 126) {
                chars[i] = (char) c;
            } else {
                chars[i] = '.';
            }
        }
        return new String(chars);
    }
}
