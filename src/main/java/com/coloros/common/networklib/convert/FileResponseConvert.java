/*
 * Saves an OkHttp response body to a given file, reporting download progress as the body is read.
 * convert() wraps the body in ResponseBodyImpl and hands its source to writeToFile(), which first
 * writes a temporary file beside the target and only then replaces the target with it.
 */
package com.coloros.common.networklib.convert;

import android.text.TextUtils;

import com.coloros.common.networklib.body.ResponseBodyImpl;
import com.coloros.common.networklib.callback.ProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Description : 文件类型响应转换器
 */
public class FileResponseConvert extends OkhttpResponseConvert<File> {

    private ProgressListener progressListener;
    private final File targetFile;
    public FileResponseConvert(File targetFile, ProgressListener progressListener) {
        this.targetFile = targetFile;
        this.progressListener = progressListener;
    }

    @Override
    public File convert(Response resp) throws IOException {
        String contentType = resp.header("Content-Type");
        // Returns null without writing anything when there is no body or no Content-Type header.
        if (resp.body() == null || TextUtils.isEmpty(contentType)) {
            return null;
        }
        Source source = new ResponseBodyImpl(resp.body(), progressListener).source();
        writeToFile(source, targetFile);
        return targetFile;
    }

    /**
     * 文件保存为对应的文件
     */
    public static void writeToFile(Source source, File target) throws IOException {
        if (target == null) {
            throw new IllegalArgumentException("argument is null");
        }

        // Example: target /data/a.apk gives a temporary /data/a.apk_<millis>.tmp in the same
        // directory.
        File tempFile = new File(target.getAbsolutePath() + "_" + System.currentTimeMillis() + ".tmp");
        if (!tempFile.getParentFile().exists() || tempFile.getParentFile().isDirectory()) {
            tempFile.getParentFile().mkdirs();
        }
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
        BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
        try {
            sink.writeAll(source);
            sink.flush();
        } finally {
            // Closed even if writing throws; the exception then propagates and the existing target
            // is left as it was.
            Util.closeQuietly(sink);
        }
        // The old target is deleted first so the rename can take its place.
        if (target.exists() && target.isFile()) {
            target.delete();
        }
        tempFile.renameTo(target);
    }

}
