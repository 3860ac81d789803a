/*
 * Loads music by category through MusicManager and keeps a map from category name to category id.
 * loadCategories fills that map from the category list and then passes the list to the caller.
 * getCategoryId reads the map and returns -1 for an unknown name. requestMusic rejects that same
 * -1 before any request is made. Both request methods pass results and errors to the caller's
 * listener unchanged. The map is updated and read only under the instance lock.
 */
package com.coloros.videoeditor.music.strategy;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.music.data.category.MusicCategoryInfo;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListener;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据分类下载音乐列表策略
 */
public class MusicCategoryStrategy {
    private static final String TAG = "MusicCategoryStrategy";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MusicCategoryStrategy instance;

    // 分类名称到分类ID的映射
    private Map<String, Integer> categoryIds = new HashMap<>();

    private MusicCategoryStrategy() {
    }

    /**
     * 单例
     */
    public static MusicCategoryStrategy getInstance() {
        if (instance == null) {
            synchronized (MusicCategoryStrategy.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new MusicCategoryStrategy();
                }
            }
        }
        return instance;
    }

    public void requestMusic(final MusicCategoryStrategyInfo strategyInfo,
            final OnMusicLoadingListener callback) {
        // -1 is the id getCategoryId returns for an unknown or empty name. This rejects it with
        // error code 135 before MusicManager is called.
        if (strategyInfo == null || strategyInfo.getCategoryId() == -1) {
            if (callback != null) {
                // 请求参数错误
                callback.onLoadingError(135);
            }
            return;
        }

        Debugger.logDebug(TAG, "requestMusic strategyInfo = " + strategyInfo);
        // The wrapper only adds a null check on the caller's listener, so a null callback still
        // sends the request and drops the result.
        MusicManager.getInstance().requestByCategory(strategyInfo,
                new OnMusicLoadingListener<MusicCategoryStrategyInfo, MusicEntity>() {
                    @Override
                    public void onLoadingFinish(int code, MusicCategoryStrategyInfo info,
                            List<MusicEntity> data) {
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

    public void loadCategories(final OnCategoryLoadingListener callback) {
        MusicManager.getInstance().requestCategory(
                new OnCategoryLoadingListener<MusicCategoryInfo>() {
                    @Override
                    public void onLoadingFinish(int code, List<MusicCategoryInfo> data) {
                        // The map is updated before the caller is notified, so getCategoryId
                        // inside the caller's onLoadingFinish already sees the new ids. On error,
                        // the map keeps its previous contents.
                        updateCategories(data);
                        if (callback != null) {
                            callback.onLoadingFinish(code, data);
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
     * 用返回的分类列表更新分类名称与ID的映射
     */
    private synchronized void updateCategories(List<MusicCategoryInfo> data) {
        // A null or empty list leaves the previous mapping in place rather than wiping it.
        if (data != null && !data.isEmpty()) {
            categoryIds.clear();
            for (MusicCategoryInfo item : data) {
                // When two categories share a name, the later one in the list wins. For example,
                // A→3 then A→7 leaves A mapped to 7.
                categoryIds.put(item.getCategoryName(), item.getCategoryId());
            }
        }
    }

    public synchronized int getCategoryId(String categoryName) {
        int result = -1;
        // An empty or null name returns -1 without touching the map.
        if (TextUtils.isEmpty(categoryName)) {
            return result;
        }

        Integer id = categoryIds.get(categoryName);
        if (id != null) {
            result = id;
        }
        return result;
    }
}
