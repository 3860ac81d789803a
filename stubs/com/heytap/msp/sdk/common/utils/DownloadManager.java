// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Downloads the services app's package to a file, checks its MD5, reports progress; one download per url.
package com.heytap.msp.sdk.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    public interface OnDownloadListener {
        void onDownloadFailed(int code, String errorMsg);

        void onDownloading(int progress);

        void onDownloadSuccess();
    }

    public static final int ERROR_IO = -1;
    public static final int ERROR_CANCELED = -2;
    public static final int ERROR_MD5 = -3;
    public static final int ERROR_URL = -4;

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Map<String, Call> calls = new ConcurrentHashMap<>();

    public static DownloadManager get() {
        return INSTANCE;
    }

    public boolean isUrlInCallQueue(String url) {
        return url != null && calls.containsKey(url);
    }

    public void cancel(String url) {
        Call call = url == null ? null : calls.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    /** Downloads synchronously on the calling thread into dir/fileName. */
    public void download(Context context, String url, String dir, String md5, String fileName, OnDownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            listener.onDownloadFailed(ERROR_URL, "url not acceptable");
            return;
        }
        Call call = OkHttpUtil.get().newCall(request);
        calls.put(url, call);
        File target = new File(dir, fileName);
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                listener.onDownloadFailed(response.code(), "http " + response.code());
                return;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long total = body.contentLength();
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        listener.onDownloading((int) (done * 100 / total));
                    }
                }
            }
            if (md5 != null && !Md5Helper.verifyApkRightful(context, target, md5)) {
                target.delete();
                listener.onDownloadFailed(ERROR_MD5, "md5 mismatch");
                return;
            }
            listener.onDownloadSuccess();
        } catch (Exception e) {
            target.delete();
            listener.onDownloadFailed(call.isCanceled() ? ERROR_CANCELED : ERROR_IO, String.valueOf(e.getMessage()));
        } finally {
            calls.remove(url);
        }
    }
}
