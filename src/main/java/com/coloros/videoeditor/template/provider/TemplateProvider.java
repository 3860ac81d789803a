/*
 * Implements ITemplateProvider by passing each call on to the TemplateRepository singleton and
 * returning its result unchanged. The provider keeps no state of its own, and init does nothing,
 * so calls can come in any order. Some methods add fixed arguments such as "-1", 0 or true. Most
 * calls return RxJava Single or Flowable values; getCachedVideoFeed returns a feed directly.
 */
package com.coloros.videoeditor.template.provider;

import android.content.Context;

import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.RedDotResponse;
import com.coloros.videoeditor.template.pojo.TypeVideoCntVO;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.repository.TemplateRepository;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public class TemplateProvider implements ITemplateProvider {
    @Override
    public void init(Context context) {
    }

    @Override
    public Single<VideoFeed> getVideoFeed(int selectType) {
        // The fixed "-1" goes first and the fixed 0 goes last, with selectType between them;
        // queryVideoFeeds calls the same repository method with all three values chosen by its
        // caller.
        return TemplateRepository.getInstance().fetchFeedFirstPage("-1", selectType, 0);
    }

    @Override
    public Single<VideoFeed> getVideoFeedPage(int page, int pageSize) {
        // Unlike getVideoFeed, this goes to fetchFeedNoCache, with the same fixed "-1" and 0
        // around the caller's page and page size.
        return TemplateRepository.getInstance().fetchFeedNoCache("-1", page, 0, pageSize);
    }

    @Override
    public Flowable<VideoFeedVO> getVideoFeedStream(String pageToken) {
        return TemplateRepository.getInstance().fetchVideoFeedVO(pageToken);
    }

    @Override
    public void resetVideoFeed(String pageToken) {
        // Resetting the feed here only marks the tab for this token as read in the repository;
        // nothing is cleared in this class.
        TemplateRepository.getInstance().markTabAsRead(pageToken);
    }

    @Override
    public Single<RedDotResponse> getRedDot() {
        return TemplateRepository.getInstance().fetchRedDot();
    }

    @Override
    public Single<List<VideoFeedVO>> getVideoFeeds() {
        return TemplateRepository.getInstance().fetchFeedVOList();
    }

    @Override
    public Flowable<List<TypeVideoCntVO>> getTypeVideoCounts(String pageToken) {
        // The flag is always passed as true; callers cannot choose it.
        return TemplateRepository.getInstance().fetchTypeVideoCounts(pageToken, true);
    }

    @Override
    public VideoFeed getCachedVideoFeed() {
        // Synchronous call that runs on the caller's thread, unlike the reactive methods above.
        return TemplateRepository.getInstance().loadLatestFeed();
    }

    @Override
    public Single<VideoFeed> queryVideoFeeds(String selectType, int offset, int pageToken) {
        // The three arguments pass through in the order they are given.
        return TemplateRepository.getInstance().fetchFeedFirstPage(selectType, offset, pageToken);
    }
}
