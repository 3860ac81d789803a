/*
 * Makes a looping GIF from a stretch of a timeline in two stages linked through one shared
 * callback, so the callback must be set before generateBitmaps runs. The list and height that
 * onBitmapGenerated receives are exactly what convertToGif takes. generateBitmaps runs
 * synchronously on the caller's thread. convertToGif does its encoding on a new thread and posts
 * the outcome to the main looper. release() drops the callback so late results go nowhere.
 */
package com.coloros.videoeditor.engine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.coloros.common.callbacks.IAppGlobal;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes an animated GIF of a stretch of a timeline: generateBitmaps grabs its frames, 10 a
 * second, and hands them to the callback; convertToGif writes them, scaled to the given height,
 * as a looping GIF89a (colours quantized by NeuQuant, pixels packed by LZWEncoder) in the app's
 * cache directory, off the main thread, and reports the file on the main thread.
 */
public class ConvertGifUtil {
    private static final String TAG = "ConvertGifUtil";
    /** Time between two frames: 100 ms, in timeline units (microseconds). */
    private static final long FRAME_INTERVAL = 100000L;
    /** Width the frames are grabbed at. */
    private static final int GRAB_WIDTH = 360;
    /** NeuQuant sampling factor: 10 is its usual balance of speed and quality. */
    private static final int QUANTIZE_SAMPLE = 10;
    private static final String GIF_DIR = "gif";

    /**
     * Declared volatile so that the double-checked getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ConvertGifUtil sInstance;

    /**
     * Bound to the main looper, so the callbacks for a finished or failed GIF always run on the
     * main thread, whichever worker produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This field is shared by both stages and is read from tasks posted by worker threads.
     * release() sets it to null.
     */
    private GenerateBitmapResultCallback callback;

    private ConvertGifUtil() {
    }

    public static ConvertGifUtil getInstance() {
        if (sInstance == null) {
            synchronized (ConvertGifUtil.class) {
                if (sInstance == null) {
                    sInstance = new ConvertGifUtil();
                }
            }
        }
        return sInstance;
    }

    public void setGenerateBitmapResultCallback(GenerateBitmapResultCallback callback) {
        this.callback = callback;
    }

    /** Drops the callback, so a conversion still running reports to no one. */
    public void release() {
        callback = null;
    }

    /**
     * Grabs the frames from start for duration and passes them on with their height. Frames the
     * timeline cannot give are skipped.
     */
    public void generateBitmaps(ITimeline timeline, long start, long duration) {
        List<Bitmap> bitmaps = new ArrayList<>();
        int height = 0;
        if (timeline != null && duration > 0) {
            // The end is clamped to the timeline, and the start is clamped to 0 on the next line.
            // For example, start 0 with duration 1,000,000 on a long timeline gives positions 0,
            // 100000 … 900000, which is ten frames or one second of GIF.
            long end = Math.min(start + duration, timeline.getDuration());
            for (long position = Math.max(0, start); position < end; position += FRAME_INTERVAL) {
                Bitmap frame = timeline.grabImageFromTimeline(position, GRAB_WIDTH);
                if (frame != null) {
                    bitmaps.add(frame);
                    // The tallest frame sets the height that is passed on. writeFrame later scales
                    // every frame to the width derived from the first frame and this height.
                    height = Math.max(height, frame.getHeight());
                }
            }
        }
        Debugger.logDebug(TAG, "generateBitmaps, frames: " + bitmaps.size());
        // Copied into a local so that a release() between the null check and the call cannot cause
        // a NullPointerException.
        GenerateBitmapResultCallback cb = callback;
        if (cb != null) {
            // The callback is called even when no frame was grabbed. It then receives an empty
            // list and height 0, which convertToGif treats as a failure.
            cb.onBitmapGenerated(bitmaps, height);
        }
    }

    /** Writes the frames as a GIF of the given height; no frames or no height is a failure. */
    public void convertToGif(final List<Bitmap> bitmaps, final int height) {
        // The file is named before the inputs are checked, so a failure can still report a path.
        // The path is null only when no cache directory is available.
        final File out = newGifFile();
        if (bitmaps == null || bitmaps.isEmpty() || height <= 0 || out == null) {
            notifyResult(false, out == null ? null : out.getAbsolutePath());
            return;
        }
        // Copying the list keeps later changes to the caller's list away from the worker. The
        // bitmaps themselves are shared, so they must stay unrecycled until the GIF is written.
        final List<Bitmap> frames = new ArrayList<>(bitmaps);
        // Each call starts its own thread and writes its own timestamped file, so overlapping
        // conversions do not share output.
        new Thread(() -> {
            boolean ok = writeGif(frames, height, out);
            notifyResult(ok, out.getAbsolutePath());
        }, TAG).start();
    }

    private void notifyResult(final boolean success, final String path) {
        mainHandler.post(() -> {
            GenerateBitmapResultCallback cb = callback;
            if (cb == null) {
                return;
            }
            if (success) {
                cb.onGifGenerated(path);
            } else {
                cb.onGifFailed(path);
            }
        });
    }

    private File newGifFile() {
        IAppGlobal<?> appGlobal = AppUtil.getInstance().getAppGlobal();
        Context context = appGlobal == null ? null : appGlobal.getApplication();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), GIF_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The file name is unique to the millisecond. Two calls in the same millisecond would
        // reuse one name.
        return new File(dir, "cover_" + System.currentTimeMillis() + ".gif");
    }

    private static boolean writeGif(List<Bitmap> frames, int height, File file) {
        Bitmap first = frames.get(0);
        // The width keeps the first frame's aspect ratio. For example, a 360×640 frame at height
        // 320 gives a width of round(360 × 320 / 640) = 180. The minimum of 1 keeps very wide
        // target sizes legal.
        int width = Math.max(1, Math.round(first.getWidth() * (float) height / first.getHeight()));
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            os.write("GIF89a".getBytes("US-ASCII"));
            // logical screen: size, no global colour table
            writeShort(os, width);
            writeShort(os, height);
            // A packed byte of 0 means there is no global colour table, so each frame must carry
            // its own local table. The next two zeros are the background index and the aspect
            // ratio.
            os.write(0);
            os.write(0);
            os.write(0);
            // NETSCAPE2.0 application extension: loop for ever
            os.write(new byte[] {0x21, (byte) 0xFF, 0x0B});
            os.write("NETSCAPE2.0".getBytes("US-ASCII"));
            // This is a sub-block of length 3 with id 1, a loop count of 0 (endless) written
            // little-endian, and the block terminator.
            os.write(new byte[] {0x03, 0x01, 0x00, 0x00, 0x00});
            for (Bitmap frame : frames) {
                writeFrame(os, frame, width, height);
            }
            // The trailer byte, which ends the GIF stream.
            os.write(0x3B);
            return true;
        } catch (IOException | RuntimeException e) {
            Debugger.logError(TAG, "writeGif failed: " + e);
            file.delete();
            return false;
        }
    }

    private static void writeFrame(OutputStream os, Bitmap frame, int width, int height) throws IOException {
        Bitmap scaled = frame.getWidth() == width && frame.getHeight() == height
                ? frame : Bitmap.createScaledBitmap(frame, width, height, true);
        int[] argb = new int[width * height];
        scaled.getPixels(argb, 0, width, 0, 0, width, height);
        // Three bytes per pixel are stored, and alpha is dropped, so every frame is written
        // opaque.
        byte[] pixels = new byte[argb.length * 3];
        for (int i = 0, k = 0; i < argb.length; i++) {
            int c = argb[i];
            // NeuQuant keeps the channel order it is given: blue, green, red
            pixels[k++] = (byte) (c & 0xFF);
            pixels[k++] = (byte) ((c >> 8) & 0xFF);
            pixels[k++] = (byte) ((c >> 16) & 0xFF);
        }
        NeuQuant quant = new NeuQuant(pixels, pixels.length, QUANTIZE_SAMPLE);
        byte[] colorTab = quant.quantizeImage();
        // the palette back into red, green, blue order
        for (int i = 0; i < colorTab.length; i += 3) {
            byte b = colorTab[i];
            colorTab[i] = colorTab[i + 2];
            colorTab[i + 2] = b;
        }
        byte[] indexed = new byte[argb.length];
        for (int i = 0, k = 0; i < indexed.length; i++) {
            // Each pixel is mapped to its nearest palette index. k advances three bytes per pixel,
            // in the same blue, green, red order that was fed to the quantizer.
            indexed[i] = (byte) quant.getNearestIndex(pixels[k++] & 0xFF, pixels[k++] & 0xFF, pixels[k++] & 0xFF);
        }
        // graphic control extension: 100 ms delay
        os.write(new byte[] {0x21, (byte) 0xF9, 0x04, 0x00});
        // GIF delays are counted in hundredths of a second, so 100000 / 10000 = 10, which is 100
        // ms and matches the grab interval.
        writeShort(os, (int) (FRAME_INTERVAL / 10000L));
        // These bytes are a transparent-colour index, which is ignored because the packed byte
        // before it is 0, followed by the block terminator.
        os.write(new byte[] {0x00, 0x00});
        // image descriptor with a local 256-colour table
        os.write(0x2C);
        writeShort(os, 0);
        writeShort(os, 0);
        writeShort(os, width);
        writeShort(os, height);
        // 0x80 sets the local-colour-table flag. A size field of 7 means 2^(7+1) = 256 entries,
        // which is 768 bytes.
        os.write(0x80 | 7);
        // The table is capped here and zero-padded below, so exactly 768 bytes follow whatever
        // size the quantizer returns.
        os.write(colorTab, 0, Math.min(colorTab.length, 768));
        for (int i = colorTab.length; i < 768; i++) {
            os.write(0);
        }
        // 8 is the LZW minimum code size, matching the 256-colour indices.
        new LZWEncoder(width, height, indexed, 8).encode(os);
        // Only the scaled copy is recycled. The caller's bitmap is left untouched.
        if (scaled != frame) {
            scaled.recycle();
        }
    }

    /**
     * Writes a little-endian 16-bit value, as GIF requires. For example, 300 is written as 0x2C
     * then 0x01.
     */
    private static void writeShort(OutputStream os, int value) throws IOException {
        os.write(value & 0xFF);
        os.write((value >> 8) & 0xFF);
    }

    /**
     * onBitmapGenerated runs on the thread that called generateBitmaps. The two GIF callbacks run
     * on the main thread. onGifFailed may receive null, or the path of a deleted file.
     */
    public interface GenerateBitmapResultCallback {
        void onBitmapGenerated(List<Bitmap> bitmaps, int height);

        void onGifGenerated(String gifPath);

        void onGifFailed(String path);
    }
}
