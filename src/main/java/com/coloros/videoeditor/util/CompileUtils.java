/*
 * Builds output paths and names for exported videos and copies a finished temporary video into the
 * shared media collection, reporting the result through a callback. saveVideo runs on the
 * application thread pool and takes one of two routes, chosen by isTargetQAndFilteredView(). One
 * route copies the file directly into an absolute directory and then inserts a MediaStore row
 * recording that path. The other inserts a pending MediaStore row with a relative path, streams
 * the copy through the returned Uri, and then clears the pending flag. Both routes share
 * buildVideoContentValues and report through CompileCallbackProxy, while updateOrDeleteMediaUri
 * lets callers later finish or discard a pending entry.
 */
package com.coloros.videoeditor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Environment;
import com.coloros.common.utils.File;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.Utils;

import java.io.OutputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 编译工具类
 */
public class CompileUtils {
    /**
     * Serves as the folder name and file name prefix for the default output directory, the
     * external files directory and default video names.
     */
    private static final String SOLOOP = "Soloop";

    /**
     * 拼装图片、视频存储路径
     *
     * @return 图片、视频存储路径
     */
    public static String getDefaultOutputDir() {
        // Builds an absolute path from the internal storage root, the DCIM directory and SOLOOP,
        // and DraftUtils.createDir makes it exist.
        return DraftUtils.createDir(Environment.getInternalPath() + File.SEPARATOR + Environment.DCIM_DIRECTORY + File.SEPARATOR + SOLOOP);
    }

    /**
     * 拼装图片、视频存储路径
     *
     * @return 图片、视频存储路径
     */
    public static String getSoloopFileName() {
        // Despite the name, returns a directory path: the app's external files directory for type
        // SOLOOP.
        return getExternalDirPath(SOLOOP);
    }

    /**
     * 获取相同资源外部文件路径
     *
     * @param type 存储在所在类型
     * @return 外部文件路径
     */
    public static String getExternalDirPath(String type) {
        // Concatenating with an empty string turns the File returned by getExternalFilesDir into
        // its path text before DraftUtils.createDir creates it.
        return DraftUtils.createDir(AppUtil.getInstance().getAppGlobal().getContext().getExternalFilesDir(type) + "");
    }

    /**
     * 生成默认视频文件名
     *
     * @return 默认视频文件名
     */
    public static String getDefaultVideoFileName() {
        return buildVideoFileName(SOLOOP);
    }

    /**
     * The name is the prefix, an underscore, the text from DraftUtils.formatCurrentTime and then
     * .mp4. Two calls therefore give the same name whenever formatCurrentTime returns the same
     * text.
     */
    public static String buildVideoFileName(String prefix) {
        return prefix + "_" + DraftUtils.formatCurrentTime() + ".mp4";
    }

    /**
     * 视频流生成路径
     *
     * @return 视频流生成路径
     */
    public static String getTempVideoPath() {
        // The temporary file is always named video.tmp inside this directory, so every caller gets
        // the same path.
        String outputVideoDir = getSoloopFileName();
        if (TextUtil.isEmpty(outputVideoDir)) {
            Debugger.logError("CompileUtils", "outputVideoDir is null");
            return null;
        }
        return outputVideoDir + File.SEPARATOR + "video.tmp";
    }

    /**
     * targetOutputDir means different things on each route. When isTargetQAndFilteredView() is
     * false it is an absolute directory, created on demand; when it is true it is a MediaStore
     * relative path. Null picks the DCIM/SOLOOP default in either form. The returned Future can
     * cancel the job, which interrupts the worker thread.
     */
    public static Future<Void> saveVideo(Context context, final String targetOutputDir,
                                         final String tempFilePath, final String outputFileName, CompileCallback callback) {
        // Wrapping the callback here means every onResult below is reposted, and a null callback
        // turns every report into a no-op.
        final CompileCallbackProxy callbackProxy = new CompileCallbackProxy(callback);
        return BaseApplication.getInstance().getThreadPool().submit(
                new ThreadPool.Job<Void>() {
                    @Override
                    public Void run(ThreadPool.JobContext jc) {
                        try {
                            // The thread is captured before the listener is set because onCancel
                            // may run on another thread, where Thread.currentThread() would name
                            // the wrong thread.
                            final Thread thread = Thread.currentThread();
                            jc.setCancelListener(new ThreadPool.CancelListener() {
                                @Override
                                public void onCancel() {
                                    thread.interrupt();
                                }
                            });
                            // callback.onResult 已经处理了主线程切换，此处就不再额外处理
                            if (tempFilePath == null || outputFileName == null) {
                                // Both paths are required. Failure is reported with an empty path
                                // and a null Uri, the same shape used for the other failure
                                // reports below.
                                Debugger.logError("CompileUtils", "tempFilePath is null or outputFileName is null");
                                callbackProxy.onResult(false, "", null);
                                return null;
                            }
                            boolean isSuccess;
                            if (!AppUtil.getInstance().getAppGlobal().isTargetQAndFilteredView()) {
                                String dir = (targetOutputDir == null) ? getDefaultOutputDir()
                                        : DraftUtils.createDir(targetOutputDir);
                                // Opened as java.io.File so Okio can write it. Okio's file sink
                                // replaces any existing file of that name in the chosen directory.
                                java.io.File file = new java.io.File(dir, outputFileName);
                                BufferedSource tempFileSource = null;
                                BufferedSink targetFileSink = null;
                                try {
                                    tempFileSource = Okio.buffer(Okio.source(new java.io.File(tempFilePath)));
                                    targetFileSink = Okio.buffer(Okio.sink(file));
                                    // writeAll copies the whole temporary file. Both streams are
                                    // closed in finally even when the copy throws, and the
                                    // exception then reaches the outer catch.
                                    targetFileSink.writeAll(tempFileSource);
                                } finally {
                                    Utils.closeQuietly(tempFileSource);
                                    Utils.closeQuietly(targetFileSink);
                                }
                                String outputFilePath = file.getAbsolutePath();
                                ContentValues contentValues = buildVideoContentValues(outputFileName);
                                // On this route, the media row only records the absolute path of
                                // the copied file in the DATA column.
                                contentValues.put(MediaStore.Video.VideoColumns.DATA, outputFilePath);
                                ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
                                Debugger.logDebug("CompileUtils", "insertVideoToDCIM is not TargetQAndFilteredView:" +
                                        "\n targetOutputDir:" + dir + " outputFileName:" + outputFileName
                                        + "\noutputFile:" + file + " contentValues:" + contentValues);
                                // The Uri returned by this insert is not used. The callback
                                // instead gets Uri.parse applied to the plain file path.
                                contentResolver.insert(
                                        MediaStore.Video.Media.getContentUri("external"),
                                        contentValues);
                                isSuccess = true;
                                callbackProxy.onResult(true, outputFilePath, Uri.parse(outputFilePath));
                            } else {
                                ContentValues contentValues = buildVideoContentValues(outputFileName);
                                String relativeDir = (targetOutputDir == null) ? Environment.DCIM_DIRECTORY + File.SEPARATOR + SOLOOP : targetOutputDir;
                                // IS_PENDING 1 keeps the new entry hidden from other apps until
                                // the copy finishes and the flag is cleared further down.
                                // RELATIVE_PATH places it, for example under DCIM/SOLOOP by
                                // default.
                                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir);
                                Debugger.logDebug("CompileUtils", "insertVideoToDCIM is TargetQAndFilteredView:"
                                        + "\n targetOutputDir:" + relativeDir + " outputFileName:"
                                        + outputFileName + "\n values:" + contentValues);
                                ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
                                // Targets the primary shared volume. A null Uri means the insert
                                // failed, and it leads straight to a failure report with no copy
                                // attempted.
                                android.net.Uri uri = contentResolver.insert(
                                        MediaStore.Video.Media.getContentUri("external_primary"),
                                        contentValues);
                                isSuccess = !(uri == null);
                                if (uri != null) {
                                    try {
                                        // Streams the temporary file into the OutputStream that
                                        // UriUtils opens for the new entry, with both Okio streams
                                        // closed in finally.
                                        UriUtils.writeWithCallback(uri, new UriUtils.OnDataCallback<Boolean, OutputStream>() {
                                            @Override
                                            public Boolean process(OutputStream outputStream) throws Exception {
                                                BufferedSource source = null;
                                                BufferedSink sink = null;
                                                try {
                                                    source = Okio.buffer(Okio.source(new java.io.File(tempFilePath)));
                                                    sink = Okio.buffer(Okio.sink(outputStream));
                                                    sink.writeAll(source);
                                                } finally {
                                                    Utils.closeQuietly(source);
                                                    Utils.closeQuietly(sink);
                                                }
                                                return true;
                                            }
                                        });
                                    } catch (Throwable throwable) {
                                        // When the copy fails, the half-written entry is deleted
                                        // and a DATA lookup is attempted. Failure is then reported
                                        // with that Uri, and the error is rethrown.
                                        contentResolver.delete(uri, null, null);
                                        String outputFilePath = null;
                                        Cursor outputFileCursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                                        if (outputFileCursor != null) {
                                            if (outputFileCursor.moveToFirst()) {
                                                int index = outputFileCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                                                if (index >= 0) {
                                                    outputFilePath = outputFileCursor.getString(index);
                                                } else {
                                                    Debugger.logInfo("CompileUtils", "insertVideoToDCIM index:" + index + " < 0");
                                                }
                                            }
                                            outputFileCursor.close();
                                        }
                                        callbackProxy.onResult(false, outputFilePath, uri);
                                        throw throwable;
                                    }
                                    // Reusing contentValues with IS_PENDING set to 0 publishes the
                                    // entry and also writes the name, title, MIME type and dates
                                    // again.
                                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                    contentResolver.update(uri, contentValues, null, null);
                                    String outputFilePath = null;
                                    // The final path is read back from MediaStore because only a
                                    // relative directory was given. It stays null if the row or
                                    // the DATA column is missing.
                                    Cursor outputFileCursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                                    if (outputFileCursor != null) {
                                        if (outputFileCursor.moveToFirst()) {
                                            int index = outputFileCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                                            if (index >= 0) {
                                                outputFilePath = outputFileCursor.getString(index);
                                            } else {
                                                Debugger.logInfo("CompileUtils", "insertVideoToDCIM index:" + index + " < 0");
                                            }
                                        }
                                        outputFileCursor.close();
                                    }
                                    callbackProxy.onResult(true, outputFilePath, uri);
                                } else {
                                    callbackProxy.onResult(false, "", null);
                                }
                            }
                            Debugger.logDebug("CompileUtils", "insertVideoToDCIM : isSuccess : " + isSuccess);
                        } catch (Exception e) {
                            // Any Exception from either route lands here. If the job was
                            // cancelled, the interrupt flag is set and no failure is reported, so
                            // a cancelled save gets no callback from this catch.
                            Debugger.logErrorWithThrowable("CompileUtils", "insertVideoToDCIM: run: ", e);
                            if (!Thread.currentThread().isInterrupted()) {
                                callbackProxy.onResult(false, "", null);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Sets the columns both routes share. TITLE drops the last extension only when a dot appears
     * after the first character: clip_1.mp4 gives clip_1, a.b.mp4 gives a.b, and .mp4 stays .mp4
     * because its dot is at index 0. Dates are whole seconds, so 5123 ms becomes 5.
     */
    private static ContentValues buildVideoContentValues(String videoName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoName);
        // MediaStore.Video.Media.TITLE 去掉扩展名，就是保存视频，在手机DCIM文件夹内显示的标题名称
        values.put(MediaStore.Video.VideoColumns.TITLE, (videoName != null
                && videoName.lastIndexOf(".") > 0) ? videoName.substring(0, videoName.lastIndexOf(".")) : videoName);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * 更新媒体URL属性
     *
     * @param mediaUri        媒体URL
     * @param outputFileName  输出文件名字
     * @param isTargetAndroid true 时更新文件名并取消待定状态，false 时删除该媒体
     * @return 更新结果
     */
    public static int updateOrDeleteMediaUri(Uri mediaUri, String outputFileName, boolean isTargetAndroid) {
        // Returns the row count from ContentResolver.update or delete, so 0 means the Uri matched
        // no entry. It does not check whether the entry was still pending.
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        if (isTargetAndroid) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputFileName);
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            return contentResolver.update(mediaUri, values, null, null);
        } else {
            return contentResolver.delete(mediaUri, null, null);
        }
    }

    public interface CompileCallback {
        void onResult(boolean success, String outputFilePath, Uri resultUri);
    }

    /**
     * Reposts every result through MainSwitchHandler, so the wrapped callback is never invoked
     * directly on the thread that called onResult. The three arguments are captured as they were
     * at the call.
     */
    public static class CompileCallbackProxy implements CompileCallback {

        private CompileCallback callback;

        public CompileCallbackProxy(CompileCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(boolean success, String outputFilePath, Uri resultUri) {
            // A null callback drops the result without posting anything.
            if (callback != null) {
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(success, outputFilePath, resultUri);
                    }
                });
            }
        }
    }

}
