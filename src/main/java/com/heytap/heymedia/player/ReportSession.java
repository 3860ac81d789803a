/*
 * Bundles one HTTP exchange for reporting. An immutable outer record pairs a mutable request and
 * response, filled in through setters, with an optional throwable and a timestamp. Field holds one
 * header name and value, and the request and response each keep an array of them. Each toString
 * builds a one-line summary for logs: header arrays are printed through Arrays.toString, and a
 * throwable is rendered as its class name and message rather than a stack trace.
 */
package com.heytap.heymedia.player;

import java.util.Arrays;

/**
 * Report of one HTTP hop of a data source: the request, the response (null when none came) and the
 * error, if any, recorded at a given time.
 */
public class ReportSession {
    /**
     * The references are final, but the request and response objects stay mutable through their
     * setters after construction.
     */
    private final SessionRequest request;
    private final SessionResponse response;
    private final Throwable throwable;
    /**
     * The time this report was recorded, kept apart from the request and response timestamps; its
     * unit is whatever the caller supplies.
     */
    private final long timestamp;

    /**
     * Any argument may be null; toString copes with a null throwable and prints other nulls as
     * "null".
     */
    public ReportSession(SessionRequest request, SessionResponse response, Throwable throwable, long timestamp) {
        this.request = request;
        this.response = response;
        this.throwable = throwable;
        this.timestamp = timestamp;
    }

    public SessionRequest getRequest() {
        return request;
    }

    public SessionResponse getResponse() {
        return response;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // A null throwable prints as "null"; otherwise only the class name and message appear,
        // e.g. "java.io.IOException: timeout", never the stack trace.
        return "ReportSession{request=" + request + ", response=" + response
                + ", error=" + (throwable == null ? null : throwable.getClass().getName() + ": " + throwable.getMessage())
                + ", timestamp=" + timestamp + "}";
    }

    /**
     * One header line.
     */
    public static class Field {
        private final String name;
        private final String value;

        public Field(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Renders as "name: value", so Arrays.toString of a header array gives e.g. [Range:
            // bytes=0-].
            return name + ": " + value;
        }
    }

    /**
     * Mutable bean of what was sent; every field starts as zero or null until set, and toString
     * shows it that way.
     */
    public static class SessionRequest {
        private long timestamp;
        private String url;
        private String hostName;
        private String hostAddress;
        private String method;
        /**
         * The setter stores the caller's array itself, so later changes to that array show up here
         * and in toString.
         */
        private Field[] requestHeader;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public String getHostAddress() {
            return hostAddress;
        }

        public void setHostAddress(String hostAddress) {
            this.hostAddress = hostAddress;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public Field[] getRequestHeader() {
            return requestHeader;
        }

        public void setRequestHeader(Field[] requestHeader) {
            this.requestHeader = requestHeader;
        }

        @Override
        public String toString() {
            // With nothing but the method and URL set this prints e.g. {GET u host=null/null at 0
            // headers=null}.
            return "{" + method + " " + url + " host=" + hostName + "/" + hostAddress + " at " + timestamp
                    + " headers=" + Arrays.toString(requestHeader) + "}";
        }
    }

    /**
     * Mutable bean of what came back; code stays 0 until setCode is called.
     */
    public static class SessionResponse {
        private long timestamp;
        private int code;
        private String message;
        private String protocol;
        /**
         * Kept for callers to inspect but left out of toString.
         */
        private byte[] body;
        private Field[] reponseHeader;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public Field[] getReponseHeader() {
            return reponseHeader;
        }

        public void setReponseHeader(Field[] reponseHeader) {
            this.reponseHeader = reponseHeader;
        }

        @Override
        public String toString() {
            // The body is omitted, so a large payload never enters the log line; a null header
            // array prints as "null".
            return "{" + protocol + " " + code + " " + message + " at " + timestamp
                    + " headers=" + Arrays.toString(reponseHeader) + "}";
        }
    }
}
