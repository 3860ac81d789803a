/*
 * Retrofit endpoints for the update feature: a streamed file download that takes a Range header
 * for partial fetches, and the upgrade check called by VersionUpdateManager.requestUpdate.
 */
package com.coloros.videoeditor.update.model;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 版本升级下载HTTP请求接口
 *
 */

public interface VersionUpdateService {

    /**
     * 下载文件
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Header("Range") String bytes, @Url String url);

    /**
     * Timeout values of 15000 each are sent as custom request headers on the upgrade check.
     */
    @Headers({
            "connect_timeout: 15000",
            "read_timeout: 15000",
            "write_timeout: 15000"
    })
    @GET("/selfUpgrade/getAvailableUpgrade")
    Single<VersionUpdateBean> getAvailableUpgrade();
}
