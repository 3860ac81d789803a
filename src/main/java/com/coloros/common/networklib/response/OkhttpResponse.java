/*
 * Turns an OkHttp Response into a ResponseBean. A 2xx status gives code 0 with the converted data.
 * It gives code 1 when the converter is null or returns null. Any other status gives code -1 with
 * an error message. The response is closed afterwards, and the bean is logged as JSON.
 */
package com.coloros.common.networklib.response;

import android.text.TextUtils;

import com.coloros.common.networklib.ResponseBean;
import com.coloros.common.networklib.base.BaseResponse;
import com.coloros.common.networklib.base.IResponseConvert;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.internal.Util;

public class OkhttpResponse extends BaseResponse<Response> {

    public OkhttpResponse(Response data) {
        super(data);
    }

    @Override
    public <K> ResponseBean<K> convert(IResponseConvert<K, Response> callback) throws IOException {
        ResponseBean<K> bean;
        try {
            //请求成功
            if (data.isSuccessful()) {
                bean = ResponseBean.create(0, data.message());
                K temp = null;
                if (null != callback) {
                    temp = callback.convert(data);
                }
                if (null == temp) {
                    bean.setCode(1);
                }
                bean.setData(temp);
            } else {
                String message = data.message();
                // Falls back to the body text when the status message is empty, as with HTTP/2
                // replies, which have no reason phrase.
                if (TextUtils.isEmpty(message) && null != data.body()) {
                    message = data.body().string();
                }
                bean = ResponseBean.create(-1, message);
            }

        } finally {
            // Closing in finally releases the connection even if the converter or the body read
            // throws, so the converter must read everything it needs from the body inside its
            // callback.
            Util.closeQuietly(data);
        }
        Debugger.logDebug("OkhttpResponse", JsonUtil.toJson(bean));
        return bean;
    }

}
