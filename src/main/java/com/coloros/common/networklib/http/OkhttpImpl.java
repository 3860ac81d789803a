/*
 * Implements IHttp by running requests synchronously through OkHttp. execute chooses the shared
 * HttpClient's SSL client for https URLs and its plain client otherwise, casts the built request
 * to an OkHttp Request, and wraps the blocking response in OkhttpResponse. The two factory methods
 * choose the request class: createRequest builds a GetOkhttpRequest and createAsyncRequest builds
 * a PostOkhttpRequest, each with the caller's method string.
 */
package com.coloros.common.networklib.http;

import com.coloros.common.networklib.HttpClient;
import com.coloros.common.networklib.base.BaseRequest;
import com.coloros.common.networklib.base.BaseRequestParam;
import com.coloros.common.networklib.base.BaseResponse;
import com.coloros.common.networklib.base.IHttp;
import com.coloros.common.networklib.exception.NetException;
import com.coloros.common.networklib.request.GetOkhttpRequest;
import com.coloros.common.networklib.request.PostOkhttpRequest;
import com.coloros.common.networklib.response.OkhttpResponse;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TimeUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *@descri: okttp请求实现
 **/
public class OkhttpImpl implements IHttp {
    @Override
    public BaseResponse execute(BaseRequest baseRequest) throws NetException, IOException {
        // During the offline period no call is made and null is returned, so callers must handle a
        // null response.
        if (TimeUtil.isOfflinePeriod()){
            return null;
        }
        // HttpUrl.get throws IllegalArgumentException for a malformed or non-HTTP URL.
        HttpUrl httpUrl = HttpUrl.get(baseRequest.getUrl());
        HttpClient httpClient = HttpClient.getInstance();

        OkHttpClient okHttpClient = httpUrl.isHttps() ? httpClient.getSslClient()
                : httpClient.getClient();

        // build() must return an OkHttp Request here, or this cast throws ClassCastException.
        Request request = (Request) baseRequest.build();
        Debugger.logDebug("OkhttpImpl", "doRequest:" + request + "\n headers:" + request.headers().toString());
        // This blocks the calling thread until headers arrive; network failures surface as
        // IOException.
        Response response = okHttpClient.newCall(request).execute();
        return new OkhttpResponse(response);
    }

    @Override
    public BaseRequest createRequest(String url, String method, Map<String, String> headers, BaseRequestParam requestParam) {
        return new GetOkhttpRequest(url, method, headers, requestParam);
    }

    @Override
    public BaseRequest createAsyncRequest(String url, String method, Map<String, String> headers, BaseRequestParam requestParam) {
        return new PostOkhttpRequest(url, method, headers, requestParam);
    }
}
