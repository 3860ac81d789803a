/*
 * Lets a single request override the client's connect, read and write timeouts, in milliseconds,
 * through the connect_timeout, read_timeout and write_timeout headers, then proceeds on a chain
 * carrying the chosen values.
 */
package com.coloros.common.webservice;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TimeUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutInterceptor implements Interceptor {
    private static final String TAG = "TimeoutInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // During TimeUtil's offline period null is returned without proceeding.
        if (TimeUtil.isOfflinePeriod()) {
            return null;
        }
        Request request = chain.request();
        // Defaults come from the client, which WebServiceFactory sets to 10 seconds each, read
        // here as 10000 ms.
        int connectTimeout = chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();
        int writeTimeout = chain.writeTimeoutMillis();
        String newConnectTimeout = request.header("connect_timeout");
        String newReadTimeout = request.header("read_timeout");
        String newWriteTimeout = request.header("write_timeout");
        // A header that is missing, empty or not an integer leaves the default in place, and a
        // parse failure is only logged; for example, read_timeout 30000 gives 30 seconds, while
        // connect_timeout abc keeps 10000.
        if (!TextUtils.isEmpty(newConnectTimeout)) {
            try {
                connectTimeout = Integer.parseInt(newConnectTimeout);
            } catch (Exception e) {
                Debugger.logError(TAG, "connect timeout error.");
            }
        }
        if (!TextUtils.isEmpty(newReadTimeout)) {
            try {
                readTimeout = Integer.parseInt(newReadTimeout);
            } catch (Exception e) {
                Debugger.logError(TAG, "read timeout error.");
            }
        }
        if (!TextUtils.isEmpty(newWriteTimeout)) {
            try {
                writeTimeout = Integer.parseInt(newWriteTimeout);
            } catch (Exception e) {
                Debugger.logError(TAG, "write timeout error.");
            }
        }
        Debugger.logDebug(TAG,"connect timeout : " + connectTimeout + "; read timeout : " + readTimeout + "; write timeout : " + writeTimeout);
        if (chain != null) {
            // The with* calls give a chain for this call only, and OkHttp rejects them from a
            // network interceptor, so this must stay an application interceptor; the timeout
            // headers stay on the request that is sent.
            return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .proceed(request);
        } else {
            return null;
        }
    }
}
