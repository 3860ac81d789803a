/*
 * Loads a TensorFlow Lite model into a ByteBuffer, either from a file path or from an app asset.
 * Files on storage and uncompressed assets are memory-mapped read-only. Compressed assets fall
 * back to reading everything into a native-order direct buffer. In every case the returned buffer
 * stays usable after the streams it came from are closed.
 */
package com.soldalix.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Loads model files into direct buffers, as the TensorFlow Lite interpreter takes them.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * A file on storage, mapped read-only.
     */
    public static ByteBuffer toDirectBuffer(String path) throws IOException {
        // Closing the stream after mapping is fine, because a mapped buffer stays valid after its
        // channel closes. A missing file throws from the stream constructor.
        try (FileInputStream inputStream = new FileInputStream(path)) {
            FileChannel channel = inputStream.getChannel();
            // Maps the whole file, from offset 0 to its current size.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        }
    }

    /**
     * An asset of the app: mapped when stored uncompressed, else read into a direct buffer.
     */
    public static ByteBuffer toDirectBuffer(String assetName, Context context) throws IOException {
        // openFd throws an IOException for an asset that is stored compressed, which sends the
        // call to the fallback below.
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetName);
             FileInputStream inputStream = new FileInputStream(fd.getFileDescriptor())) {
            // The descriptor belongs to the whole package file, so the mapping starts at the
            // asset's offset and covers only its declared length.
            return inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, fd.getStartOffset(), fd.getDeclaredLength());
        } catch (IOException e) {
            // A compressed asset has no file descriptor of its own: read it through.
            try (InputStream in = context.getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads in 64 KiB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                byte[] bytes = out.toByteArray();
                // Copied into a direct, native-order buffer, so both paths return the same kind of
                // buffer.
                ByteBuffer direct = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
                direct.put(bytes);
                // Rewound after put, so the buffer is read from position 0.
                direct.rewind();
                return direct;
            }
        }
    }
}
