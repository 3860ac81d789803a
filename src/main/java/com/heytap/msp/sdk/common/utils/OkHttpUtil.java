/*
 * Sends asynchronous GET and POST requests through one shared OkHttp client, and checks whether a
 * given URL already has a call in flight. The client is built once, when the class loads, with a
 * small connection pool, fixed timeouts and forced TLS 1.2 on old Android versions. Both send
 * methods do their work on the ThreadExecutor. They check the URL, add a JSON content type, attach
 * the msp_uid header when the ouid is well formed, then enqueue. isUrlInCallQueue reads the same
 * client's dispatcher, so it sees calls started by either method or by callers of get().
 */
package com.heytap.msp.sdk.common.utils;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils;
import com.heytap.msp.sdk.base.common.util.Tls12SocketFactory;
import com.heytap.msp.sdk.common.executor.impl.ThreadExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    /**
     * Shared by every request and by the queue check, so all calls share one connection pool and
     * dispatcher.
     */
    private static final OkHttpClient M_OKHTTP_CLIENT;
    private static final String REQ_HEADER_OUID = "msp_uid";

    static {
        // The pool keeps at most 5 idle connections and evicts each after 5 idle seconds;
        // connecting may take 10 seconds, each read 5.
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder()
                        .connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS))
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS);
        // Pre-Lollipop devices need TLS 1.2 enabled explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // If TLS setup throws, the error is only logged and the client is built with OkHttp's
            // default socket factory.
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Passing null for all three uses the default key managers, trust managers and
                // random source.
                sslContext.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
            } catch (Exception e) {
                MspLog.e(TAG, "static: " + e.getMessage());
            }
        }
        M_OKHTTP_CLIENT = builder.build();
    }

    public static void doGetAsync(Context context, String urlStr, Callback callback) {
        ThreadExecutor.getInstance()
                .execute(
                        () -> {
                            MspLog.d(
                                    TAG, "doGetAsync() url:" + SensitiveInfoUtils.getNewUrl(urlStr));
                            // An unparseable URL fails here, before any network use, and the
                            // callback gets a null Call on the executor thread.
                            HttpUrl url = HttpUrl.parse(urlStr);
                            if (url == null) {
                                MspLog.w(TAG, "doGetAsync() url not acceptable");
                                callback.onFailure(null, new IOException("url not acceptable"));
                                return;
                            }
                            Request.Builder requestBuilder =
                                    new Request.Builder()
                                            .url(urlStr)
                                            .get()
                                            .addHeader("Content-Type", "application/json");
                            String ouid = SdkUtil.getOuid(context);
                            // The header is sent only for one or more ASCII letters or digits, so
                            // an empty ouid is logged and left out.
                            if (ouid.matches("^[0-9a-zA-Z]+$")) {
                                requestBuilder.addHeader(REQ_HEADER_OUID, ouid);
                            } else {
                                MspLog.e(TAG, "ouid format error");
                            }
                            // enqueue returns at once, and OkHttp later calls the callback with
                            // the response or failure on its own dispatcher thread.
                            M_OKHTTP_CLIENT.newCall(requestBuilder.build()).enqueue(callback);
                        });
    }

    /**
     * Works like doGetAsync, except the request is a POST carrying requestJson as its body.
     */
    public static void doPostAsync(
            Context context, String urlStr, String requestJson, Callback callback) {

        ThreadExecutor.getInstance()
                .execute(
                        () -> {
                            MspLog.d(
                                    TAG,
                                    "doPostAsync() url:"
                                            + SensitiveInfoUtils.getNewUrl(urlStr));
                            HttpUrl url = HttpUrl.parse(urlStr);
                            if (url == null) {
                                MspLog.e(TAG, "doPostAsync() url not acceptable ");
                                callback.onFailure(null, new IOException("url not acceptable"));
                                return;
                            }
                            RequestBody requestBody =
                                    RequestBody.create(null, requestJson.getBytes());
                            Request.Builder requestBuilder =
                                    new Request.Builder()
                                            .url(urlStr)
                                            .post(requestBody)
                                            .addHeader("Content-Type", "application/json");
                            String ouid = SdkUtil.getOuid(context);
                            if (ouid.matches("^[0-9a-zA-Z]+$")) {
                                requestBuilder.addHeader(REQ_HEADER_OUID, ouid);
                            } else {
                                MspLog.e(TAG, "ouid format error");
                            }
                            M_OKHTTP_CLIENT.newCall(requestBuilder.build()).enqueue(callback);
                        });
    }

    /**
     * Calls made on this client go through the same dispatcher, so isUrlInCallQueue also sees
     * them.
     */
    public static OkHttpClient get() {
        return M_OKHTTP_CLIENT;
    }

    /** Checks whether a running or queued call of the shared client targets the given url. */
    public static boolean isUrlInCallQueue(String urlStr) {
        HttpUrl httpUrl = HttpUrl.parse(urlStr);
        if (httpUrl == null) {
            // An unparseable URL can match no call, so it counts as not queued.
            return false;
        }
        OkHttpClient okHttpClient = M_OKHTTP_CLIENT;
        List<Call> runningCalls = okHttpClient.dispatcher().runningCalls();
        List<Call> queuedCalls = okHttpClient.dispatcher().queuedCalls();
        // Merging running and queued calls lets one loop check both.
        List<Call> callList = new ArrayList<>(runningCalls.size() + queuedCalls.size());
        callList.addAll(runningCalls);
        callList.addAll(queuedCalls);

        if (!callList.isEmpty()) {
            Iterator<Call> iterator = callList.iterator();
            while (iterator.hasNext()) {
                Request request = iterator.next().request();
                if (request != null && httpUrl.equals(request.url())) {
                    return true;
                }
            }
        }
        return false;
    }
}
