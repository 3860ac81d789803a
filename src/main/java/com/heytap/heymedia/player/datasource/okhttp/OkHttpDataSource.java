/*
 * Reads one HTTP resource range per open, read and close cycle. open builds a GET from the spec
 * with default headers, then per-instance headers, Range and User-Agent. It executes the GET
 * synchronously, rejects non-2xx codes and refused content types, and works out how many bytes to
 * skip and to read. read first discards the bytes to skip, then copies body bytes bounded by the
 * expected length and tells the transfer listeners. close reports the end and releases the
 * response; one instance holds only one response at a time.
 */
package com.heytap.heymedia.player.datasource.okhttp;

import android.net.Uri;

import com.heytap.heymedia.player.datasource.DataSpec;
import com.heytap.heymedia.player.datasource.Predicate;
import com.heytap.heymedia.player.ex.upstream.DataSource;
import com.heytap.heymedia.player.ex.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP data source on OkHttp: opens a GET for the spec's range (Range header), checks the response
 * code and content type, skips to the position when the server ignored the range, and reads the
 * body.
 */
public class OkHttpDataSource implements DataSource {
    /**
     * Shared by all instances, because its content is never read after skipping.
     */
    private static final byte[] SKIP_BUFFER = new byte[4096];

    /**
     * An error while opening, reading or closing.
     */
    public static class HttpDataSourceException extends IOException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;
        public static final int TYPE_CLOSE = 3;

        /**
         * Which phase failed: TYPE_OPEN, TYPE_READ or TYPE_CLOSE.
         */
        public final int type;
        /**
         * The spec being served when the failure happened.
         */
        public final DataSpec dataSpec;

        public HttpDataSourceException(DataSpec dataSpec, int type) {
            super();
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, DataSpec dataSpec, int type) {
            super(message);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(IOException cause, DataSpec dataSpec, int type) {
            super(cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec, int type) {
            super(message, cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }
    }

    /**
     * The server answered outside 200-299.
     */
    public static final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;
        /**
         * The failed response's headers, captured in open before the connection is closed.
         */
        public final Map<String, List<String>> headerFields;

        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec) {
            super("Response code: " + responseCode, dataSpec, TYPE_OPEN);
            this.responseCode = responseCode;
            this.headerFields = headerFields;
        }
    }

    /**
     * The content type was refused by the predicate.
     */
    public static final class InvalidContentTypeException extends HttpDataSourceException {
        /**
         * May be null when the response carried no Content-Type.
         */
        public final String contentType;

        public InvalidContentTypeException(String contentType, DataSpec dataSpec) {
            super("Invalid content type: " + contentType, dataSpec, TYPE_OPEN);
            this.contentType = contentType;
        }
    }

    /**
     * Request headers, kept so that a snapshot can be taken for each request.
     */
    public static final class RequestProperties {
        private final Map<String, String> requestProperties = new HashMap<>();
        /**
         * Cached unmodifiable copy; every mutation sets it to null, so the next getSnapshot
         * rebuilds it.
         */
        private Map<String, String> snapshot;

        public synchronized void set(String name, String value) {
            snapshot = null;
            requestProperties.put(name, value);
        }

        public synchronized void remove(String name) {
            snapshot = null;
            requestProperties.remove(name);
        }

        public synchronized void clear() {
            snapshot = null;
            requestProperties.clear();
        }

        /**
         * Repeated requests with unchanged headers reuse one copy; synchronized, so a snapshot
         * never sees a half-applied change.
         */
        public synchronized Map<String, String> getSnapshot() {
            if (snapshot == null) {
                snapshot = Collections.unmodifiableMap(new HashMap<>(requestProperties));
            }
            return snapshot;
        }
    }

    private final Call.Factory callFactory;
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final CacheControl cacheControl;
    /**
     * May be null and may be shared; requestProperties below belongs to this instance and wins on
     * a clash, because it is applied later.
     */
    private final RequestProperties defaultRequestProperties;
    private final RequestProperties requestProperties = new RequestProperties();
    private final List<TransferListener> listeners = new CopyOnWriteArrayList<>();

    private DataSpec dataSpec;
    private Response response;
    private InputStream responseByteStream;
    private boolean opened;
    /**
     * Per-open state: open sets bytesToSkip and bytesToRead, and bytesSkipped and bytesRead count
     * progress; bytesToRead is LENGTH_UNSET when the length is unknown.
     */
    private long bytesToSkip;
    private long bytesToRead;
    private long bytesSkipped;
    private long bytesRead;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate) {
        this(callFactory, userAgent, contentTypePredicate, null, null);
    }

    public OkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate,
                            CacheControl cacheControl, RequestProperties defaultRequestProperties) {
        // Only the call factory is required; the user agent, predicate, cache control and default
        // headers may all be null.
        if (callFactory == null) {
            throw new NullPointerException("callFactory");
        }
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.cacheControl = cacheControl;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        listeners.add(transferListener);
    }

    @Override
    public Uri getUri() {
        // Reports the final request URL, which after redirects may differ from the spec's URI;
        // null before open and after close.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    public Map<String, List<String>> getResponseHeaders() {
        // An empty map rather than null when no response is held.
        return response == null ? Collections.<String, List<String>>emptyMap() : response.headers().toMultimap();
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    /**
     * Makes the call for a request; subclasses may watch or wrap it.
     */
    protected Call newCall(Request request) {
        return callFactory.newCall(request);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        // The counters reset on every open; bytesToSkip and bytesToRead are overwritten below.
        this.dataSpec = dataSpec;
        this.bytesRead = 0;
        this.bytesSkipped = 0;
        Request request = makeRequest(dataSpec);
        // A blocking call on the caller's thread; a network failure becomes a TYPE_OPEN exception
        // that names the URI.
        try {
            response = newCall(request).execute();
            responseByteStream = response.body().byteStream();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e,
                    dataSpec, HttpDataSourceException.TYPE_OPEN);
        }

        int responseCode = response.code();
        // isSuccessful means 200 to 299; headers are copied before closing, because the response
        // reference is dropped on close.
        if (!response.isSuccessful()) {
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeConnectionQuietly();
            throw new InvalidResponseCodeException(responseCode, headers, dataSpec);
        }

        ResponseBody body = response.body();
        // A missing Content-Type reaches the predicate as null, so the predicate decides whether
        // to accept it.
        String contentType = body.contentType() == null ? null : body.contentType().toString();
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
            closeConnectionQuietly();
            throw new InvalidContentTypeException(contentType, dataSpec);
        }

        // A 200 to a ranged request means the server sent the whole resource: skip to the position.
        bytesToSkip = responseCode == 200 && dataSpec.position != 0 ? dataSpec.position : 0;

        // An explicit length wins; otherwise it is the Content-Length minus any skip, e.g. a 200
        // of 5000 bytes for position 1200 leaves 3800, and with no Content-Length the read runs
        // until the stream ends.
        if (dataSpec.length != DataSpec.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = body.contentLength();
            bytesToRead = contentLength != -1 ? (contentLength - bytesToSkip) : DataSpec.LENGTH_UNSET;
        }

        // Set only after every check has passed, so close after a failed open sends no
        // onTransferEnd.
        opened = true;
        for (TransferListener listener : listeners) {
            listener.onTransferStart(this, dataSpec);
        }
        // Returns bytesToRead, so -1 tells the caller the length is unknown, as DataSource.open
        // specifies.
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            // The skip runs lazily on the first read, so open does not block while downloading the
            // bytes to discard.
            skipInternal();
            return readInternal(buffer, offset, readLength);
        } catch (IOException e) {
            // Any IO failure, including an interruption or an early end, is wrapped as TYPE_READ
            // with the current spec.
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        // Guarded, so a repeated close does nothing and listeners hear at most one end per
        // successful open.
        if (opened) {
            opened = false;
            for (TransferListener listener : listeners) {
                listener.onTransferEnd(this, dataSpec);
            }
            closeConnectionQuietly();
        }
    }

    protected final long bytesSkipped() {
        return bytesSkipped;
    }

    protected final long bytesRead() {
        return bytesRead;
    }

    /**
     * LENGTH_UNSET passes through unchanged; otherwise, e.g., 3800 to read with 1000 already read
     * leaves 2800.
     */
    protected final long bytesRemaining() {
        return bytesToRead == DataSpec.LENGTH_UNSET ? bytesToRead : bytesToRead - bytesRead;
    }

    private Request makeRequest(DataSpec dataSpec) throws HttpDataSourceException {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL,
        // which becomes a Malformed URL error.
        HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        if (url == null) {
            throw new HttpDataSourceException("Malformed URL", dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        // Defaults are applied first and the instance's own headers second; header() replaces any
        // earlier value, so a name set in both is sent with the instance value.
        if (defaultRequestProperties != null) {
            for (Map.Entry<String, String> property : defaultRequestProperties.getSnapshot().entrySet()) {
                builder.header(property.getKey(), property.getValue());
            }
        }
        for (Map.Entry<String, String> property : requestProperties.getSnapshot().entrySet()) {
            builder.header(property.getKey(), property.getValue());
        }
        long position = dataSpec.position;
        long length = dataSpec.length;
        // Range is sent only when needed: position 1000 with length 500 gives bytes=1000-1499,
        // position 1000 with an unset length gives bytes=1000-, and position 0 with an unset
        // length sends none.
        if (position != 0 || length != DataSpec.LENGTH_UNSET) {
            String rangeRequest = "bytes=" + position + "-";
            if (length != DataSpec.LENGTH_UNSET) {
                rangeRequest += (position + length - 1);
            }
            builder.addHeader("Range", rangeRequest);
        }
        if (userAgent != null) {
            builder.addHeader("User-Agent", userAgent);
        }
        return builder.build();
    }

    private void skipInternal() throws IOException {
        // A fast path once the skip is done, so every later read costs only this comparison.
        if (bytesSkipped == bytesToSkip) {
            return;
        }
        while (bytesSkipped != bytesToSkip) {
            // At most 4096 bytes per pass; the cast cannot overflow, because the min is bounded by
            // the buffer size.
            int readLength = (int) Math.min(bytesToSkip - bytesSkipped, SKIP_BUFFER.length);
            int read = responseByteStream.read(SKIP_BUFFER, 0, readLength);
            // Checked after each chunk, so a cancelled thread stops a long skip instead of running
            // it to the end.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            // The body ended before the requested position; read wraps this EOFException as
            // TYPE_READ.
            if (read == -1) {
                throw new java.io.EOFException();
            }
            bytesSkipped += read;
        }
    }

    private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 without touching the stream or the end-of-input check.
        if (readLength == 0) {
            return 0;
        }
        if (bytesToRead != DataSpec.LENGTH_UNSET) {
            long bytesRemaining = bytesToRead - bytesRead;
            // Reaching the expected length ends input, even if the server has more bytes.
            if (bytesRemaining == 0) {
                return RESULT_END_OF_INPUT;
            }
            // Clamps the request so a read never passes the range: asking for 32768 with 100 left
            // reads at most 100.
            readLength = (int) Math.min(readLength, bytesRemaining);
        }
        int read = responseByteStream.read(buffer, offset, readLength);
        // A stream end is normal only when the length is unknown; with a known length it means the
        // body was short, so EOFException.
        if (read == -1) {
            if (bytesToRead != DataSpec.LENGTH_UNSET) {
                throw new java.io.EOFException();
            }
            return RESULT_END_OF_INPUT;
        }
        bytesRead += read;
        // Listeners hear only body bytes; skipped bytes are never reported.
        for (TransferListener listener : listeners) {
            listener.onBytesTransferred(this, dataSpec, read);
        }
        return read;
    }

    /**
     * Closing the body releases the connection; clearing both references makes getUri and
     * getResponseHeaders treat the source as closed.
     */
    private void closeConnectionQuietly() {
        if (response != null) {
            try {
                response.body().close();
            } catch (Exception ignored) {
            }
            response = null;
        }
        responseByteStream = null;
    }
}
