/*
 * Compresses a string into gzip bytes and expands gzip bytes back into a string, all through
 * in-memory streams. Null or empty input returns an empty result at once. An I/O error is logged,
 * and the method returns whatever output had been written so far.
 */
package com.heytap.statistics.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 *  Description:  gzip compress and uncompress
 */
public class GzipUtil {

    public static byte[] compress(String content) {
        if (content == null || content.length() == 0) {
            // Empty input gives zero bytes rather than a gzip header, so decompress sees length 0
            // and returns an empty string, which keeps the round trip even.
            return "".getBytes();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            byte[] buffer = new byte[1024];
            int readIndex;
            while ((readIndex = in.read(buffer)) > 0) {
                gzip.write(buffer, 0, readIndex);
                gzip.flush();
            }
        } catch (IOException e) {
            LogUtil.logError(e);
        } finally {
            try {
                in.close();
                // Closing the gzip stream writes the gzip trailer, which is why the bytes are
                // taken from out only after this block.
                gzip.close();
                out.close();
            } catch (IOException e) {
                //do nothing
            }
        }
        return out.toByteArray();
    }

    public static String decompress(byte[] content) {
        if (content == null || content.length == 0) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(content);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int readIndex;
            while ((readIndex = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, readIndex);
                out.flush();
            }
        } catch (IOException e) {
            LogUtil.logError(e);
        } finally {
            try {
                in.close();
                if (gzip != null) {
                    gzip.close();
                }
                out.close();
            } catch (IOException e) {
                //do nothing
            }
        }
        // Text is decoded with the platform default charset, matching the getBytes call in
        // compress.
        return out.toString();
    }
}
