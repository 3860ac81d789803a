package com.coloros.common.callbacks;

import okhttp3.Interceptor;

/*
 * 本类为网络接口类
 */
public interface IAppHttp<IflytkeAppIdAndSecret> {
    /*
     * 添加一个拦截器
     */
    void addInterceptor(Interceptor interceptor);
}
