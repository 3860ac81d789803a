/*
 * Retrofit endpoints for cloud effects. One posts an encrypted request for server processing and
 * parses the reply; the other fetches the effect operation list for an effect type as a raw body.
 */
package com.coloros.videoeditor.threedcartoon.manager;

import com.coloros.videoeditor.threedcartoon.bean.CloudEffectDealResponse;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CloudEffectService {

    @Headers({"connect_timeout: 50000", "read_timeout: 50000", "write_timeout: 50000"})
    @POST("/multi-media/videoTranscode")
    Single<CloudEffectDealResponse> dealCloudEffect(@Body RequestBody body);

    @GET("/config/effectOpList/query")
    Single<ResponseBody> queryEffectOpList(@Query("effectType") int effectType);

}
