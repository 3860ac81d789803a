/*
 * Retrofit endpoint for the user story configuration list, returned as a Call that the caller must
 * execute or enqueue.
 */
package com.coloros.videoeditor.ws;

import com.coloros.videoeditor.resource.room.entity.UserStoryConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface WonderfulStoryService {
    @GET("/userStoryConfig/v1/list")
    Call<List<UserStoryConfig>> getUserStoryList();
}
