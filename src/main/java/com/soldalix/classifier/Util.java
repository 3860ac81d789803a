package com.soldalix.classifier;

import android.content.Context;
import android.net.Uri;

import com.soldalix.file.FileDescriptorCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.tensorflow.lite.support.common.FileUtil;

public class Util {
    /**
     * Get all labels, from the file at the path if it exists, else from the app's assets.
     *
     * @throws IOException if the labels cannot be read
     */
    public static List<String> readLabels(Context context, String path) throws IOException {
        // A real file at this path takes priority over an asset with the same name.
        File file = new File(path);
        if (file.exists()) {
            return FileUtil.loadLabels(new FileInputStream(file));
        } else {
            return FileUtil.loadLabels(context, path);
        }
    }

    /**
     * If Uri is a file, return its path, else, return its string.
     */
    public static String toPathOrUri(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    /**
     * Guess the GOP size of a video. A negative result means the guess failed.
     */
    public static double guessGopSizeOfVideo(Context context, Uri videoUri, int guessFrames) {
        // try-with-resources closes the descriptor creator once the native call returns, so the
        // native side must not keep it.
        try (FileDescriptorCreator fdCreator = new FileDescriptorCreator(context.getContentResolver(), videoUri)) {
            return guessGopSizeOfVideoNative(fdCreator, Util.toPathOrUri(videoUri), guessFrames);
        }
    }

    public static double guessGopSize(Context context, Uri videoUri) {
        // By default the guess is made from 5 frames.
        return guessGopSizeOfVideo(context, videoUri, 5);
    }

    private static native double guessGopSizeOfVideoNative(final FileDescriptorCreator fd, String path, int guessN);
}
