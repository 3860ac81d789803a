/*
 * Retrofit endpoint declarations used by VoiceRepository; both calls return Rx types.
 */
package com.coloros.videoeditor.voice.download.respository;

import com.coloros.videoeditor.resource.data.RecommendTemplateBean;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface VoiceService {

    /**
     * The third parameter is named templateVersion in Java but sent as the soloopVersion query
     * parameter.
     */
    @GET("recommendation/getOneWordConfig")
    Observable<Boolean> requestOneWordConfig(@Query("albumVersion") String albumVersion,
                                             @Query("voiceVersion") String voiceVersion,
                                             @Query("soloopVersion") String templateVersion);

    /**
     * Takes a prebuilt body so the caller controls both the JSON and its media type.
     */
    @POST("/recommendation/getVideoTemplatesOneWord")
    Flowable<RecommendTemplateBean> requestRecommendTemplates(@Body RequestBody body);

}
