/*
 * Holds the URL, header map and typed parameter of one HTTP request; a subclass for a concrete
 * client library reads these protected fields in build() to produce that library's own request
 * object.
 */
package com.coloros.common.networklib.base;

import java.util.Map;

/**
 * http 请求数据载体
 *
 * <Request> 为上层使用的http 请求库的请求对象
 * <ParamT> 为提交给服务器的数据类型
 */
public abstract class BaseRequest<Request, ParamT> {

    protected String url;
    protected Map<String, String> headers;
    protected BaseRequestParam<ParamT> requestParam;

    public BaseRequest(String url, Map<String, String> headers, BaseRequestParam<ParamT> requestParam) {
        this.url = url;
        this.headers = headers;
        this.requestParam = requestParam;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 生成请求对象
     */
    public abstract Request build();
}
