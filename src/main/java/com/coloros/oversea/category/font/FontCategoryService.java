/*
 * Retrofit endpoint that fetches the font category list as a single RxJava emission.
 */
package com.coloros.oversea.category.font;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

public interface FontCategoryService {


    @GET("video/getSubtitleCategory")
    Single<List<FontCategoryBean>> fetchCategories();
}
