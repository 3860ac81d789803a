/*
 * Builds an OkHttp GET request: when the parameter wraps a FormBody, its pairs move into the URL
 * query string instead of a body, then the tag and any headers are set; build() just delegates to
 * buildRequest().
 */
package com.coloros.common.networklib.request;

import com.coloros.common.networklib.base.BaseRequestParam;
import com.coloros.common.networklib.body.RequestBodyImpl;
import com.coloros.common.networklib.param.FormRequestParam;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetOkhttpRequest extends BaseOkhttpRequest {

    private FormRequestParam formParam;

    @Override
    public Request build() {
        return buildRequest();
    }

    public GetOkhttpRequest(String url, String tag, Map headers, BaseRequestParam requestParam) {
        super(url, tag, headers, requestParam);
        // The parameter must be a FormRequestParam or null; any other type makes this cast throw
        // ClassCastException at construction.
        formParam = (FormRequestParam) requestParam;
    }

    public Request buildRequest() {
        /*get请求，这里没有用get的param，只是把formParam设置到url中*/
        if (formParam != null && formParam.createRequestBody() instanceof RequestBodyImpl) {
            // createRequestBody() is called a second time here, and the cast assumes the wrapped
            // delegate is a FormBody.
            FormBody formBody = (FormBody) (((RequestBodyImpl) (formParam.createRequestBody())).getDelegate());

            if (null != formBody && formBody.size() > 0) {
                HttpUrl.Builder httpBuilder = HttpUrl.get(url).newBuilder();
                for (int i = 0; i < formBody.size(); i++) {
                    httpBuilder.addQueryParameter(formBody.name(i), formBody.value(i));
                }
                url = httpBuilder.build().toString();
            }
        }

        // the Object cast selects the tag overload rather than the url one
        Request.Builder requestBuilder = new Request.Builder()
                .tag((Object) tag)
                .url(url)
                .get();

        // Headers are applied as one whole set; a null or empty map leaves the builder's defaults
        // in place.
        if (null != headers && headers.size() > 0) {
            requestBuilder.headers(Headers.of(headers));
        }
        return requestBuilder.build();
    }
}
