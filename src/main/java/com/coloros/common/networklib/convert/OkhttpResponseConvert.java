package com.coloros.common.networklib.convert;

import com.coloros.common.networklib.base.IResponseConvert;

import okhttp3.Response;

/**
 * Description : OkHttp 响应转换器
 *
 */
public abstract class OkhttpResponseConvert<RtnBean> implements IResponseConvert<RtnBean, Response> {

}
