/*
 * Declares the Retrofit endpoints for caption text templates, each returning an RxJava Single: the
 * category list, the templates of one category chosen by the id query parameter, and one template
 * by id.
 */
package com.coloros.videoeditor.captiontemplate.api;

import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateBean;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateCategoryBean;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CaptionTemplateService {
    @GET("/video/getTextTemplateCategoryList")
    Single<List<CaptionTemplateCategoryBean>> getCategoryList();

    @GET("/video/getTextTemplateListByCategoryId")
    Single<List<CaptionTemplateBean>> getTemplateListByCategoryId(@Query("id") int categoryId);

    @GET("/video/getTextTemplateById")
    Single<CaptionTemplateBean> getTemplateById(@Query("id") int id);
}
