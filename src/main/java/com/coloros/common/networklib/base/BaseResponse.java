/*
 * Wraps a client library's raw response; subclasses pass it to an IResponseConvert and wrap the
 * result in a ResponseBean.
 */
package com.coloros.common.networklib.base;

import com.coloros.common.networklib.ResponseBean;

import java.io.IOException;

/**
 * Description : http 请求响应对象
 * <T> 为对应的响应体类型
 */
public abstract class BaseResponse<T> {
    protected T data;

    public BaseResponse(T data){
        this.data = data;
    }

    public abstract <RtnBean> ResponseBean<RtnBean> convert(IResponseConvert<RtnBean, T> responseConvert)  throws IOException;
}
