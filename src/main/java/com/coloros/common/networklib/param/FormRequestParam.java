/*
 * Sends a map of values as a URL-encoded form body, wrapped in RequestBodyImpl together with the
 * optional progress listener.
 */
package com.coloros.common.networklib.param;

import com.coloros.common.networklib.body.RequestBodyImpl;
import com.coloros.common.networklib.callback.ProgressListener;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class FormRequestParam extends BaseOkhttpRequestParam<Map<String, Object>> {

    public FormRequestParam(Map<String, Object> param) {
        this(param, null);
    }

    public FormRequestParam(Map<String, Object> param, ProgressListener listener) {
        super(param, listener);
    }

    @Override
    public RequestBody createRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        Map<String, Object> params = getParam();
        // A null or empty map yields an empty form body rather than an error.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are turned into text with String.valueOf, so {"page": 2} sends page=2 and
                // a null value sends the text "null".
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new RequestBodyImpl(builder.build(), listener);
    }

}
