/*
 * Retrofit endpoint that fetches all overseas themes for a template type and a display type; the
 * Single emits one converted response or an error.
 */
package com.coloros.videoeditor.ws;

import com.coloros.videoeditor.resource.data.GetAllOverseasThemeResponseBean;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ThemeService {

    @GET("/overseasHome/getAllOverseasTheme")
    Single<GetAllOverseasThemeResponseBean> getAllOverseasTheme(@Query("templateType") String templateType,@Query("themeShowType") int themeShowType);
}
