/*
 * Retrofit endpoints for the oversea home page, each yielding one result as an RxJava Single.
 * fetchCoverInfo sends the subtitle version as the subtitleVersion query parameter;
 * fetchRedDotNumber takes no parameters.
 */
package com.coloros.oversea.main.ws;

import com.coloros.oversea.main.pojo.MainPageCoverInfoBean;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OverseaMainPageService {
    @GET("/overseasHome/getCoverInfo")
    Single<MainPageCoverInfoBean> fetchCoverInfo(@Query("subtitleVersion") int subtitleVersion);


    @GET("/overseasHome/getOverseasLabel")
    Single<RedDotNumberBean> fetchRedDotNumber();
}
