/*
 * Debug OkHttp interceptor that logs each request's line, headers and text body, forwards the
 * request, then logs the response's status, timing, headers and text body. A body is skipped when
 * it is content-encoded, typed as a file or cloud file, or looks binary from a sample of its first
 * characters. The response body is buffered inside its source and logged from a copy, so the
 * caller can still read the whole body.
 */
package com.coloros.common.webservice;

import android.text.TextUtils;

import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TimeUtil;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class HttpLogInterceptor implements Interceptor {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public HttpLogInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // During TimeUtil's offline period null is returned and nothing is logged or sent.
        if (TimeUtil.isOfflinePeriod()) {
            return null;
        }
        Request request = chain.request();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // The protocol is appended only when the chain has a connection, which is null for
        // application interceptors such as the ones WebServiceFactory adds.
        String requestStartMessage = "--> " + request.method() + ' ' + request.url() + (connection != null ? " " + connection.protocol() : "");

        if (hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }

        Debugger.logDebug("OkHttpLog", requestStartMessage);

        if (hasRequestBody) {
            if (requestBody.contentType() != null) {
                Debugger.logDebug("OkHttpLog", "Content-Type: " + requestBody.contentType());
            }

            // A length of -1 means unknown, so no Content-Length line is logged.
            if (requestBody.contentLength() != -1L) {
                Debugger.logDebug("OkHttpLog", "Content-Length: " + requestBody.contentLength());
            }
        }

        Headers headers = request.headers();

        for (int i = 0, count = headers.size(); i < count; ++i) {
            String name = headers.name(i);

            // Content-Type and Content-Length were already logged from the body, so header lines
            // with those names are skipped to avoid duplicates.
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                Debugger.logDebug("OkHttpLog", name + ": " + headers.value(i));
            }
        }

        if (!hasRequestBody) {
            Debugger.logDebug("OkHttpLog", "--> END " + request.method());
        } else if (this.hasEncodedBody(request.headers())) {
            Debugger.logDebug("OkHttpLog", "--> END " + request.method() + " (encoded body omitted)");
        } else {
            MediaType contentType = requestBody.contentType();

            // File and cloud-file bodies are never copied into memory; a body with no content type
            // is skipped here as well, and no END line is logged for it.
            if (contentType != null && !TextUtils.equals(contentType.toString(), MimeType.CLOUD_FILE.getMediaType().toString())
                    && !TextUtils.equals(contentType.toString(), MimeType.FILE.getMediaType().toString())) {
                Buffer buffer = new Buffer();
                // The body is written into a fresh buffer so it can be inspected; the request
                // object itself is passed on unchanged.
                requestBody.writeTo(buffer);
                // Uses the charset named in the content type, defaulting to UTF-8 when none is
                // named.
                Charset charset = contentType.charset(UTF_8);
                Debugger.logDebug("OkHttpLog", "");

                if (isPlainText(buffer) && charset != null) {
                    Debugger.logDebug("OkHttpLog", buffer.readString(charset));
                    Debugger.logDebug("OkHttpLog", "--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    Debugger.logDebug("OkHttpLog", "--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        // The timing covers everything below this interceptor in the chain, including the network
        // round trip.
        long startNs = System.nanoTime();
        Response response;

        // 拦截器是一步一步向下执行到末尾接收到返回值在一步一步返回，
        // 在得到返回值之前拦截器通过 chain.proceed(request) 将请求一步一步传递
        if (chain != null) {
            try {
                response = chain.proceed(request);
            } catch (Exception e) {
                Debugger.logDebug("OkHttpLog", "<-- HTTP FAILED: " + e);
                // The failure is logged and rethrown unchanged, so callers see the same exception.
                throw e;
            }
        } else {
            response = null;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        //返回得到的响应体

        ResponseBody responseBody = response.body();
        long contentLength = 0;

        if (responseBody != null) {
            contentLength = responseBody.contentLength();
            // For example, a 512-byte body logs as "512-byte", and a body of unknown length logs
            // as "unknown-length".
            String bodySize = contentLength != -1L ? contentLength + "-byte" : "unknown-length";

            Debugger.logDebug("OkHttpLog", "<-- " + response.code() + (response.message().isEmpty() ? "" : ' ' + response.message()) + ' ' + response.request().url() + " (" + tookMs + "ms" + ", " + bodySize + " body" + ')');
        }

        Headers headers1 = response.headers();

        for (int i = 0, count = headers1.size(); i < count; ++i) {
            Debugger.logDebug("OkHttpLog", headers1.name(i) + ": " + headers1.value(i));
        }

        // HttpHeaders.hasBody decides from the request method, status code and headers whether a
        // body is expected; for example, a HEAD request or a 204 status has none.
        if (!HttpHeaders.hasBody(response)) {
            Debugger.logDebug("OkHttpLog", "<-- END HTTP");
        } else if (this.hasEncodedBody(response.headers())) {
            Debugger.logDebug("OkHttpLog", "<-- END HTTP (encoded body omitted)");
        } else if (responseBody != null) {
            MediaType contentType = responseBody.contentType();

            if (contentType == null
                    || TextUtils.equals(contentType.toString(), MimeType.CLOUD_FILE.getMediaType().toString())
                    || TextUtils.equals(contentType.toString(), MimeType.FILE.getMediaType().toString())) {
                Debugger.logDebug("OkHttpLog", "<-- END HTTP");
                return response;
            }

            BufferedSource source = responseBody.source();
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            Charset charset = contentType.charset(UTF_8);

            if (!this.isPlainText(buffer)) {
                Debugger.logDebug("OkHttpLog", "\n<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                return response;
            }

            // contentLength is -1 when the length is unknown, and that still logs; only a declared
            // length of zero skips the text.
            if (contentLength != 0 && charset != null) {
                Debugger.logDebug("OkHttpLog", "");
                // clone() reads from a copy, so the buffered bytes remain for the caller.
                Debugger.logDebug("OkHttpLog", buffer.clone().readString(charset));
            }

            Debugger.logDebug("OkHttpLog", "<-- END HTTP (" + buffer.size() + "-byte body)");
        }

        return response;
    }

    /**
     * A missing Content-Encoding header, or the value identity, counts as unencoded.
     */
    private boolean hasEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Samples at most 64 bytes and 16 code points, and any control character other than whitespace
     * marks the data as binary; for example, a tab or newline passes and a NUL byte fails.
     */
    private boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64L ? buffer.size() : 64L;
            buffer.copyTo(prefix, 0L, byteCount);

            for (int i = 0; i < 16; ++i) {
                if (prefix.exhausted()) {
                    break;
                }

                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException e) {
            return false;
        }
    }
}
