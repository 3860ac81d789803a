/*
 * Keeps the paging state for loading music lists page by page through MusicManager. nextPageInfo
 * describes the next request. Each successful response replaces it with the returned info and
 * replaces musicList with the returned page. requestNewMusic first copies nextPageInfo into
 * prevPageInfo, then points paging at a new resource from offset 0. reset clears the resource id
 * to -1, so later page loads fail with 135 until requestNewMusic sets a new id. requestFirstPage
 * sends its own one-item request that changes none of this state.
 */
package com.coloros.videoeditor.music.strategy;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.music.data.netxpage.MusicNextPageInfo;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责下页加载的缓存、更新等工作
 */
public class MusicNextPageStrategy {
    private static final String TAG = "MusicNextPageStrategy";
    private static volatile MusicNextPageStrategy instance;
    private int pageIndex = -1;
    private boolean loading = false;
    /**
     * Holds only the most recent page, because updateResult clears it before adding the new data.
     */
    private List<MusicEntity> musicList = new ArrayList<>();

    // 备份的上一次分页信息
    private MusicNextPageInfo prevPageInfo;

    // 下一页分类信息
    private MusicNextPageInfo nextPageInfo;

    /**
     * Both page objects exist before initPageInfo runs, so it can set the page size on each.
     */
    private MusicNextPageStrategy() {
        prevPageInfo = new MusicNextPageInfo();
        nextPageInfo = new MusicNextPageInfo();
        initPageInfo();
    }

    public static MusicNextPageStrategy getInstance() {
        if (instance == null) {
            synchronized (MusicNextPageStrategy.class) {
                if (instance == null) {
                    instance = new MusicNextPageStrategy();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化分页信息。每次请求的个数
     */
    private synchronized void initPageInfo() {
        // The page size is 10 for both objects. reset does not change it, but a response info that
        // replaces nextPageInfo may carry a different number.
        nextPageInfo.setNumber(10);
        prevPageInfo.setNumber(10);
    }

    /**
     * 按资源ID从第一页重新请求数据
     */
    public synchronized void requestNewMusic(
            final int resourceId, final OnMusicLoadingListener callback) {
        // The backup must run before the fields below change, or prevPageInfo would copy the new
        // resource instead of the old one.
        backupPageInfo();
        nextPageInfo.setOffset(0);
        nextPageInfo.setCategory("");
        nextPageInfo.setResourceId(resourceId);
        loadNextPage(callback);
    }

    /**
     * 获取下页音乐列表
     */
    public void loadNextPage(final OnMusicLoadingListener callback) {
        // Reads whatever nextPageInfo holds now, which may be the info object returned by the last
        // response.
        requestMusic(nextPageInfo, callback);
    }

    public void requestMusic(final MusicNextPageInfo pageInfo,
            final OnMusicLoadingListener callback) {
        // Resource id -1 is the unset value that both the default and reset give. Such requests
        // fail with code 135 and never reach MusicManager.
        if (pageInfo == null || pageInfo.getResourceId() == -1) {
            if (callback != null) {
                // 请求参数错误
                callback.onLoadingError(135);
            }
            return;
        }

        Debugger.logDebug(TAG, "request musicNextPageInfo = " + pageInfo);
        MusicManager.getInstance().requestNextPage(pageInfo,
                new OnMusicLoadingListener<MusicNextPageInfo, MusicEntity>() {
                    @Override
                    public void onLoadingFinish(int code, MusicNextPageInfo info,
                            List<MusicEntity> data) {
                        // The stored state is updated before the caller's listener runs. An error
                        // response leaves nextPageInfo and musicList as they were.
                        updateResult(info, data);
                        if (callback != null) {
                            callback.onLoadingFinish(code, info, data);
                        }

                    }

                    @Override
                    public void onLoadingError(int errorCode) {
                        if (callback != null) {
                            callback.onLoadingError(errorCode);
                        }
                    }
                });
    }

    /**
     * 单独请求第一页数据（请求个数为 1），不更新缓存的分页信息和列表
     */
    public void requestFirstPage(final int resourceId, final OnMusicLoadingListener callback) {
        // A new object starts with offset 0 and empty category. Passing the caller's listener
        // directly skips updateResult, so the stored paging state and list stay as they were.
        MusicNextPageInfo info = new MusicNextPageInfo();
        info.setResourceId(resourceId);
        info.setNumber(1);
        MusicManager.getInstance().requestNextPage(info, callback);
    }

    private synchronized void updateResult(final MusicNextPageInfo info,
            final List<MusicEntity> data) {
        if (info != null) {
            // The stored field now refers to the object the manager returned, not a copy. A null
            // info keeps the old paging state.
            nextPageInfo = info;
        }
        // The list is replaced, not extended. A null data value keeps the old list, while an empty
        // one clears it.
        if (data != null) {
            musicList.clear();
            musicList.addAll(data);
        }
    }

    private synchronized void backupPageInfo() {
        // Copying field by field keeps prevPageInfo a separate object from nextPageInfo, so later
        // changes to nextPageInfo do not reach the backup.
        prevPageInfo.setOffset(nextPageInfo.getOffset());
        prevPageInfo.setResourceId(nextPageInfo.getResourceId());
        prevPageInfo.setNumber(nextPageInfo.getNumber());
        prevPageInfo.setCategory(nextPageInfo.getCategory());
        prevPageInfo.setSum(nextPageInfo.getSum());
        Debugger.logDebug(TAG, "backup mPrevMusicNextPageInfo = " + prevPageInfo);
    }

    /**
     * 清空数据
     */
    public synchronized void reset() {
        Debugger.logDebug(TAG, "clear.");
        // The backup runs after these fields are cleared, so prevPageInfo also ends with offset 0,
        // resource -1 and empty category. The page size and sum carry over.
        nextPageInfo.setOffset(0);
        nextPageInfo.setResourceId(-1);
        nextPageInfo.setCategory("");
        backupPageInfo();

        musicList.clear();
        pageIndex = -1;
    }

}
