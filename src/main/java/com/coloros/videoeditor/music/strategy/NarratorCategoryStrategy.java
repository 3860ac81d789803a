/*
 * Loads narrator entries by category through NarratorManager and keeps a map from each category's
 * getZhName value to its id. loadCategories fills the map from the returned list and then passes
 * the list on. getCategoryId returns -1 for an unknown or empty name. requestNarrator rejects that
 * -1 with error code 135 before any request. Results and errors reach the caller's listener
 * unchanged. The map is updated and read only under the instance lock.
 */
package com.coloros.videoeditor.music.strategy;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.data.category.NarratorCategoryInfo;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListener;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.NarratorManager;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NarratorCategoryStrategy {
    private static final String TAG = "MusicCategoryStrategy";
    /**
     * volatile lets the double-checked locking in getInstance safely publish the instance built
     * inside the synchronized block.
     */
    private static volatile NarratorCategoryStrategy instance;

    // 分类名称到分类ID的映射
    private Map<String, Integer> categoryIds = new HashMap<>();

    private NarratorCategoryStrategy() {
    }

    /**
     * 单例
     */
    public static NarratorCategoryStrategy getInstance() {
        if (instance == null) {
            synchronized (NarratorCategoryStrategy.class) {
                if (instance == null) {
                    instance = new NarratorCategoryStrategy();
                }
            }
        }
        return instance;
    }

    public void requestNarrator(final MusicCategoryStrategyInfo strategyInfo,
            final OnMusicLoadingListener callback) {
        // A null info or id -1, the value getCategoryId returns for an unknown name, ends here
        // with error 135 and no request.
        if (strategyInfo == null || strategyInfo.getCategoryId() == -1) {
            if (callback != null) {
                // 请求参数错误
                callback.onLoadingError(135);
            }
            return;
        }

        Debugger.logDebug(TAG, "requestMusic strategyInfo = " + strategyInfo);
        // The wrapper only guards against a null listener. With a null callback the request still
        // runs but its result is discarded.
        NarratorManager.getInstance().requestByCategory(strategyInfo,
                new OnMusicLoadingListener<MusicCategoryStrategyInfo, NarratorEntity>() {
                    @Override
                    public void onLoadingFinish(int code, MusicCategoryStrategyInfo info,
                            List<NarratorEntity> data) {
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
        NarratorManager.getInstance().requestCategory(
                new OnCategoryLoadingListener<NarratorCategoryInfo>() {
                    @Override
                    public void onLoadingFinish(int code, List<NarratorCategoryInfo> data) {
                        // The map is updated before the caller hears of success, so lookups in the
                        // callback see the new names. Errors leave the map untouched.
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
    private synchronized void updateCategories(List<NarratorCategoryInfo> data) {
        // A null or empty list keeps the previous mapping instead of clearing it.
        if (data != null && !data.isEmpty()) {
            categoryIds.clear();
            for (NarratorCategoryInfo item : data) {
                // Keys come from getZhName, so lookups must use that name. Repeated names keep the
                // id of the last entry in the list.
                categoryIds.put(item.getZhName(), item.getCategoryId());
            }
        }
    }

    /**
     * A null or empty name, or one not in the map, gives -1. Otherwise the stored id is unboxed
     * and returned.
     */
    public synchronized int getCategoryId(String categoryName) {
        int result = -1;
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
