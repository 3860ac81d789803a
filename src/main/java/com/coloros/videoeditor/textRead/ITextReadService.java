/*
 * Retrofit declaration of the GET endpoint that returns the voice list as a single emission.
 */
package com.coloros.videoeditor.textRead;

import com.coloros.videoeditor.textRead.bean.ToneListEntity;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

public interface ITextReadService {
    //获取音色列表
    @GET("/breenoVoice/getVoiceList")
    Single<List<ToneListEntity>> getVoiceList();
}
