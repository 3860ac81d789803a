/*
 * The constructor lists the folder once, so frameFiles is fixed for the reader's life. getTexture
 * maps a time to a frame index with integer maths and decodes that file through readTexture,
 * keeping only the last decoded frame. An empty or unreadable folder gives a reader with zero
 * frames, a zero duration and null textures.
 */
package com.coloros.effect.utils;

import android.content.Context;
import android.opengl.ETC1Util;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays a folder of ETC1 textures (.pkm files, one a frame, in name order) as a frame sequence at
 * FRAME_RATE frames a second, each file lasting frameStep frames. The folder is on storage, or in
 * the app's assets when fromFileSystem is false.
 */
public class DirPkmReader {
    private static final String TAG = "DirPkmReader";
    public static final int FRAME_RATE = 30;
    private static final String SUFFIX = ".pkm";

    private final Context context;
    private final String dirPath;
    private final boolean fromFileSystem;
    private final int frameStep;
    private final List<String> frameFiles = new ArrayList<>();
    private int cachedIndex = -1;
    private ETC1Util.ETC1Texture cachedTexture;

    public DirPkmReader(Context context, String dirPath, boolean fromFileSystem, int frameStep) {
        this.context = context;
        this.dirPath = dirPath;
        this.fromFileSystem = fromFileSystem;
        // Steps below 1 become 1. This also keeps the divisions by frameStep in getDurationUs and
        // getTexture from dividing by zero.
        this.frameStep = Math.max(1, frameStep);
        listFrames();
    }

    private void listFrames() {
        String[] names = null;
        if (fromFileSystem) {
            // File.list returns null when the path is not a readable folder, which falls through
            // to the no-frames warning.
            names = new File(dirPath).list((dir, name) -> name.endsWith(SUFFIX));
        } else if (context != null) {
            try {
                // A trailing slash is removed before listing. readTexture adds its own separator,
                // so either form of dirPath works.
                String assetDir = dirPath.endsWith("/") ? dirPath.substring(0, dirPath.length() - 1) : dirPath;
                String[] all = context.getAssets().list(assetDir);
                if (all != null) {
                    List<String> pkm = new ArrayList<>();
                    for (String name : all) {
                        if (name.endsWith(SUFFIX)) {
                            pkm.add(name);
                        }
                    }
                    names = pkm.toArray(new String[0]);
                }
            } catch (IOException e) {
                Log.e(TAG, "list " + dirPath + " failed: " + e);
            }
        }
        if (names == null || names.length == 0) {
            Log.w(TAG, "no frames in " + dirPath);
            return;
        }
        // Names sort in plain string order, so frame10.pkm comes before frame2.pkm. Names need
        // zero padding to play in number order.
        Arrays.sort(names);
        frameFiles.addAll(Arrays.asList(names));
    }

    public int getFrameCount() {
        return frameFiles.size();
    }

    /**
     * Length of one play of the sequence, in microseconds.
     */
    public long getDurationUs() {
        // The long cast keeps the product from overflowing int before the microsecond scaling. For
        // example, 60 files at step 2 give 120 frames, which is 4000000 us.
        return frameFiles.size() * (long) frameStep * 1000000L / FRAME_RATE;
    }

    /**
     * The frame on show timeUs into the effect; the sequence plays repeatCount extra times (a
     * negative count: without end). Null before the start, after the last play, or when the frame
     * cannot be read.
     */
    public ETC1Util.ETC1Texture getTexture(long timeUs, int repeatCount) {
        int count = frameFiles.size();
        if (count == 0 || timeUs < 0) {
            return null;
        }
        // For example, timeUs 1500000 at step 2 gives 1500000*30/1000000 = 45, then 45/2 = 22.
        // With 10 files and repeatCount 1 the limit is 20, so the result is null; with a negative
        // count the index is 22 % 10 = 2.
        long frame = timeUs * FRAME_RATE / 1000000L / frameStep;
        if (repeatCount >= 0 && frame >= (long) count * (repeatCount + 1)) {
            return null;
        }
        int index = (int) (frame % count);
        if (index == cachedIndex && cachedTexture != null) {
            return cachedTexture;
        }
        ETC1Util.ETC1Texture texture = readTexture(frameFiles.get(index));
        // A failed read leaves the previous cache in place and returns null.
        if (texture != null) {
            cachedIndex = index;
            cachedTexture = texture;
        }
        return texture;
    }

    private ETC1Util.ETC1Texture readTexture(String name) {
        String path = dirPath.endsWith("/") ? dirPath + name : dirPath + "/" + name;
        try (InputStream in = fromFileSystem ? new FileInputStream(path) : context.getAssets().open(path)) {
            return ETC1Util.createTexture(in);
        } catch (IOException e) {
            Log.e(TAG, "read " + path + " failed: " + e);
            return null;
        }
    }
}
