/*
 * Wraps an OkHttp-backed media data source so that every HTTP exchange made while it is open is
 * recorded and can be reported when something fails. open() clears the recorded sessions and
 * inserts this object at the front of the client's network interceptors. intercept() then adds one
 * HttpSession per network request, including each redirect hop, and read() copies the first body
 * bytes into the newest session. On a failure, wrapException() turns the recorded sessions into
 * ReportSession objects and attaches them as the cause of the thrown exception. newCall() swaps
 * each call's event listener for HttpEventListener, which logs phase timings and forwards every
 * callback to the original listener.
 */
package com.heytap.heymedia.player.datasource.okhttp;

import com.heytap.heymedia.player.ReportSession;
import com.heytap.heymedia.player.datasource.DataSpec;
import com.heytap.heymedia.player.datasource.Predicate;
import com.heytap.heymedia.player.ex.upstream.DataSource;
import com.heytap.heymedia.player.ex.upstream.TransferListener;
import com.heytap.heymedia.player.exception.ExtraException;
import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.util.ByteUtils;
import com.heytap.heymedia.player.util.ReflectUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts both as the data source the player reads from and as the OkHttp network interceptor that
 * records each request/response pair into httpSessions.
 */
public class HeytapHttpDataSource extends OkHttpDataSource implements DataSource, Interceptor {

    public static final String EVENT_HTTP_DISCONNECTED = "HTTP_DISCONNECTED_EVENT";
    public static final String EVENT_HTTP_CONNECTED = "HTTP_CONNECTED_EVENT";
    public static final String EVENT_HTTP_CLOSE = "HTTP_CLOSE_EVENT";
    public static final String EVENT_HTTP_REDIRECT = "HTTP_REDIRECT_EVENT";

    private static final String TAG = "HeytapDataSource";

    /**
     * One entry per network request in the current open/close cycle, in the order intercept() saw
     * them, with at most one placeholder appended by a failing open(). Copy-on-write so additions
     * from the interceptor do not break the walks done by logSession() and the connection lookups.
     */
    private final List<HttpSession> httpSessions = new CopyOnWriteArrayList<>();
    /**
     * Set at the start of open() and reused as the request time of the placeholder session, and
     * for the lifetime logged by close().
     */
    private long openTime = 0;
    private long closeTime = 0;
    /**
     * Cleared on the first read() of this instance and not set back in the code shown, so only the
     * first read ever is timed.
     */
    private boolean firstRead = true;
    private long firstReadTime = 0;
    /**
     * Sum of the positive byte counts returned by read(); end-of-input results are returned before
     * this is updated, so it never decreases.
     */
    private long totalBytesRead = 0;

    /**
     * Passes null for the user agent, content-type predicate, cache control and default request
     * properties, leaving their handling to the superclass.
     */
    public HeytapHttpDataSource(Call.Factory callFactory) {
        this(callFactory, null, null, null, null);
    }

    public HeytapHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate) {
        super(callFactory, userAgent, contentTypePredicate);
    }

    public HeytapHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate, CacheControl cacheControl, OkHttpDataSource.RequestProperties defaultRequestProperties) {
        super(callFactory, userAgent, contentTypePredicate, cacheControl, defaultRequestProperties);
    }

    /**
     * Removes this object from the client's interceptor list if it is still installed, in case
     * close() was never reached before the object became unreachable.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        resetInteceptor();
    }

    /**
     * Reads the client through the superclass field named callFactory and only acts when it is an
     * OkHttpClient. The list is copied, changed and written back instead of being changed in
     * place, because OkHttpClient keeps its interceptor lists unmodifiable. Because the client may
     * be shared, every call it makes while this interceptor is installed adds sessions here.
     */
    private void setupInterceptor() {
        Call.Factory callFactory = ReflectUtils.getField(HeytapHttpDataSource.this, Call.Factory.class, "callFactory");
        if (callFactory instanceof OkHttpClient) {
            final List<Interceptor> networkInterceptors = ReflectUtils.getField(callFactory, List.class, "networkInterceptors");
            // The contains check keeps repeated open() calls from installing this interceptor
            // twice.
            if (networkInterceptors != null && !networkInterceptors.contains(HeytapHttpDataSource.this)) {
                List<Interceptor> newInterceptors = new ArrayList<>(networkInterceptors);
                // Index 0 makes this the first network interceptor, so it sees the request and
                // response before any interceptor that was already in the list.
                newInterceptors.add(0, HeytapHttpDataSource.this);
                ReflectUtils.setField(callFactory, List.class, "networkInterceptors", newInterceptors);
            }
        }
    }

    /**
     * Mirror of setupInterceptor(): copies the client's network interceptor list, drops this
     * object and writes the list back, doing nothing when it is absent.
     */
    private void resetInteceptor() {
        Call.Factory callFactory = ReflectUtils.getField(HeytapHttpDataSource.this, Call.Factory.class, "callFactory");
        if (callFactory instanceof OkHttpClient) {
            List<Interceptor> networkInterceptors = ReflectUtils.getField(callFactory, List.class, "networkInterceptors");
            if (networkInterceptors != null && networkInterceptors.contains(HeytapHttpDataSource.this)) {
                List<Interceptor> newInterceptors = new ArrayList<>(networkInterceptors);
                newInterceptors.remove(HeytapHttpDataSource.this);
                ReflectUtils.setField(callFactory, List.class, "networkInterceptors", newInterceptors);
            }
        }
    }

    /**
     * Builds one ReportSession per recorded session, all stamped with the same timestamp, and
     * attaches only the failure to the last, most recent session. The result is wrapped in an
     * ExtraException around e's current cause, then written reflectively into e's cause field, so
     * callers catching e reach the report through getCause().
     */
    private void wrapException(Throwable e) {
        final long timestamp = System.currentTimeMillis();
        final List<ReportSession> reportSessions = new ArrayList<>();
        for (int i = 0; i < httpSessions.size(); i++) {
            final HttpSession httpSession = httpSessions.get(i);
            ReportSession reportSession;
            // With three sessions (a redirect, its target, then the open() placeholder), indices 0
            // and 1 get a null exception and index 2 gets e.
            if (i < httpSessions.size() -1) {
                reportSession = httpSession.makeReportSession(null, timestamp);
            } else {
                reportSession = httpSession.makeReportSession(e, timestamp);
            }
            reportSessions.add(reportSession);
        }

        Throwable reportException;
        try {
            reportException = new ExtraException(e.getCause(), reportSessions);
        } catch (StackOverflowError stackOVerflow) {
            reportException = new ExtraException(e.getCause(), reportSessions, false);
        }

        // Writes Throwable's cause field directly, since initCause() refuses to run once a cause
        // has already been set.
        ReflectUtils.setField(e, Throwable.class, "cause", reportException);
    }

    /**
     * Returns the superclass call after replacing its event listener with an HttpEventListener
     * that wraps it. The listener is looked up first on the call itself and then on the object in
     * its transmitter field; if neither holds one, the call is returned unchanged.
     */
    @Override
    protected Call newCall(Request request) {
        final Call call = super.newCall(request);
        final EventListener eventListener = ReflectUtils.getField(call, EventListener.class, "eventListener");
        if (eventListener != null) {
            ReflectUtils.setField(call, EventListener.class, "eventListener", new HttpEventListener(eventListener, HeytapHttpDataSource.this));
        } else {
            // Reached when the call has no non-null eventListener field of its own; the listener
            // then lives on the object held in the call's transmitter field.
            final Object transmitter = ReflectUtils.getField(call, Object.class, "transmitter");
            if (transmitter != null) {
                final EventListener realEventListener = ReflectUtils.getField(transmitter, EventListener.class, "eventListener");
                if (realEventListener != null) {
                    ReflectUtils.setField(transmitter, EventListener.class, "eventListener", new HttpEventListener(realEventListener, HeytapHttpDataSource.this));
                }
            }
        }
        return call;
    }

    /**
     * Same clear, install and delegate sequence as open(), without updating openTime or logging.
     * The placeholder session therefore takes whatever openTime the last open() left behind.
     */
    private long innerOpen(DataSpec dataSpec) throws OkHttpDataSource.HttpDataSourceException {
        try {
            httpSessions.clear();
            setupInterceptor();
            return super.open(dataSpec);
        } catch (Throwable e) {
            final HttpSession httpSession = new HttpSession();
            httpSession.requestTimestamp = openTime;
            httpSession.originalUrl = dataSpec.uri.toString();
            httpSessions.add(httpSession);
            logSession();
            wrapException(e);
            throw e;
        }
    }

    /**
     * Each open starts a fresh cycle: the session list is emptied before the interceptor is
     * installed, so only the requests made for this DataSpec are recorded.
     */
    @Override
    public long open(DataSpec dataSpec) throws OkHttpDataSource.HttpDataSourceException {

        openTime = System.currentTimeMillis();

        Logger.d(TAG, "Open data source: %s at %s", dataSpec.uri.toString(), Logger.formatTime(openTime));

        // On any failure, a placeholder session holding the requested URI and open time is
        // appended, so the report has an entry even when no request reached the interceptor. The
        // failure is then dumped to the log, annotated through wrapException() and rethrown
        // unchanged. Java's precise rethrow allows rethrowing the Throwable here because the try
        // block only throws HttpDataSourceException and unchecked errors.
        try {
            httpSessions.clear();
            setupInterceptor();
            return super.open(dataSpec);
        } catch (Throwable e) {
            // When the interceptor did record requests, this placeholder becomes the last entry,
            // so wrapException() attaches the failure to it rather than to the last real request.
            final HttpSession httpSession = new HttpSession();
            httpSession.requestTimestamp = openTime;
            httpSession.originalUrl = dataSpec.uri.toString();
            httpSessions.add(httpSession);
            logSession();
            wrapException(e);
            throw e;
        }
    }

    /**
     * Delegates to the superclass, then copies the returned bytes into the newest session until it
     * holds CACHE_SIZE bytes, so a later failure report can show the start of the body. On
     * failure, sessions are logged and the exception is annotated before being rethrown.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws OkHttpDataSource.HttpDataSourceException {

        if (firstRead) {
            firstReadTime = System.currentTimeMillis();
            firstRead = false;
            Logger.d(TAG, "First read at %s", Logger.formatTime(firstReadTime));
        }

        try {
            int bytesRead = super.read(buffer, offset, length);
            // A negative result (end of input) is passed straight through without caching or
            // counting.
            if (bytesRead < 0) {
                return bytesRead;
            }
            // The newest session is the last request that reached the network, which after
            // redirects is the one whose body is being read.
            if (httpSessions.size() > 0) {
                if (bytesRead > 0) {
                    HttpSession httpSession = httpSessions.get(httpSessions.size() - 1);
                    // Once 96 bytes are held, needCache() turns false and further reads skip the
                    // copy entirely.
                    if (httpSession.needCache()) {
                        httpSession.cacheBytes(buffer, offset, bytesRead);
                    }
                }
            }
            totalBytesRead = totalBytesRead + bytesRead;
            return bytesRead;
        } catch (Throwable e) {
            logSession();
            wrapException(e);
            throw e;
        }
    }

    /**
     * Closes the underlying connection first, then builds report sessions with no exception for
     * every recorded entry. The interceptor is then removed from the client and the sessions are
     * cleared, so the next open() starts empty.
     */
    @Override
    public void close() throws OkHttpDataSource.HttpDataSourceException {

        Logger.d(TAG, "Begin close..");

        super.close();

        final long timestamp = System.currentTimeMillis();
        List<ReportSession> reportSessions = new ArrayList<>();
        for (int i = 0; i < httpSessions.size(); i++) {
            HttpSession httpSession = httpSessions.get(i);
            ReportSession reportSession;
            if (i < httpSessions.size() -1) {
                reportSession = httpSession.makeReportSession(null, timestamp);
            } else {
                reportSession = httpSession.makeReportSession(null, timestamp);
            }
            reportSessions.add(reportSession);
        }
        // Collect report sessions when closing Okhttp data source

        resetInteceptor();
        // Clearing after the interceptor is removed means no new session can be added between the
        // two steps by this source's own client.
        httpSessions.clear();

        closeTime = System.currentTimeMillis();

        // For example, open at 10000 ms and close at 12500 ms logs 2500 ms; if open() was never
        // called, openTime is 0 and the value is the raw close time.
        Logger.d(TAG, "Close data source at %s. Exist time %d ms.",
                Logger.formatTime(closeTime), closeTime - openTime);
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {

    }

    /**
     * Runs once per network request, redirect hops included. The session is added before proceed()
     * so that a request that fails in transit is still listed, holding its request and connection
     * but no response.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        final HttpSession httpSession = new HttpSession();
        httpSession.requestTimestamp = System.currentTimeMillis();
        httpSession.call = chain.call();
        httpSession.connection = chain.connection();
        httpSession.request = chain.request();
        httpSessions.add(httpSession);

        // chain.connection() is non-null for network interceptors, which is why
        // makeReportSession() and getIp() can read the route and socket from the stored
        // connection.
        Response response = chain.proceed(httpSession.request);
        // Rebuilds the response around the same body object; the rebuilt copy is both stored in
        // the session and returned down the chain.
        response = response.newBuilder().body(response.body()).build();

        httpSession.response = response;

        // Redirects are only logged here; OkHttp follows them itself, and each hop comes back
        // through this method as a new session.
        if (response.isRedirect()) {
            final String location = response.header("Location");
            Logger.d(TAG, "Will redirect from %s to %s", chain.request().url(), location);
        }
        return response;
    }

    /**
     * Writes every recorded session into one error log entry, with a dashed separator between
     * neighbours. Any exception while formatting is logged and swallowed, so the caller's original
     * failure still propagates.
     */
    private void logSession() {
        try {
            StringBuilder s = new StringBuilder();
            s.append(">>>>>>>>>>>>>>>>>>>>Begin dump http request and response>>>>>>>>>>>>>>>>>>>");
            for (int i = 0; i < httpSessions.size(); i++) {
                s.append("\n" + httpSessions.get(i).toString());
                if (i < httpSessions.size() - 1) {
                    s.append("----------------------------------------------------------------------------");
                }
            }
            s.append("<<<<<<<<<<<<<<<<<<<<Finish dump http request and response<<<<<<<<<<<<<<<<<<");
            Logger.e(TAG, "%s\n", s.toString());
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Returns the URL of the first session whose stored connection is the same object as the
     * argument (identity, not equals), or null when none matches.
     */
    private String getUrlFromHttpSession(Connection connection) {
        for (HttpSession httpSession : httpSessions) {
            if (httpSession.connection != connection) {
                continue;
            }
            return httpSession.getUrl();
        }
        return null;
    }

    /**
     * Same identity lookup as getUrlFromHttpSession(), returning the remote socket address of the
     * matching session instead.
     */
    private String getIpFromHttpSession(Connection connection) {
        for (HttpSession httpSession : httpSessions) {
            if (httpSession.connection != connection) {
                continue;
            }
            return  httpSession.getIp();
        }
        return null;
    }

    public long getTotalBytesRead() {
        return totalBytesRead;
    }

    /**
     * Snapshot of one HTTP exchange, used for log dumps and failure reports, plus up to CACHE_SIZE
     * leading bytes of its response body.
     */
    private static final class HttpSession {
        /**
         * Allocated lazily by the first cacheBytes() call; stays null for sessions whose body was
         * never read.
         */
        public byte[] buffer;
        public Call call;
        public Connection connection;
        public Request request;
        public Response response;
        public long requestTimestamp = 0;
        public String originalUrl;


        /**
         * Number of leading body bytes kept per session; count tracks how many of them are filled.
         */
        private static final int CACHE_SIZE = 96;
        private int count = 0;

        public HttpSession() {}

        /**
         * True while the buffer is not yet allocated or still has free space, so read() can skip
         * copying once it is full.
         */
        public boolean needCache() {
            return buffer == null || count < buffer.length;
        }

        /**
         * Appends at most the free space left in the session buffer. Example: with count 64, a
         * 100-byte read copies only 96 - 64 = 32 bytes and leaves count at 96. A second 100-byte
         * read then returns early, because count is no longer below the buffer length.
         */
        public void cacheBytes(byte[] buffer, int offset, int readLength) {
            if (this.buffer == null) {
                this.buffer = new byte[CACHE_SIZE];
            }
            // A zero or negative length copies nothing, but the buffer is still allocated above,
            // so needCache() stays true until it is filled.
            if (readLength <= 0 || count >= this.buffer.length) {
                return;
            }
            int length = this.buffer.length - count;
            if (length > readLength) {
                length = readLength;
            }
            System.arraycopy(buffer, offset, this.buffer, count, length);
            count = count + length;
        }

        /**
         * Null for a placeholder session, which has no request and only originalUrl.
         */
        public String getUrl() {
            if (request != null && request.url() != null) {
                return request.url().toString();
            }
            return null;
        }

        /**
         * Reads the remote address of the connection's socket; any exception from the socket is
         * printed and the method returns null.
         */
        public String getIp() {
            try {
                if (connection != null && connection.socket() != null) {
                    return connection.socket().getInetAddress().getHostAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Lists the original URL, request line and headers, response status and headers, and the
         * cached body bytes. Each part is added only when its source is present, so a placeholder
         * session prints just its original URL.
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();

            if (originalUrl != null) {
                stringBuilder.append(String.format("Original URL: %s\n", originalUrl));
            }

            // The pattern ends in Z, so each timestamp carries its numeric UTC offset, such as
            // +0800, in the device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());

            if (request != null) {
                // Prefers OkHttp's own send time when a response exists, and otherwise falls back
                // to the time intercept() or open() recorded.
                stringBuilder.append(String.format("Request Time: %s\n", simpleDateFormat.format(response != null ? response.sentRequestAtMillis() : requestTimestamp)));
                stringBuilder.append("Request Headers:\n");
                stringBuilder.append(String.format("%s %s\n", request.method(), request.url().url().toString()));
                // Exceptions raised while formatting the DNS line are ignored so that the request
                // headers below are still dumped.
                try {
                    stringBuilder.append(String.format("DNS: %s/%s\n", connection.route().socketAddress().getAddress().toString()));
                } catch (Exception ignore) {
                }
                final Headers headers = request.headers();
                for (int i = 0; i < headers.size(); i++) {
                    stringBuilder.append(String.format("    %s: %s\n", headers.name(i), headers.value(i)));
                }
            }
            if (response != null) {
                stringBuilder.append("Response Time: " + simpleDateFormat.format(response.receivedResponseAtMillis()) + "\n");
                stringBuilder.append("Response Headers:\n");
                stringBuilder.append(String.format("    %s %d %s\n", response.protocol().toString(), response.code(), response.message()));
                final Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                    stringBuilder.append(String.format("    %s: %s\n", headers.name(i), headers.value(i)));
                }
            }

            // Only the filled part of the buffer, 0 to count, is rendered as readable text.
            if (buffer != null && count > 0) {
                stringBuilder.append("Response Body:\n");
                stringBuilder.append(ByteUtils.bytesToHumanReadableString(buffer, 0, count));
            }
            return stringBuilder.toString();
        }

        /**
         * Converts the session into a ReportSession stamped with reportTimestamp. A session with a
         * request reports its URL, route address, method and headers. A placeholder reports only
         * its original URL and open time. The response part stays null until a response was
         * stored.
         */
        private ReportSession makeReportSession(Throwable e, long reportTimestamp) {
            ReportSession.SessionRequest reportRequest = new ReportSession.SessionRequest();
            if (request != null) {
                reportRequest.setTimestamp(requestTimestamp);
                reportRequest.setUrl(request.url().url().toString());
                // Takes the address of the route the connection used, which may differ from the
                // URL host when a proxy is in use.
                final InetAddress address = connection.route().socketAddress().getAddress();
                if (address != null) {
                    String[] hostNameAndAddress = address.toString().split("/");
                    if (hostNameAndAddress.length == 2) {
                        reportRequest.setHostName(hostNameAndAddress[0]);
                    }
                    reportRequest.setHostAddress(address.getHostAddress());
                }
                reportRequest.setMethod(request.method());

                ReportSession.Field[] requestHeaders = new ReportSession.Field[request.headers().size()];
                for (int i = 0; i < request.headers().size(); i++) {
                    requestHeaders[i] = new ReportSession.Field(request.headers().name(i), request.headers().value(i));
                }
                reportRequest.setRequestHeader(requestHeaders);
            } else {
                reportRequest.setTimestamp(requestTimestamp);
                reportRequest.setUrl(originalUrl);
            }

            // Stays null when the exchange failed before a response arrived, and ReportSession is
            // built with a null response in that case.
            ReportSession.SessionResponse reportResponse = null;
            if (response != null) {
                reportResponse = new ReportSession.SessionResponse();
                reportResponse.setTimestamp(response.receivedResponseAtMillis());
                reportResponse.setCode(response.code());
                reportResponse.setMessage(response.message());
                reportResponse.setProtocol(response.protocol().toString());
                // The body is attached only after read() has cached at least one byte for this
                // session.
                if (buffer != null && count > 0) {
                    reportResponse.setBody(ByteBuffer.wrap(buffer, 0, count).array());
                }

                ReportSession.Field[] responseHeaders = new ReportSession.Field[response.headers().size()];
                for (int i = 0; i < response.headers().size(); i++) {
                    responseHeaders[i] = new ReportSession.Field(response.headers().name(i), response.headers().value(i));
                }
                reportResponse.setReponseHeader(responseHeaders);
            }

            return new ReportSession(reportRequest, reportResponse, e, reportTimestamp);
        }
    }

    /**
     * Decorator that records the wall-clock time of each call phase, logs start times and elapsed
     * milliseconds, and then forwards every callback unchanged to the listener it replaced.
     */
    private static final class HttpEventListener extends EventListener {

        private EventListener originalEventListener;
        /**
         * Holds the data source only weakly, so a listener still attached to a call does not keep
         * the data source reachable.
         */
        private final WeakReference<HeytapHttpDataSource> source;

        /**
         * Timestamps for each phase; an end event logs the difference from its matching start
         * field. These are per-listener fields, so each call wrapped in newCall() gets its own
         * set.
         */
        private long callStartTime = 0;
        private long callEndTime = 0;
        private long dnsStartTime = 0;
        private long dnsEndTime = 0;
        private long connectStartTime = 0;
        private long connectEndTime = 0;
        private long secureConnectStartTime = 0;
        private long secureConnectEndTime = 0;
        private long requestHeadersStartTime = 0;
        private long requestHeadersEndTime = 0;
        private long requestBodyStartTime = 0;
        private long requestBodyEndTime = 0;
        private long responseHeadersStartTime = 0;
        private long responseHeadersEndTime = 0;
        private long responseBodyStartTime = 0;
        private long responseBodyEndTime = 0;

        /**
         * The wrapped listener may be null, and each callback checks for that before forwarding.
         */
        public HttpEventListener(EventListener eventListener, HeytapHttpDataSource source) {
            this.originalEventListener = eventListener;
            this.source = new WeakReference<>(source);
        }


        /**
         * Records the call start without logging; callEnd() later logs the difference as the
         * call's lifetime.
         */
        @Override
        public void callStart(Call call) {
            callStartTime = System.currentTimeMillis();
            if (originalEventListener != null) {
                this.originalEventListener.callStart(call);
            }
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            dnsStartTime = System.currentTimeMillis();
            Logger.d(TAG, "DNS start at %s", Logger.formatTime(dnsStartTime));
            if (originalEventListener != null) {
                this.originalEventListener.dnsStart(call, domainName);
            }
        }

        /**
         * Example: dnsStart at 1000 ms and dnsEnd at 1040 ms logs "Spend 40 ms"; if dnsStart never
         * ran, the start field is 0 and the logged value is the raw end time.
         */
        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            dnsEndTime = System.currentTimeMillis();
            Logger.d(TAG, "DNS end at %s. Spend %d ms.", Logger.formatTime(dnsEndTime), dnsEndTime - dnsStartTime);
            if (originalEventListener != null) {
                this.originalEventListener.dnsEnd(call, domainName, inetAddressList);
            }
        }

        /**
         * Connect timing covers the whole TCP connection setup; when TLS is used, the
         * secure-connect callbacks fire between connectStart and connectEnd.
         */
        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            connectStartTime = System.currentTimeMillis();
            Logger.d(TAG,  "Connect start at %s", Logger.formatTime(connectStartTime));
            if (originalEventListener != null) {
                this.originalEventListener.connectStart(call, inetSocketAddress, proxy);
            }
        }

        @Override
        public void secureConnectStart(Call call) {
            secureConnectStartTime = System.currentTimeMillis();
            Logger.d(TAG,  "Secure connect start at %s", Logger.formatTime(secureConnectStartTime));
            if (originalEventListener != null) {
                this.originalEventListener.secureConnectStart(call);
            }
        }

        /**
         * Logs the TLS handshake time measured from secureConnectStart(), then forwards the
         * handshake unchanged.
         */
        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            secureConnectEndTime = System.currentTimeMillis();
            Logger.d(TAG,  "Secure connect end at %s. Spend %d ms.",
                    Logger.formatTime(secureConnectEndTime), secureConnectEndTime - secureConnectStartTime);
            if (originalEventListener != null) {
                this.originalEventListener.secureConnectEnd(call, handshake);
            }
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            connectEndTime = System.currentTimeMillis();
            Logger.d(TAG,  "Connect end at %s. Spend %d ms.",
                    Logger.formatTime(connectEndTime), connectEndTime - connectStartTime);
            if (originalEventListener != null) {
                this.originalEventListener.connectEnd(call, inetSocketAddress, proxy, protocol);
            }
        }

        /**
         * Forwards failed connection attempts without recording any timing, so connectEndTime
         * keeps its last value.
         */
        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            if (originalEventListener != null) {
                this.originalEventListener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
            }
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            if (originalEventListener != null) {
                this.originalEventListener.connectionAcquired(call, connection);
            }
        }

        /**
         * Logs the release time and forwards; the data source is read from the weak reference,
         * which returns null once it has been collected.
         */
        @Override
        public void connectionReleased(Call call, Connection connection) {
            Logger.d(TAG, "Connection released at %s.", Logger.formatTime(System.currentTimeMillis()));
            final HeytapHttpDataSource source = this.source.get();
            if (originalEventListener != null) {
                this.originalEventListener.connectionReleased(call, connection);
            }
        }

        /**
         * The request header and body callbacks follow the same record, log and forward pattern,
         * each end logging the time since its matching start.
         */
        @Override
        public void requestHeadersStart(Call call) {
            requestHeadersStartTime = System.currentTimeMillis();
            Logger.d(TAG,  "Request headers start at %s.",
                    Logger.formatTime(requestHeadersStartTime));
            if (originalEventListener != null) {
                this.originalEventListener.requestHeadersStart(call);
            }
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            requestHeadersEndTime = System.currentTimeMillis();
            Logger.d(TAG, "Request headers end at %s. Spend %d ms.",
                    Logger.formatTime(requestHeadersEndTime), requestHeadersEndTime - requestHeadersStartTime);
            if (originalEventListener != null) {
                this.originalEventListener.requestHeadersEnd(call, request);
            }
        }

        @Override
        public void requestBodyStart(Call call) {
            requestBodyStartTime = System.currentTimeMillis();
            Logger.d(TAG, "Request body start at %s.",
                    Logger.formatTime(requestBodyStartTime));
            if (originalEventListener != null) {
                this.originalEventListener.requestBodyStart(call);
            }
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            requestBodyEndTime = System.currentTimeMillis();
            Logger.d(TAG, "Request body end at %s. Spend %d ms.",
                    Logger.formatTime(requestBodyEndTime), requestBodyEndTime - requestBodyStartTime);
            if (originalEventListener != null) {
                this.originalEventListener.requestBodyEnd(call, byteCount);
            }
        }

        /**
         * Response header and body timing follows the same pattern, measured from when OkHttp
         * starts reading the response.
         */
        @Override
        public void responseHeadersStart(Call call) {
            responseHeadersStartTime = System.currentTimeMillis();
            Logger.d(TAG,  "Response headers start at %s.",
                    Logger.formatTime(responseHeadersStartTime));
            if (originalEventListener != null) {
                this.originalEventListener.responseHeadersStart(call);
            }
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            responseHeadersEndTime = System.currentTimeMillis();
            Logger.d(TAG, "Response headers end at %s. Spend %d ms.",
                    Logger.formatTime(responseHeadersEndTime), responseHeadersEndTime - responseHeadersStartTime);
            if (originalEventListener != null) {
                this.originalEventListener.responseHeadersEnd(call, response);
            }
        }

        @Override
        public void responseBodyStart(Call call) {
            responseBodyStartTime = System.currentTimeMillis();
            Logger.d(TAG,  "Response body start at %s.",
                    Logger.formatTime(responseBodyStartTime));
            if (originalEventListener != null) {
                this.originalEventListener.responseBodyStart(call);
            }
        }

        /**
         * byteCount is forwarded to the wrapped listener but not logged here; the log shows only
         * the elapsed time since responseBodyStart().
         */
        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            responseBodyEndTime = System.currentTimeMillis();
            Logger.d(TAG,  "Response body end at %s. Spend %d ms.",
                    Logger.formatTime(responseBodyEndTime), responseBodyEndTime - responseBodyStartTime);
            if (originalEventListener != null) {
                this.originalEventListener.responseBodyEnd(call, byteCount);
            }
        }

        /**
         * Logs the call's total lifetime, measured from callStart().
         */
        @Override
        public void callEnd(Call call) {
            callEndTime = System.currentTimeMillis();
            Logger.d(TAG,  "Call end at %s. Call exist %d ms.",
                    Logger.formatTime(callEndTime), callEndTime - callStartTime);
            if (originalEventListener != null) {
                this.originalEventListener.callEnd(call);
            }
        }

        /**
         * Failures are only forwarded; no timing is recorded, and the data source reports failures
         * itself through wrapException().
         */
        @Override
        public void callFailed(Call call, IOException ioe) {
            if (originalEventListener != null) {
                this.originalEventListener.callFailed(call, ioe);
            }
        }
    }
}
