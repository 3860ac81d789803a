/*
 * Receives a finished request's result wrapped in a ResponseBean.
 */
package com.coloros.common.networklib.callback;

import com.coloros.common.networklib.ResponseBean;

public interface ResultCallback<T> {
    /**
     * 回调结果
     * @param result 网络请求得到结果
     */
    void onResult(ResponseBean<T> result);
}
