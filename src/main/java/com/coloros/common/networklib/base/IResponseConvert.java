/*
 * Turns a raw response into the caller's result type, possibly throwing IOException.
 */
package com.coloros.common.networklib.base;

import java.io.IOException;

/**
 * 将响应对象转换为返回数据
 */
public interface IResponseConvert<RtnBean, Response> {

    RtnBean convert(Response resp) throws IOException;
}
