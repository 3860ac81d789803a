/*
 * Loads one page of theme videos for a tab, first from the local database and then from the
 * network, and publishes each stage to the inherited resultLiveData. load posts a loading
 * resource, then runs a background query that may post a success resource built from local rows.
 * Its callback then calls requestPage, which subscribes to the repository and posts success, empty
 * or error. pageIndex is copied when load is called, but tabId is read again inside the query and
 * the request, so set both before calling load. The last network subscription is kept so that
 * cancelRequest can stop it.
 */
package com.coloros.videoeditor.themevideo.viewmodel;

import android.content.Context;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.resource.room.helper.AiTabTableHelper;
import com.coloros.videoeditor.resource.room.helper.ThemeVideoTableHelper;
import com.coloros.videoeditor.themevideo.pojo.ThemeVideoFeedBean;
import com.coloros.videoeditor.themevideo.repository.ThemeVideoRepository;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemeVideoViewModel extends BaseViewModel<ThemeVideoFeedBean> {
    private static final String TAG = "ThemeTemplateViewModel";
    /**
     * Rows per page, used both as the size of the database window and as the page size passed to
     * the repository.
     */
    private static final int PAGE_SIZE = 16;
    /**
     * Zero-based page number; the database window starts at pageIndex * PAGE_SIZE.
     */
    private int pageIndex;
    /**
     * The default tab "0" is the only tab for which load also reads and sorts the full tab list.
     */
    private String tabId = "0";
    /**
     * Replaced on each requestPage, so cancelRequest can reach only the most recent subscription.
     */
    private Disposable disposable;

    public void resetPageIndex() {
        pageIndex = 0;
    }

    /**
     * Integer division rounds down, so an offset of 40 gives page 2 (40 / 16), and that page
     * starts at row 32.
     */
    public void setPageIndexFromOffset(int offset) {
        pageIndex = offset / PAGE_SIZE;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    @Override
    public void load() {
        // This placeholder carries only the page index, so observers can tell which page is
        // loading.
        ThemeVideoFeedBean loadingFeed = new ThemeVideoFeedBean();
        loadingFeed.setPageIndex(pageIndex);
        super.resultLiveData.postValue(Resource.loading(loadingFeed));
        // The page is captured now, so the query and the callback use it even if pageIndex changes
        // before they run.
        final int finalPageIndex = pageIndex;
        new AsyncDbCommand() {
            @Override
            protected Object executeQuery() {
                return queryLocalData();
            }

            // Returns a feed, possibly empty, in every case, so the callback always goes on to the
            // network request. It posts success only when this tab has local rows.
            protected ThemeVideoFeedBean queryLocalData() {
                Debugger.logDebug(TAG, "loadData tabid:" + tabId);
                List<AiTabEntity> tabList = null;
                // For any tab other than "0", tabList stays null and the feed carries no tabs.
                if ("0".equals(tabId)) {
                    tabList = AiTabTableHelper.getInstance().getAllTabs();
                    if (tabList != null && tabList.size() != 0) {
                        sortTabs(tabList);
                    }
                }
                Debugger.logDebug(TAG, "loadData query db result start,mTabId:" + tabId);
                // Page 2 gives startIndex 32, so the query is given the bounds 32 and 48.
                int startIndex = finalPageIndex * PAGE_SIZE;
                List<ThemeEntity> themeVideos = ThemeVideoTableHelper.getInstance()
                    .getAllInUnderTakeByTabId(tabId, startIndex, startIndex + PAGE_SIZE);
                Debugger.logDebug(TAG, "loadData query db result start,mTabId:" + tabId +
                        ",themeEntityList:"+ themeVideos);
                ThemeVideoFeedBean localFeed = new ThemeVideoFeedBean();
                // Nothing is posted here, so observers stay in the loading state until the network
                // result arrives. The returned feed has no page index set.
                if (themeVideos == null || themeVideos.size() == 0) {
                    return localFeed;
                }

                localFeed.setPageIndex(finalPageIndex);
                localFeed.setThemeVideoList(themeVideos);
                localFeed.setTabList(tabList);
                // Only page 0 prunes tabs, and it queries each tab over the same 0 to 16 window,
                // so a tab is kept when it has at least one local row. Walking backwards means
                // remove(i) never shifts an entry that has not been checked yet.
                if (finalPageIndex == 0 && tabList != null) {
                    // drop tabs that have no local theme videos
                    for (int i = tabList.size() - 1; i >= 0; i--) {
                        AiTabEntity e = tabList.get(i);
                        if (e == null) {
                            tabList.remove(i);
                        } else {
                            int end = startIndex + PAGE_SIZE;
                            List<ThemeEntity> localEntityList =
                                ThemeVideoTableHelper.getInstance().getAllInUnderTakeByTabId(e.getTabId(), startIndex, end);
                            if (localEntityList == null || localEntityList.size() == 0) {
                                tabList.remove(i);
                            }
                        }
                    }
                }
                Debugger.logDebug(TAG,
                    "loadData query db result," + "themeEntityList.size:" + themeVideos.size());
                // Posting before the method returns lets observers show the cached rows while the
                // network request is still to come.
                Resource result = Resource.success(localFeed);
                resultLiveData.postValue(result);
                return localFeed;
            }
        }.setCallback(new DaoResultCallback<ThemeVideoFeedBean>() {
            @Override
            public void onResult(ThemeVideoFeedBean value) {
                // The network request follows every local query; the local feed is passed only so
                // that requestPage can decide whether to skip going online.
                requestPage(finalPageIndex, value);
            }
        }).execute();
    }

    /**
     * Sorts in place by ascending position, and expects every tab and its position to be non-null.
     * Equal positions compare as 0, and Collections.sort is stable, so such tabs keep their
     * database order.
     */
    private void sortTabs(List<AiTabEntity> tabList) {
        if (tabList == null) {
            return;
        }
        Collections.sort(tabList, new Comparator<AiTabEntity>() {
            @Override
            public int compare(AiTabEntity lhs, AiTabEntity rhs) {
                if (lhs.getPosition().intValue() == rhs.getPosition().intValue()) {
                    return 0;
                }
                return lhs.getPosition().intValue() < rhs.getPosition().intValue() ? -1 : 1;
            }
        });
    }

    /**
     * Skips the network only when the device is offline and local rows were found. With no local
     * rows it requests anyway, so the result or the error handler always posts a final state.
     */
    private void requestPage(int pageIndex, ThemeVideoFeedBean localFeed) {
        Context context = AppUtil.getInstance().getAppGlobal().getAppContext();
        boolean connected = NetworkUtils.isConnected(context.getApplicationContext());
        if (localFeed != null) {
            List<ThemeEntity> list = localFeed.getThemeVideoList();
            if (list != null && list.size() != 0 && !connected) {
                Debugger.logDebug(TAG, "requestPage network disconnected");
                return;
            }
        }
        disposable = ThemeVideoRepository.getInstance().fetchThemeVideoFeed(tabId,
                PAGE_SIZE, pageIndex)
                .subscribe(
                        new Consumer<ThemeVideoFeedBean>() {
                            @Override
                            public void accept(ThemeVideoFeedBean feedBean) throws Exception {
                                // The result counts as empty unless the feed has at least one
                                // video.
                                boolean showEmpty = true;
                                if (feedBean != null) {
                                    List<ThemeEntity> list = feedBean.getThemeVideoList();
                                    if (list != null && list.size() != 0) {
                                        showEmpty = false;
                                    }
                                }

                                Resource resource;
                                if (showEmpty) {
                                    // A fresh feed is made here so that EMPTY still carries the
                                    // requested page index, even when the server returned null.
                                    feedBean = new ThemeVideoFeedBean();
                                    feedBean.setPageIndex(pageIndex);
                                    resource = new Resource<>(Status.EMPTY, feedBean, null);
                                } else {
                                    feedBean.setPageIndex(pageIndex);
                                    resource = Resource.success(feedBean);
                                }
                                // Marks the posted feed as coming from the network, on both the
                                // empty path and the success path.
                                feedBean.setFromLocal(false);
                                Debugger.logDebug(TAG, "loadData accept,showEmpty:" + showEmpty);
                                resultLiveData.postValue(resource);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Debugger.logError(TAG, "loadData getThemeVideo data error"
                                        + throwable.getMessage());
                                // The error feed has no page index and no list; only the message
                                // describes the failure.
                                ThemeVideoFeedBean emptyFeed = new ThemeVideoFeedBean();
                                emptyFeed.setFromLocal(false);
                                Resource resource = Resource.error(throwable.getMessage(), emptyFeed);
                                resultLiveData.postValue(resource);
                            }
                        }
                );
    }

    /**
     * Does nothing when no request has started or the last one is already disposed. An earlier,
     * replaced subscription is not disposed here.
     */
    public void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
