package com.coloros.videoeditor.sticker.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sticker related service api.
 * @Tags StickerService
 */
public interface IStickerService {
    /**
     * 根据请求参数changeLikeStatus为Request，指定访问url进行喜爱或取消喜爱状态的更新
     */
    @POST("/materialLike/changeLikeStatus")
    Observable<String> changeLikeStatus(@Body RequestBody requestBody);
}
