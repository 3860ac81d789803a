/*
 * Declares two Retrofit GET endpoints for filters, each returning an RxJava Single that emits one
 * parsed body or an error. Each parameter is sent as the query parameter named in its annotation.
 */
package com.coloros.videoeditor.filter.api;

import com.coloros.videoeditor.filter.data.FilterListBean;
import com.coloros.videoeditor.filter.data.FilterResponseData;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FilterService {
    /**
     * 根据id获取实体
     */
    @GET("/video/getLensById")
    Single<FilterListBean> fetchById(@Query("id") int id);

    /**
     * 根据分类id获取实体列表
     */
    @GET("/video/getLensByCategoryId")
    Single<FilterResponseData> fetchByCategory(@Query("categoryId") int categoryId,
                              @Query("number") int number, @Query("offset") int offset);
}
