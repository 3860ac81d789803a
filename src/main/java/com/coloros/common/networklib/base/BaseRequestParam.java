/*
 * Wraps the value sent to the server, with an optional header map that the one-argument
 * constructor leaves null.
 */
package com.coloros.common.networklib.base;

import java.util.Map;

/**
 * <Param> 传参的类型
 */
public abstract class BaseRequestParam<Param> {

    private Map<String, String> headers;

    private Param param;

    public BaseRequestParam(Param param) {
        this(null, param);
    }

    public BaseRequestParam(Map<String, String> headers, Param param) {
        this.headers = headers;
        this.param = param;
    }

    public Param getParam() {
        return param;
    }

}
