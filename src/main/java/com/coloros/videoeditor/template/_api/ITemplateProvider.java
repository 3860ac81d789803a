/*
 * Declares the template feed operations offered as an ARouter provider: feed lists, a feed by
 * type, paged and sorted queries, a feed stream, per-type counts, a red-dot check, a cached feed
 * and a reset. Network-style results come back as RxJava Single or Flowable, while
 * getCachedVideoFeed and resetVideoFeed return directly.
 */
package com.coloros.videoeditor.template._api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.coloros.videoeditor.template.pojo.RedDotResponse;
import com.coloros.videoeditor.template.pojo.TypeVideoCntVO;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface ITemplateProvider extends IProvider {
    Single<List<VideoFeedVO>> getVideoFeeds();

    Single<VideoFeed> getVideoFeed(int type);

    Single<VideoFeed> getVideoFeedPage(int sortType, int offset);

    Single<VideoFeed> queryVideoFeeds(String sortType, int pageIndice, int pageSize);

    Flowable<VideoFeedVO> getVideoFeedStream(String sortType);

    Flowable<List<TypeVideoCntVO>> getTypeVideoCounts(String configIds);

    Single<RedDotResponse> getRedDot();

    VideoFeed getCachedVideoFeed();

    void resetVideoFeed(String sortType);
}
