package com.coloros.videoeditor.editor.ws;

import com.coloros.videoeditor.resource.data.RecommendTemplateBean;
import com.coloros.videoeditor.resource.data.TemplateResponseDataV2;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * ai-cut template service
 *
 */
public interface AiCutTemplateService {
    /**
     * Get templates
     *
     * @param sourceChannel source channel
     * @return template response data
     */
    @GET("/musicTemplate/getTemplatesForTabIdList")
    Flowable<TemplateResponseDataV2> getTemplates(@Query("sourceChannel") int sourceChannel);

    /**
     * Get recommended video templates
     *
     * @param requestBody request body
     * @return recommended template data
     */
    @POST("/recommendation/getVideoTemplates")
    Flowable<RecommendTemplateBean> getVideoTemplates(@Body RequestBody requestBody);
}
