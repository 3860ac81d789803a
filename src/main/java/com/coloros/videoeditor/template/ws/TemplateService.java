/*
 * Declares the Retrofit endpoints for template feeds, search, likes, statistics reporting, red
 * dots, special topics and share switches. Each method returns an RxJava Single or Flowable, so
 * the request is made when the result is subscribed and the converted body is emitted. Paths that
 * start with a slash resolve from the host root of the base URL, while cloud/callback resolves
 * relative to the base URL path. POST methods take a prebuilt RequestBody, so callers serialize
 * their own JSON. The share-switch keys are fixed inside the path rather than passed as a
 * parameter.
 */
package com.coloros.videoeditor.template.ws;

import com.coloros.videoeditor.template.pojo.MatchStrategInfo;
import com.coloros.videoeditor.template.pojo.RedDotResponse;
import com.coloros.videoeditor.template.pojo.SpecialTopicResponseData;
import com.coloros.videoeditor.template.pojo.TypeVideoCntVO;
import com.coloros.videoeditor.template.pojo.UGCFeedVideoResponse;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.search.data.service.SearchAssociationServiceData;
import com.coloros.videoeditor.template.search.request.SearchHotResponseData;
import com.coloros.videoeditor.template.search.request.SearchResponseData;
import com.coloros.videoeditor.template.templatefilter.feedquery.FeedListQueryVo;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TemplateService {

    /**
     * get association data
     *
     * @param keyword search keyword
     * @return search result data
     */
    @GET("/search/associationalWordList")
    Flowable<SearchAssociationServiceData> searchAssociation(@Query("keyword") String keyword);

    /**
     * delete video feed
     */
    @GET("/videoFeed/v1/removeVideo")
    Flowable<Boolean> removeVideo(@Query("feedId") String feedId, @Query("soloopId") String soloopId);

    /**
     * 获取消息的未读数量
     */
    @GET("/message/v1/redDot")
    Single<RedDotResponse> getRedDot();

    /**
     * 获取专题信息
     */
    @GET("/specialSubject/getHomeSpecialSubject")
    Single<SpecialTopicResponseData> getSpecialTopics(@Query("offset") int offset, @Query("pageSize") int pageSize);

    /**
     * 获取video feed 根据type
     *
     * @return VideoFeed
     */
    @GET("/videoFeed/v1/getVideoFeedByType")
    Single<VideoFeed> getVideoFeedByType(@Query("soloopId") String id,
                                         @Query("type") int type,
                                         @Query("number") int number,
                                         @Query("offset") int offset);

    /**
     * 获取video feed 根据tab
     *
     * @return VideoFeed
     */
    @GET("/camera/getVideoFeedByTab")
    Single<VideoFeed> getCameraTabVideoFeed(@Query("tabId") String id,
                                            @Query("number") int number,
                                            @Query("offset") int offset, // 分页参数
                                            @Query("type") String type,
                                            @Query("cameraType") int cameraType);


    /**
     * Paged by number and offset within tabId, like getTabVideoFeed, and narrowed by clipInterval
     * and durationInterval strings that are sent unchanged. A null interval leaves that filter out
     * of the query.
     */
    @GET("/videoFeed/v1/query")
    Single<VideoFeed> queryVideoFeed(@Query("tabId") String id,
                                     @Query("number") int number,
                                     @Query("offset") int offset, // 分页参数
                                     @Query("clipInterval") String clipInterval, // 筛选下片段数量区间
                                     @Query("durationInterval") String durationInterval); // 筛选下时长的区间

    /**
     * 获取video feed 根据tab
     *
     * @return VideoFeed
     */
    @GET("/videoFeed/v1/getVideoFeedByTab")
    Single<VideoFeed> getTabVideoFeed(@Query("tabId") String id,
                                      @Query("feedId") String feedId,
                                      @Query("number") int number,
                                      @Query("offset") int offset, // 分页参数
                                      @Query("type") String type,
                                      @Query("isEntryPlay") int isEntryPlay,
                                      @Query("recommendSwitch") boolean recommendSwitch);

    /**
     * Looks up the MatchStrategInfo for one feed; tabId and startFrom go out as plain query
     * strings alongside feedId.
     */
    @GET("/videoFeed/resourceConfig/findByFeedId")
    Single<MatchStrategInfo> getMatchStrategy(@Query("feedId") String feedId, @Query("tabId") String tabId, @Query("startFrom") String startFrom);

    /**
     * 上报模版点赞状态
     *
     * @param requestBody   FeedLike模版点赞json请求
     */
    @POST("/videoLike/v1/syncLike")
    Single<String> syncLike(@Body RequestBody requestBody);

    /**
     * 上报卡片视频播放量
     */
    @GET("/videoFeed/v1/playStatistics")
    Flowable<String> reportPlayStatistics(@Query("feedId") String feedId);

    /**
     * 搜索接口
     */
    @POST("/videoFeed/v1/search")
    Flowable<SearchResponseData> searchVideos(@Body RequestBody requestBody);

    /**
     * 获取slide数据
     */
    @GET("/camera/getSlidePage")
    Single<List<VideoFeedVO>> getSlidePage();

    /**
     * 获取ugc feed 数据
     */
    @GET("/overseasUCGController/getFeedVideo")
    Single<UGCFeedVideoResponse> getUgcFeedVideos(@Query("offset") int offset,
                                                  @Query("number") int pageSize);

    /**
     * 设置用户兴趣标签
     */
    @GET("/user/v1/setUserInterestLabel")
    Single<String> setUserInterestLabel(@Query("interestLabel") String interestLabels, @Query("type") String source);

    /**
     * 获取热词
     *
     * @return hot words
     */
    @GET("/search/hotWordList")
    Flowable<SearchHotResponseData> getHotWords();

    /**
     * 获取用户支持的类型的个数
     *
     * @param soloopId 用户soloopId
     */
    @GET("/videoFeed/v1/getUserTypeVideoCnt")
    Flowable<List<TypeVideoCntVO>> getUserTypeVideoCount(@Query("soloopId") String soloopId);

    /**
     * 视频曝光上报
     */
    @POST("/videoFeed/v1/exposureStatistics")
    Flowable<String> reportExposureStatistics(@Body RequestBody requestBody);

    /**
     * 获取分享开关
     *
     * @return 分享开关
     */
    @GET("/switch/configs?keys=[\"showShare\",\"showWeChat\",\"showQQ\",\"showMinePictorial\",\"showCompilePictorial\"]")
    Flowable<Map<String, String>> getShareSwitchConfigs();


    /**
     * 根据feedId 获取模板详情
     */
    @GET("/videoFeed/v1/getVideoFeedByFeedId")
    Flowable<VideoFeedVO> getVideoFeedByFeedId(@Query("feedId") String feedId);

    /**
     * cloud callback
     */
    @POST("cloud/callback")
    Single<VideoFeedVO> uploadCallback(@Body RequestBody requestBody);

    /**
     * get List Feed Query
     */
    @GET("/config/feedlist/query")
    Flowable<FeedListQueryVo> getFeedListQuery();


    /**
     * like video
     */
    @GET("/videoLike/v1/like")
    Flowable<String> likeVideo(@Query("feedId") String feedId);

    /**
     * dislike video
     */
    @GET("/videoLike/v1/disLike")
    Flowable<String> dislikeVideo(@Query("feedId") String feedId);

}
