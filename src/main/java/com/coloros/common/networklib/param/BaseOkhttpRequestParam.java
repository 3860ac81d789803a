/*
 * Base for parameters that turn a payload into an OkHttp RequestBody. It holds an optional
 * ProgressListener, null unless given, which subclasses pass to the body they create.
 */
package com.coloros.common.networklib.param;

import com.coloros.common.networklib.base.BaseRequestParam;
import com.coloros.common.networklib.callback.ProgressListener;

import okhttp3.RequestBody;

public abstract class BaseOkhttpRequestParam<Param> extends BaseRequestParam<Param> {
    protected ProgressListener listener;

    public BaseOkhttpRequestParam(Param param) {
        this(param, null);
    }

    public BaseOkhttpRequestParam(Param param, ProgressListener listener) {
        super(param);
        this.listener = listener;
    }

    public abstract RequestBody createRequestBody();
}
