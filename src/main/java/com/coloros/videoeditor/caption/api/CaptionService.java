/*
 * Retrofit interface with one GET endpoint that fetches caption style data by integer id, returned
 * as an RxJava Single.
 */
package com.coloros.videoeditor.caption.api;

import com.coloros.videoeditor.resource.data.CaptionStyleResponseData;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 字幕服务rest api
 */
public interface CaptionService {
    @GET("/video/getSubtitleById")
    Single<CaptionStyleResponseData> fetchCaptionStyle(@Query("id") int id);
}
