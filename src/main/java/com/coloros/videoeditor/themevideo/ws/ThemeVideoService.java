/*
 * Retrofit interface that declares the GET call for theme videos, returning one feed bean parsed
 * from the response. Each argument is sent as a URL query parameter, and Retrofit leaves out the
 * parameter when the id is null.
 */
package com.coloros.videoeditor.themevideo.ws;

import com.coloros.videoeditor.themevideo.pojo.ThemeVideoFeedBean;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Theme Video Api 服务
 **/
public interface ThemeVideoService {
    @GET("/overseasHome/getAllOverseasTheme")
    Single<ThemeVideoFeedBean> fetchThemeVideos(@Query("templateType") String id,
                                                @Query("number") int number,
                                                @Query("offset") int offset);
}
