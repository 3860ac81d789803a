package com.coloros.common.networklib.base;

import com.coloros.common.networklib.exception.NetException;

import java.io.IOException;
import java.util.Map;

/**
 * Description : 网络请求工具
 */
public interface IHttp {

    /**
     * 生成同步网络请求对象
     * @return 一个具体的网络请求对象
     */
    BaseRequest createRequest(String method, String url, Map<String, String> headers, BaseRequestParam params);

    /**
     * 生成异步网络请求对象
     * @return 一个具体的网络请求对象
     */
    BaseRequest createAsyncRequest(String method, String url, Map<String, String> headers, BaseRequestParam params);

    /**
     * 执行网络请求
     * @param baseRequest 将在该方法中进行实际的网络请求
     * @return 请求的响应对象 {@link BaseResponse}
     */
    BaseResponse execute(BaseRequest baseRequest) throws NetException, IOException;



}
