/*
 * Bitmap helpers that scale and crop bitmaps with a Canvas, grab video frames, decode images with
 * a power-of-two sample size, blur with RenderScript, and write bitmaps to JPEG or PNG files. The
 * scaling helpers draw the source into a new target bitmap and can recycle the source. Thumbnail
 * caching ties these together: on the app thread pool it grabs a frame, crops it with
 * resizeAndCrop and saves it with saveBitmapAsPng under a cache directory. decodeSampledBitmap
 * reads the bounds first, then picks the sample size with calculateInSampleSize before the real
 * decode, and compressImage builds on it. Failures are mostly logged and reported as a null result
 * or a silent return rather than thrown.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * FUNCTION: 图片工具类
 *
 */

public class BitmapUtils {
    private static final String TAG="BitmapUtils";
    /**
     * Computed once when the class loads, from the app context's cache directory, so the app
     * global must already be set up before this class is first used. Thumbnails are stored in a
     * thumbnail folder under the cache directory.
     */
    private static final String thumbnailDir = AppUtil.getInstance().getAppGlobal().getAndroidContext().getCacheDir().getPath() + File.separator + "thumbnail";
    private BitmapUtils() {
    }

    /**
     * Bitmap.getConfig can return null for some bitmaps, so ARGB_8888 is used instead; without
     * this, createBitmap would receive a null config.
     */
    private static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        return config == null ? Bitmap.Config.ARGB_8888 : config;
    }

    /**
     * Scales so the shorter side equals size, then centers the result in a size-by-size square and
     * cuts off the overflow of the longer side. Example: 200x100 with size 50 gives scale 0.5, a
     * drawn size of 100x50 and a translation of (-25, 0), so the middle 50 columns remain. The
     * input itself is returned when it is already size by size, and it is then not recycled.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        if (bitmap == null) {
            Debugger.logWarn(TAG, "resizeAndCropCenter, bitmap is null!");
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == size && h == size) {
            return bitmap;
        }

        float scale = size / (float) Math.min(w, h);
        Bitmap target = Bitmap.createBitmap(size, size, getSafeConfig(bitmap));
        int width = Math.round(scale * bitmap.getWidth());
        int height = Math.round(scale * bitmap.getHeight());
        Canvas canvas = new Canvas(target);
        // The translation is applied before the scale, so the offset is in target pixels; the
        // negative offset on the long side centers the crop.
        canvas.translate((size - width) / 2f, (size - height) / 2f);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Scales to the given width, keeping the aspect ratio. The source is recycled when recycle is
     * true and a new bitmap was made.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, boolean recycle) {
        // Null or zero-width sources and sources already at the requested width come back
        // unchanged; this also keeps the division below from dividing by zero.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        // The height keeps the aspect ratio and is clamped to at least 1, so createScaledBitmap
        // never gets a zero size. Example: 400x300 scaled to width 200 gives a height of 150.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        Bitmap target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same object when no scaling is needed, so recycling is
        // skipped in that case to keep the returned bitmap alive.
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return target;
    }

    // This resizes the image so that both dimensions will be equal to or
    // larger than the corresponding dimension of the specified size.
    // If the 'recycle' parameter is true, the input image will be recycled
    // if a new image is created.
    public static Bitmap resizeAndCrop(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap == null) return bitmap;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float scale;
        float dx = 0, dy = 0;

        // This cross-multiplied comparison checks the aspect ratio without float division. It is
        // true when the source is wider than the target, so the height decides the scale and the
        // extra width is split evenly on both sides as a negative dx. Example: 400x200 into
        // 100x100 gives scale 0.5, a scaled width of 200 and dx -50.
        if (w * height > width * h) {
            scale = height / (float) h;
            dx = (width - scale * w) * 0.5f;
        } else {
            scale = width / (float) w;
            dy = (height - scale * h) * 0.5f;
        }

        Bitmap target = Bitmap.createBitmap(width, height, getSafeConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.translate(Math.round(dx), Math.round(dy));
        canvas.scale(scale, scale);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // A new target is always created here, so recycling the source when asked never frees the
        // returned bitmap.
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Grabs the frame at or near timeUs from a file path or a content URI; content URIs need the
     * app context for setDataSource. Any exception gives null, and so does a frame that comes back
     * null. The retriever is released in every case, and release errors are only logged.
     */
    public static Bitmap createVideoThumbnail(String filePath, long timeUs) {
        Bitmap ret = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (UriUtils.isContentUri(filePath)) {
                retriever.setDataSource(AppUtil.getInstance().getAppGlobal().getAndroidContext(), Uri.parse(filePath));
            } else {
                retriever.setDataSource(filePath);
            }
            ret = retriever.getFrameAtTime(timeUs);
            return ret;
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "createVideoThumbnail e: ", e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                Debugger.logErrorWithThrowable(TAG, "createVideoThumbnail,release exception", ex);
            }
        }
    }

    /**
     * Callback for createVideoThumbnailCache. path is the cache file location, which is reported
     * even when writing the file failed.
     */
    public interface IThumbnailCacheListener{
        void onThumbnailCached(String filePath, String path);
    }

    /**
     *
     * @param filePath 视频文件路径或uri
     * @param timeUs 缩略图对应的视频帧的时间，单位：微秒
     * @param listenerRef 缓存结束后的回调
     */
    public static void createVideoThumbnailCache(final String filePath, final long timeUs, final int width, final int height, final WeakReference<IThumbnailCacheListener> listenerRef) {
        // The cache work runs as a job on the app thread pool, and the listener is called from
        // inside that job.
        AppUtil.getInstance().getAppGlobal().getThreadPool().execute(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                File dir = new File(thumbnailDir);
                if(!dir.exists()){
                    dir.mkdir();
                }
                // The cache key is the MD5 hex of the source path followed by the width and height
                // with no separator, so different sizes of one video get different files. Example:
                // width 120 and height 90 append 12090.
                String dest = thumbnailDir
                        + File.separator + EncryptUtils.md5HexOfString(filePath)
                        + width + height;
                File destFile = new File(dest);
                // An existing file counts as a cache hit and is reported at once, without checking
                // its content.
                if(destFile.exists()){
                    if(listenerRef != null) {
                        // The listener is held through a WeakReference, so a pending job does not
                        // keep it alive; if the reference has been cleared, the callback is
                        // skipped.
                        IThumbnailCacheListener listener = listenerRef.get();
                        if(listener != null) {
                            listener.onThumbnailCached(filePath, dest);
                        }
                    }
                    return null;
                }

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                boolean failed = false;
                try {
                    if(UriUtils.isContentUri(filePath)) {
                        retriever.setDataSource(AppUtil.getInstance().getAppGlobal().getAndroidContext(), Uri.parse(filePath));
                    }
                    else {
                        retriever.setDataSource(filePath);
                    }
                    Bitmap frameBm = retriever.getFrameAtTime(timeUs);
                    // resizeAndCrop is told to recycle the full frame, so only the cropped
                    // thumbnail stays in memory. A null frame passes through as null,
                    // saveBitmapAsPng then writes nothing, and the listener is still called.
                    Bitmap thumbnail = resizeAndCrop(frameBm, width, height, true);
                    saveBitmapAsPng(thumbnail, dest);
                    if(listenerRef != null) {
                        IThumbnailCacheListener listener = listenerRef.get();
                        if(listener != null) {
                            listener.onThumbnailCached(filePath, dest);
                        }
                    }
                } catch (Exception e) {
                    Debugger.logErrorWithThrowable(TAG, "createVideoThumbnail e: ", e);
                    // The failure flag defers the callback until after the retriever has been
                    // released.
                    failed = true;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                        Debugger.logErrorWithThrowable(TAG, "createVideoThumbnail,release exception", ex);
                    }
                }
                // The listener is notified even when creating the thumbnail failed
                if(failed && listenerRef != null) {
                    IThumbnailCacheListener listener = listenerRef.get();
                    if(listener != null) {
                        listener.onThumbnailCached(filePath, dest);
                    }
                }
                return null;
            }
        });
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        return compressToBytes(bitmap, Bitmap.CompressFormat.JPEG, 90);
    }

    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        // The 64 KB starting capacity only sets the initial buffer size; the stream grows as
        // needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(64 * 1024);
        bitmap.compress(compressFormat, quality, baos);
        return baos.toByteArray();
    }

    /**
     * @param filePath 文件路径 or uri
     * @param width 目标宽度
     * @param height 目标高度
     * @return Bitmap
     */
    public static Bitmap decodeSampledBitmap(String filePath, int width, int height) {
        // Decodes in two passes: the first reads only the bounds into options, and the second
        // decodes with the sample size chosen from those bounds. Returns null when the content
        // descriptor cannot be opened or when the bounds pass reports a zero width or height.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bitmap = null;
        if(UriUtils.isContentUri(filePath)) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = UriUtils.openParcelFileDescriptor(Uri.parse(filePath));
                if(pfd == null || pfd.getFileDescriptor() == null) {
                    return null;
                }
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                if (options.outWidth == 0 || options.outHeight == 0) {
                    Debugger.logError(TAG, "outWidth or outHeight is 0");
                    return null;
                }
                options.inSampleSize = calculateInSampleSize(options, width, height);
                // This must be reset to false, or the second call would again return only the
                // bounds and no pixels.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            }
            finally {
                // Closes the descriptor on every exit, including the early null returns, after
                // both decode passes have used it.
                Utils.closeQuietly(pfd);
            }
        }
        else {
            BitmapFactory.decodeFile(filePath, options);

            if (options.outWidth == 0 || options.outHeight == 0) {
                Debugger.logError(TAG, "outWidth or outHeight is 0");
                return null;
            }

            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }

        return bitmap;
    }

    /**
     * Decodes a downsampled copy and writes it as JPEG at quality 90 to destFile; FileOutputStream
     * truncates an existing file, so any old content is replaced. Errors are only logged, and the
     * decoded bitmap is recycled on every path after decoding succeeds.
     */
    public static void compressImage(String filePath, final int displayWidth, final int displayHeight, String destFile) {
        Bitmap bitmap = decodeSampledBitmap(filePath, displayWidth, displayHeight);
        if (null == bitmap) {
            Debugger.logError(TAG, "compressImage,bitmap == null");
            return;
        }

        OutputStream os = null;
        File file = new File(destFile);
        try {

            Debugger.logDebug(TAG, "compressImage, result bitmap. w:" + bitmap.getWidth()
                    + " h:" + bitmap.getHeight() + " file:" + filePath);
            file.createNewFile();
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
        } catch (IOException e) {
            Debugger.logErrorWithThrowable(TAG, "fail to write file", e);
        } finally {
            Utils.closeQuietly(os);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Returns a power of two, and 1 when the image already fits both targets. Example: a 4000x3000
     * image with a 1000x1000 target has halves of 2000x1500; 1 becomes 2, then 4, where 500 and
     * 375 are both below 1000, so the image decodes at 1000x750.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int targetImageWidth, int targetImageHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > targetImageHeight || width > targetImageWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Double inSampleSize until both half dimensions divided by it fall below
            // the requested height and width.
            while ((halfHeight / inSampleSize) >= targetImageHeight
                    || (halfWidth / inSampleSize) >= targetImageWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 将绘图保存到本地路径
     */
    public static void saveBitmapToLocalAsync(final Bitmap bitmap, final String path, final String fileName, FutureListener<File> callback) {
        // The job's result, the written File or null on error, is passed to the thread pool
        // together with callback.
        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<File>() {
            @Override
            public File run(ThreadPool.JobContext jc) {
                return saveBitmapToFileInJob(jc);
            }

            public File saveBitmapToFileInJob(ThreadPool.JobContext jc) {
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    File dirFile = new File(path);
                    if (!dirFile.exists()) {
                        // mkdirs also creates any missing parent directories of the target path.
                        dirFile.mkdirs();
                    }
                    File file = new File(path + File.separator + fileName);
                    fileOutputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream, bitmap.getAllocationByteCount());
                    Debugger.logDebug(TAG, "saveBitmapToLocal start");
                    // Quality 100 is the highest JPEG setting, and the buffer capacity equals the
                    // bitmap's allocated byte count.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    fileOutputStream.flush();
                    bufferedOutputStream.flush();
                    fileOutputStream.close();
                    bufferedOutputStream.close();
                    return file;
                } catch (Exception e) {
                    Debugger.logError(TAG, "saveBitmapToLocal error:" + e.getMessage());
                    return null;
                } finally {
                    Utils.closeQuietly(fileOutputStream);
                }
            }
        }, callback);
    }

    /**
     * 将绘图保存到本地文件
     */
    public static void saveBitmapToDir(Bitmap bitmap, String fileDir, String fileName, boolean override) {
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(fileDir + File.separator + fileName);
        if (file.exists() && override) {
            file.delete();
        }
        OutputStream stream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            stream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(stream, bitmap.getAllocationByteCount());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            stream.flush();
            bufferedOutputStream.flush();
            stream.close();
            bufferedOutputStream.close();
        } catch (IOException e) {
            // IOExceptions are printed and not rethrown, so the caller cannot tell whether the
            // save succeeded.
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(stream);
        }
    }

    /**
     * 图片模糊处理
     *
     * @param blurRadius (0f < radius <= 25f)
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float blurRadius) {
        Bitmap resultBitmap;
        if (context == null || bitmap == null) {
            return null;
        }

        // The blur is written into a mutable copy, so the caller's bitmap is left unchanged.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Each call creates its own RenderScript context and destroys it, so calls share no
        // RenderScript state.
        RenderScript rs = RenderScript.create(context);
        if(rs == null) {
            return null;
        }
        resultBitmap = bitmap;
        if(resultBitmap == null) {
            rs.destroy();
            return null;
        }
        Debugger.logError(TAG, "scale size:" + resultBitmap.getWidth() + "*" + resultBitmap.getHeight());
        // The input allocation is backed by the copied bitmap. The blur writes into a separate
        // allocation of the same type, and the result is then copied back into that bitmap, which
        // is returned.
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, resultBitmap);
        if(overlayAlloc == null) {
            rs.destroy();
            return null;
        }
        Allocation blurOutputAlloc = Allocation.createTyped(rs, overlayAlloc.getType());
        if(blurOutputAlloc == null) {
            overlayAlloc.destroy();
            rs.destroy();
            return null;
        }

        // U8_4 matches the four 8-bit channels of the ARGB_8888 copy made above.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        if(blur == null) {
            overlayAlloc.destroy();
            blurOutputAlloc.destroy();
            rs.destroy();
            return null;
        }
        blur.setInput(overlayAlloc);
        // The radius is passed straight through; ScriptIntrinsicBlur throws for values outside (0,
        // 25].
        blur.setRadius(blurRadius);
        blur.forEach(blurOutputAlloc);

        blurOutputAlloc.copyTo(resultBitmap);
        // Each RenderScript object created here is destroyed before the method returns, and the
        // early-return paths destroy whatever they had already created.
        overlayAlloc.destroy();
        blurOutputAlloc.destroy();
        blur.destroy();
        rs.destroy();

        return resultBitmap;
    }

    /**
     * Converts the drawable first; blurBitmap returns null if that conversion gives null.
     */
    public static Bitmap blurDrawable(Context context, Drawable drawable, float blurRadius) {
        Bitmap bitmap = DrawableUtil.drawableToBitmap(drawable);
        return blurBitmap(context, bitmap, blurRadius);
    }

    /**
     * Builds an ARGB_8888 bitmap from raw pixel bytes and saves it as PNG. The bytes are copied as
     * they are in the bitmap's pixel layout, so the buffer needs at least width*height*4 bytes or
     * copyPixelsFromBuffer throws; for example, 100x50 needs 20000 bytes.
     */
    public static void byte2Bitmap(byte[] buffer, int width, int height, String dest) {
        if(buffer == null) {
            return;
        }
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        bm.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
        saveBitmapAsPng(bm, dest);
    }

    /**
     * Deletes any existing file first, then writes a PNG; PNG ignores the quality value. A null
     * source is ignored, and write errors are only logged.
     */
    public static void saveBitmapAsPng(Bitmap source, String dest) {
        if(source == null) {
            return;
        }
        File outputFile = new File(dest);
        if(outputFile.exists()) {
            outputFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            source.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Debugger.logError(TAG, e.toString());
        } finally {
            Utils.closeQuietly(fos);
        }
    }
}
