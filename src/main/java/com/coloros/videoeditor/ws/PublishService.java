/*
 * Retrofit endpoints for publishing a topic and for activity tasks; each Flowable sends its
 * request when subscribed.
 */
package com.coloros.videoeditor.ws;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PublishService {
    @POST("/topic/publish")
    Flowable<String> publishTopic(@Body RequestBody requestBody);

    @POST("/activity/completeTask")
    Flowable<Object> completeTask(@Body RequestBody requestBody);

    /**
     * Both IDs are sent as query parameters, and the reply is converted into a string-to-string
     * map.
     */
    @GET("/activity/getTaskConfig")
    Flowable<Map<String,String>> getTaskConfig(@Query("activityId") String activityId, @Query("taskId") String taskId);
}
