/*
 * Sends HTTP requests through one shared OkHttpClient and returns the reply body as a string.
 * doPost optionally gzips the JSON, optionally AES-CBC encrypts it with the key from
 * StrategyManager and prefixes a length and a key id, then passes the request to execute. doGet
 * parses the URL, sets headers and sends a GET. execute runs the call synchronously, gunzips the
 * body when asked, and returns null on an IOException.
 */
package com.heytap.statistics.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.statistics.upload.StrategyManager;
import com.heytap.statistics.util.AESUtil;
import com.heytap.statistics.util.GzipUtil;
import com.heytap.statistics.util.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    private static final String HEADER_CONTENT_ENCODE = "Content-Encoding";
    private static final String HEADER_ACCEPT_ENCODE = "Accept-Encoding";
    private static final String KEY_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String VALUE_HEADER_CONTENT_TYPE = "text/json; charset=UTF-8";
    /**
     * doGet returns this on a malformed URL or an exception, so callers' isEmpty checks treat it
     * as a failure.
     */
    private static final String CODE_ERROR = "";

    /**
     * Returns null without sending anything when encryption is requested but no secret key is
     * stored.
     */
    static String doPost(Context context, String url, String jsonBody, boolean needEncrypt, boolean needZip, boolean isGzipResponse) {
        LogUtil.logDebug(TAG, "doPost() begin");
        LogUtil.logDebug(TAG, "doPost() url=%s, encrypt=%s, content=%s",
                url, needEncrypt, jsonBody);
        RequestBody body = null;
        byte[] bytes = null;
        Request.Builder builder = new Request.Builder();
        if (needZip) {
            bytes = GzipUtil.compress(jsonBody);
            builder.header(HEADER_CONTENT_ENCODE, "gzip");
        } else {
            // getBytes uses the platform default charset, which on Android is UTF-8.
            bytes = jsonBody.getBytes();
        }
        if (isGzipResponse) {
            builder.header(HEADER_ACCEPT_ENCODE, "gzip");
        }
        if (needEncrypt) {
            String secretKey = StrategyManager.getInstance(context).getSecretKey();
            if (TextUtils.isEmpty(secretKey)) {
                LogUtil.logDebug(TAG, "key is empty, return null");
                return null;
            }
            // Encryption runs after compression, so the receiver must decrypt first and then
            // gunzip.
            byte[] encodeBytes = new AESUtil(secretKey).encryptCbc(bytes);
            // length prefix covers the 8-byte preamble (length + key id) and the encrypted payload
            byte[] preAmbleLens = toLittleEndianBytes(encodeBytes.length + 8);
            byte[] secretKeyIdBytes = toLittleEndianBytes(StrategyManager.getInstance(context).getSecretKeyId());
            // The layout is [length][key id][ciphertext], with each 4-byte field little-endian.
            byte[] newAllBytes = new byte[preAmbleLens.length + secretKeyIdBytes.length + encodeBytes.length];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                System.arraycopy(preAmbleLens, 0, newAllBytes, 0, preAmbleLens.length);
                System.arraycopy(secretKeyIdBytes, 0, newAllBytes, preAmbleLens.length, secretKeyIdBytes.length);
                System.arraycopy(encodeBytes, 0, newAllBytes, preAmbleLens.length + secretKeyIdBytes.length, encodeBytes.length);
            } else {
                System.arraycopy(preAmbleLens, 0, newAllBytes, 0, preAmbleLens.length);
                System.arraycopy(secretKeyIdBytes, 0, newAllBytes, preAmbleLens.length, secretKeyIdBytes.length);
                System.arraycopy(encodeBytes, 0, newAllBytes, preAmbleLens.length + secretKeyIdBytes.length, encodeBytes.length);
            }
            bytes = newAllBytes;
        }
        // The body has a null media type, so Content-Type comes only from the header set on the
        // next line.
        body = RequestBody.create(null, bytes);
        builder.header(KEY_HEADER_CONTENT_TYPE, VALUE_HEADER_CONTENT_TYPE);
        return execute(builder.url(url).post(body).build(), isGzipResponse);
    }

    static String doGet(String url, Map<String,String> request, Map<String, String> header) {
        LogUtil.logDebug(TAG,"doGet() begin, url=%s",url);
        LogUtil.logDebug(TAG,"doGet() params=%s",request);
        LogUtil.logDebug(TAG,"doGet() header=%s", header);
        try {
            HttpUrl httpUrl = HttpUrl.parse(url);

            // HttpUrl.parse returns null for malformed or non-http(s) URLs.
            if (null == httpUrl) {
                return CODE_ERROR;
            }

            HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();

            //add params
            if (null != request)
                for (Map.Entry<String,String> entry : request.entrySet()) {
                    httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }


            Request.Builder builder = new Request.Builder();

            //add head
            if (null != header)
                builder.headers(Headers.of(header));

            // header() replaces any Content-Type taken from the caller's header map.
            builder.header("Content-Type","application/json");

            Request httpRequest = builder.url(url).get().build();

            return  execute(httpRequest, false);

        } catch (Exception e) {
            LogUtil.logError(TAG, "Exception: " + e);
        }
        return  CODE_ERROR;

    }

    /**
     * Blocks the calling thread, so it must not run on Android's main thread. The HTTP status is
     * not checked, so an error page's body is returned as content.
     */
    private static String execute(Request request, boolean isGzip) {
        String content = null;
        try {
            Response response = client.newCall(request).execute();
            if(isGzip) {
                content = GzipUtil.decompress(response.body().bytes());
            } else {
                content = response.body().string();
            }
            LogUtil.logDebug(TAG, "recordExecute() end result: %s", content);
        } catch (IOException e) {
            LogUtil.logError(TAG, "doPostFile()--IOException: " + e);
        }
        return content;
    }

    /**
     * A single client is shared by all calls. Its pool keeps at most 5 idle connections, each for
     * up to 5 seconds.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS))
            .build();

    /**
     * Low byte first, e.g. 0x01020304 becomes {04, 03, 02, 01} and 40 becomes {28, 00, 00, 00}.
     */
    private static byte[] toLittleEndianBytes(int val) {
        return new byte[]{
                (byte) (val & 0xFF),
                (byte) ((val >> 8) & 0xFF),
                (byte) ((val >> 16) & 0xFF),
                (byte) (val >>> 24)
        };
    }
}
