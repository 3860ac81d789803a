// Stand-in for net.butterflytv.rtmp_client.RtmpClient (LibRtmp-Client-for-Android), which no
// registry serves: hands every call on to io.antmedia.rtmp_client.RtmpClient (io.antmedia:rtmp-client,
// the same API). The delegate loads the native library "rtmp-jni" when first made, so it is made in
// open(); a missing native library is reported as an RtmpIOException there rather than an Error.
package net.butterflytv.rtmp_client;

import java.io.IOException;

public class RtmpClient {
    public static final int RTMP_READ_DONE = io.antmedia.rtmp_client.RtmpClient.RTMP_READ_DONE;

    private io.antmedia.rtmp_client.RtmpClient delegate;
    private int sendTimeout = -1;
    private int receiveTimeout = -1;

    public RtmpClient() {
    }

    public void setSendTimeout(int sendTimeoutInMs) {
        sendTimeout = sendTimeoutInMs;
        if (delegate != null) {
            delegate.setSendTimeout(sendTimeoutInMs);
        }
    }

    public void setReceiveTimeout(int receiveTimeoutInMs) {
        receiveTimeout = receiveTimeoutInMs;
        if (delegate != null) {
            delegate.setReceiveTimeout(receiveTimeoutInMs);
        }
    }

    public void open(String url, boolean isPublishMode) throws RtmpIOException {
        try {
            if (delegate == null) {
                delegate = new io.antmedia.rtmp_client.RtmpClient();
                if (sendTimeout >= 0) {
                    delegate.setSendTimeout(sendTimeout);
                }
                if (receiveTimeout >= 0) {
                    delegate.setReceiveTimeout(receiveTimeout);
                }
            }
            delegate.open(url, isPublishMode);
        } catch (io.antmedia.rtmp_client.RtmpClient.RtmpIOException e) {
            throw new RtmpIOException(e.errorCode);
        } catch (LinkageError e) {
            RtmpIOException ex = new RtmpIOException(RtmpIOException.OPEN_ALLOC);
            ex.initCause(e);
            throw ex;
        }
    }

    public int read(byte[] data, int offset, int size) throws RtmpIOException, IllegalStateException {
        if (delegate == null) {
            throw new IllegalStateException("RTMP open function has not been called");
        }
        try {
            return delegate.read(data, offset, size);
        } catch (io.antmedia.rtmp_client.RtmpClient.RtmpIOException e) {
            throw new RtmpIOException(e.errorCode);
        }
    }

    public int write(byte[] data) throws RtmpIOException, IllegalStateException {
        return write(data, 0, data.length);
    }

    public int write(byte[] data, int offset, int size) throws RtmpIOException, IllegalStateException {
        if (delegate == null) {
            throw new IllegalStateException("RTMP open function has not been called");
        }
        try {
            return delegate.write(data, offset, size);
        } catch (io.antmedia.rtmp_client.RtmpClient.RtmpIOException e) {
            throw new RtmpIOException(e.errorCode);
        }
    }

    public boolean pause(boolean pause) throws RtmpIOException, IllegalStateException {
        if (delegate == null) {
            throw new IllegalStateException("RTMP open function has not been called");
        }
        try {
            return delegate.pause(pause);
        } catch (io.antmedia.rtmp_client.RtmpClient.RtmpIOException e) {
            throw new RtmpIOException(e.errorCode);
        }
    }

    public boolean isConnected() {
        return delegate != null && delegate.isConnected();
    }

    public void close() {
        if (delegate != null) {
            delegate.close();
        }
    }

    public static class RtmpIOException extends IOException {
        /**
         * Only two of the library's error-code constants are declared here; the library's
         * RtmpIOException also names others, such as OPEN_SETUP_URL and OPEN_CONNECT.
         */
        public static final int OPEN_ALLOC = io.antmedia.rtmp_client.RtmpClient.RtmpIOException.OPEN_ALLOC;
        public static final int OPEN_CONNECT_STREAM = io.antmedia.rtmp_client.RtmpClient.RtmpIOException.OPEN_CONNECT_STREAM;

        public final int errorCode;

        public RtmpIOException(int errorCode) {
            super("RTMP error: " + errorCode);
            this.errorCode = errorCode;
        }
    }
}
