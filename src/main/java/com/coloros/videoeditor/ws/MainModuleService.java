/*
 * Declares Retrofit endpoints for the editor's main screens: landing-page templates, resource
 * status, activities, subtitle migration, update notices, the music library, messages, pop-ups and
 * the secrecy pop-up. Retrofit builds the implementation. Each call returns a Flowable that sends
 * the HTTP request when subscribed and emits the body converted to the declared type. The POST
 * methods take a RequestBody built by the caller, so the caller chooses its media type and
 * encoding.
 */
package com.coloros.videoeditor.ws;

import com.coloros.videoeditor.activitymessage.ActivityMessageList;
import com.coloros.videoeditor.message.entity.MessageDetailVO;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;
import com.coloros.videoeditor.resource.data.NewSubtitleResponseBean;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.resource.data.SmallVersionBean;
import com.coloros.videoeditor.resource.data.UpdateNewBean;
import com.coloros.videoeditor.templateoperation.data.MultipleTemplateBean;
import com.coloros.videoeditor.util.permission.update.SecrecyPopUpVO;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MainModuleService {
    /**
     * Unlike the other paths here, this one has no leading slash, so Retrofit resolves it against
     * the base URL's path instead of the host root.
     */
    @GET("videoFeed/v1/getLandingPageByPageId/v2")
    Flowable<MultipleTemplateBean> getLandingPage(
            @Query("pageId") int pageId);

    @POST("/video/getResourceStatus/v2")
    Flowable<List<ResourceStatusResponseBeanV2>> getResourceStatus(
            @Body RequestBody requestBody);

    @GET("/video/getActivitys")
    Flowable<ActivityMessageList> getActivities();

    @POST("/subtitle/getNewSubtitleByOldSubtitle")
    Flowable<NewSubtitleResponseBean> getNewSubtitle(
            @Body RequestBody requestBody);

    @GET("/userStoryConfig/v1/updateNew")
    Flowable<List<UpdateNewBean>> getUpdateNew();

    @POST("/video/getMusicLibraryHomeData")
    Flowable<MusicLibraryResponseData> getMusicLibraryHome(
            @Body RequestBody requestBody);

    /**
     * The limit argument is sent under the query name "number", alongside offset.
     */
    @GET("/message/v1/list")
    Flowable<List<MessageDetailVO>> getMessageList(
            @Query("number") int limit,
            @Query("offset") int offset);

    @GET("/message/v1/unreadCount")
    Flowable<Integer> getUnreadCount();

    @POST("/videoFeed/v1/getPopUp")
    Flowable<SmallVersionBean> getPopUp(
            @Body RequestBody requestBody);

    @GET("/secrecyPopUp/getSecrecyPopUp")
    Flowable<SecrecyPopUpVO> getSecrecyPopUp(@Query("duid") String duid);
}
