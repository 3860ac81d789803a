/*
 * Wraps a Retrofit service for two GET endpoints of the UGC template activity behind a lazily
 * created singleton. Each public method subscribes its Single on the io scheduler and delivers
 * results on Schedulers.single(). Callers therefore receive values on that one shared thread, not
 * the main thread.
 */
package com.coloros.videoeditor.repository;

import com.coloros.common.utils.Debugger;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.ugcTemplate.data.FeedVideoTopicResponse;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class UGCTemplateRepository {

    private UGCTemplateService service;

    private static volatile UGCTemplateRepository instance;

    public static UGCTemplateRepository getInstance() {
        if (instance == null) {
            synchronized (UGCTemplateRepository.class) {
                if (instance == null) {
                    instance = new UGCTemplateRepository();
                }
            }
        }
        return instance;
    }

    private UGCTemplateRepository() {
        service = WebServiceFactory.getInstance().create(UGCTemplateService.class);
    }

    /**
     * 模版检查或者参与活动
     */
    public Single<Integer> checkOrJoinActivity(Integer check, Integer join) {
        // check and join become query parameters, and Retrofit leaves a null Integer out of the
        // URL.
        return service.checkOrJoinUGCActivity(check, join)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                // 出错时记录日志
                .doOnError(throwable -> {
                    // This only logs the error; it still reaches the subscriber, because nothing
                    // downstream replaces it with a value.
                    Debugger.logError("UGCTemplateRepository", "checkOrJoinUGCActivity, onErrorReturn : " + throwable);
                })
                .map(integer -> integer);
    }

    /**
     * 获取 UGC 模版的话题数据
     */
    public Single<FeedVideoTopicResponse> getFeedVideoTopic() {
        return service.getFeedVideoTopic()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSuccess(feedVideoTopic -> {

                });
    }

    /**
     * Retrofit resolves these paths against the base URL set up by WebServiceFactory, and the
     * leading slash makes each one start from that host's root.
     */
    public interface UGCTemplateService {
        @GET("/overseasUCGController/checkOrJoinUGCActivity")
        Single<Integer> checkOrJoinUGCActivity(@Query("check") Integer check,
            @Query("join") Integer join);

        @GET("/overseasUCGController/getFeedVideoTopic")
        Single<FeedVideoTopicResponse> getFeedVideoTopic();
    }
}
