package com.coloros.videoeditor.background.api;

import com.coloros.videoeditor.background.data.BackgroundDataBean;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Each call returns an RxJava Single, so the request runs when subscribed and emits one value or
 * an error.
 */
public interface BackgroundService {

    /**
     * Get background list
     */
    @GET("/background/list")
    Single<List<BackgroundDataBean>> getBackgroundList();

    /**
     * Query background data by ID
     *
     * @param id Background data id
     */
    @GET("/background/getBackgroundById")
    Single<BackgroundDataBean> getBackgroundById(@Query("id") int id);

}
