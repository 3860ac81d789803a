/*
 * Loads shader source that is stored encoded in the app's assets, decodes it with the native
 * CommonCodec and returns it as UTF-8 text. loadDecodedAsset opens the asset and passes the stream
 * to readStreamBytes, which reads all of it into a byte array. If the asset can't be opened it
 * returns null; a read failure instead gives an empty array, which still goes to the decoder.
 */
package com.coloros.effect.common;

import android.content.Context;

import com.coloros.common.utils.Utils;
import com.coloros.decoder.CommonCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * assets:/ stands for a file placed in the assets resources.
 */
public class ShaderDecoder {

    public static String loadDecodedAsset(Context context, String shaderPath) {
        InputStream inputStream = null;
        try {
            // The prefix is cut by its length only, so "assets:/mergeFilter.fs" becomes
            // "mergeFilter.fs".
            final String fileName = shaderPath.substring("assets:/".length());
            inputStream = context.getAssets().open(fileName);
            final byte[] encodeBytes = CommonCodec.decodeByteArray(readStreamBytes(inputStream));
            return new String(encodeBytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Utils.closeQuietly(inputStream);
        }
    }

    private static byte[] readStreamBytes(InputStream inputStream) {

        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byte[] block = new byte[1024];
            int len;
            // Reads in 1024-byte blocks until read returns 0 or -1.
            while ((len = inputStream.read(block)) > 0) {
                outputStream.write(block, 0, len);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(inputStream);
            Utils.closeQuietly(outputStream);
        }
        return new byte[0];
    }
}
