/*
 * Retrofit endpoint that fetches the overseas home cover module as a Single list of integers.
 */
package com.coloros.videoeditor.template.ws;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

public interface OverseaUndertakeService {
    @GET("/overseasHome/getCoverModule")
    Single<List<Integer>> getCoverModule();
}
