/*
 * Sends a string as a UTF-8 text/plain body. The constructor passes no listener, so progress
 * listener stays null.
 */
package com.coloros.common.networklib.param;

import com.coloros.common.networklib.body.RequestBodyImpl;
import com.coloros.common.networklib.other.MimeType;

import okhttp3.RequestBody;

public class TextRequestParam extends BaseOkhttpRequestParam<String> {
    public TextRequestParam(String text) {
        super(text);
    }

    @Override
    public RequestBody createRequestBody() {
        return new RequestBodyImpl(RequestBody.create(MimeType.TEXT.getMediaType(), getParam()), listener);
    }
}
