/*
 * Builds an OkHttp POST request whose body comes from the request parameter, with the tag and
 * optional headers set; build() delegates to buildRequest().
 */
package com.coloros.common.networklib.request;

import com.coloros.common.networklib.base.BaseRequestParam;
import com.coloros.common.networklib.param.BaseOkhttpRequestParam;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public class PostOkhttpRequest extends BaseOkhttpRequest {

    @Override
    public Request build() {
        return buildRequest();
    }

    public PostOkhttpRequest(String url, String tag, Map headers, BaseRequestParam requestParam) {
        super(url, tag, headers, requestParam);
    }

    public Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder()
                .tag((Object) tag)
                .url(url)
                .post((((BaseOkhttpRequestParam) requestParam).createRequestBody()));

        // A null or empty header map leaves OkHttp's defaults untouched.
        if (null != headers && headers.size() > 0) {
            requestBuilder.headers(Headers.of(headers));
        }
        return requestBuilder.build();
    }

}
