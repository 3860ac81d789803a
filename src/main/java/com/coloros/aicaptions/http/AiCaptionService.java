/*
 * Retrofit calls for captions: a POST upload that returns a string, and a GET that fetches an
 * order's status by order id.
 */
package com.coloros.aicaptions.http;

import com.coloros.aicaptions.http.data.AiResultResponse;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AiCaptionService {
    @POST("/ai/upload")
    Single<String> uploadFile(@Body RequestBody fileBody);

    @GET("/ai/order")
    Single<AiResultResponse> queryOrder(@Query("orderId") String orderId);
}
