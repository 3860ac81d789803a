/*
 * Common base for OkHttp request builders: adds a tag to the URL, headers and parameters handed to
 * the parent, so subclasses can attach it to the Request they build.
 */
package com.coloros.common.networklib.request;

import com.coloros.common.networklib.base.BaseRequest;
import com.coloros.common.networklib.base.BaseRequestParam;

import java.util.Map;

import okhttp3.Request;

public abstract class BaseOkhttpRequest<ParamT> extends BaseRequest<Request, ParamT> {

    protected String tag;

    public BaseOkhttpRequest(String url, String tag, Map<String, String> headers, BaseRequestParam<ParamT> requestParam) {
        super(url, headers, requestParam);
        this.tag = tag;
    }

}
