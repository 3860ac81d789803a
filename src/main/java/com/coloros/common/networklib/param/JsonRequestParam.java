/*
 * Serializes the parameter object with JsonUtil and sends it as a UTF-8 application/json body,
 * wrapped together with the optional progress listener.
 */
package com.coloros.common.networklib.param;

import com.coloros.common.networklib.body.RequestBodyImpl;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.JsonUtil;

import okhttp3.RequestBody;

public class JsonRequestParam extends BaseOkhttpRequestParam<Object> {
    public JsonRequestParam(Object param) {
        this(param, null);
    }

    public JsonRequestParam(Object param, ProgressListener listener) {
        super(param, listener);
    }

    /** The parameter object as the JSON text this request sends. */
    public String toJsonString() {
        return JsonUtil.toJson(getParam());
    }

    @Override
    public RequestBody createRequestBody() {
        // The object is serialized anew on each call, using the same JsonUtil call as
        // toJsonString, so both produce the same text for an unchanged object.
        return new RequestBodyImpl(RequestBody.create(MimeType.JSON.getMediaType(), JsonUtil.toJson(getParam())), listener);
    }
}
