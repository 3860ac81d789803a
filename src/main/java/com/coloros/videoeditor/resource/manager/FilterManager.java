/*
 * Singleton filter manager. It serves filter lookups from FilterTableHelper, passes filter
 * downloads to FilterRepository and loads builtin filters from a JSON asset into the table.
 * checkUpdate runs that builtin load only when the inherited isFlagOne check passes, and otherwise
 * reports true. getFilterIdByPath reads a second asset that maps filter paths to ids, and caches
 * the parsed map after the first successful read.
 */
package com.coloros.videoeditor.resource.manager;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.filter.repository.FilterRepository;
import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;
import com.google.gson.reflect.TypeToken;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 滤镜下载管理类
 */
public class FilterManager extends BaseResourceManager<FilterEntity, List<BaseResourceBean>> {
    private static final String TAG = "FilterManager";
    private static volatile FilterManager instance;
    /**
     * Asset paths built with the platform separator; both are read through the inherited
     * parseBuiltinConfig.
     */
    private static final String filterConfigPath =
            "filter" + File.separator + "filter.cfg";
    private static final String filterPathIdConfigPath =
            "filter" + File.separator + "filter_path_to_id.cfg";

    /**
     * Null until the first getFilterIdByPath call. It stays null if parsing fails, so the next
     * call reads the asset again.
     */
    private Map<String, Integer> filterPathToId;

    public static FilterManager getInstance() {
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null) {
                    instance = new FilterManager();
                }
            }
        }
        return instance;
    }

    private FilterManager() {
        // Passes 3 and the last-request-time preference key to BaseResourceManager.
        super(3, "key_filter_last_request_time");
    }

    @Override
    protected String buildQueryString(
            Map<String, String> paramMap, boolean isFirstPage) {
        if (!isFlagOne()) {
            return null;
        }
        if (!needRequestNetwork()) {
        }
        return null;
    }

    @Override
    protected void applyParams(Map<String, String> paramMap) {
    }

    @Override
    protected List<FilterEntity> filterResources(
            List<FilterEntity> fxList) {
        return null;
    }

    @Override
    protected List<FilterEntity> pageResources(
            List<FilterEntity> fxList, int pageNo) {
        return null;
    }

    @Override
    protected List<FilterEntity> filterResourcesByType(
            List<FilterEntity> fxList, int type) {
        return null;
    }

    @Override
    public boolean checkUpdate(boolean isUpdate) {
        // When isFlagOne is false, reports success without touching the builtin filters.
        if (!isFlagOne()) {
            return true;
        }

        return loadBuiltinFilters(isUpdate);
    }


    public void downloadFilter(FilterEntity filter, FileDownloadListener listener) {
        FilterRepository.getInstance().downloadFilter(filter, listener);
    }

    public void downloadFilterById(int filterId, FileDownloadListener listener) {
        // If the request fails, the listener is told that there is no filter.
        FilterRepository.getInstance().requestFilterById(filterId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(filterEntity -> {
                    notifyFilterDownloadResult(listener, filterEntity);
                }, throwable -> {
                    Debugger.logError(TAG, "downloadFilterById failed: " + throwable);
                    // Passing a null filter lets FilterRepository report the failed lookup to the
                    // listener.
                    FilterRepository.getInstance().downloadFilter(null, listener);
                });
    }

    private static void notifyFilterDownloadResult(FileDownloadListener listener, FilterEntity filterEntity) throws Exception {
        if (filterEntity != null) {
            FilterRepository.getInstance().downloadFilter(filterEntity, listener);
        }
    }

    public FilterEntity getFilterById(int filterId) {
        return FilterTableHelper.getInstance().getFilterById(filterId);
    }

    @Override
    public List<FilterEntity> getResourceList() {
        return FilterTableHelper.getInstance().getAllFilters();
    }

    public FilterEntity getFilterByName(String filterName) {
        // The lookup is by file path, so filterName must match the stored file path value.
        return FilterTableHelper.getInstance().getFilterByFilePath(filterName);
    }

    /**
     * 加载内置滤镜配置
     */
    private boolean loadBuiltinFilters(boolean isForceCheck) {
        // Unless a check is forced, any existing builtin row ends the load early with success.
        if (!isForceCheck && FilterTableHelper.getInstance().getBuiltinFilterCount() > 0) {
            return true;
        }

        // An unreadable or empty config returns false and leaves the table untouched.
        String config = parseBuiltinConfig(filterConfigPath);
        if (TextUtil.isEmpty(config)) {
            Debugger.logError(TAG, "checkBuiltinFilter parseBuiltinConfig failed!");
            return false;
        }

        List<FilterEntity> filters =
                JsonUtil.fromJsonType(config, new TypeToken<List<FilterEntity>>() {
                });
        // An empty parsed list is taken as the full builtin set: stored builtin filters are
        // deleted and the load counts as success.
        if (filters == null || filters.isEmpty()) {
            // 清除数据库中的内置滤镜
            FilterTableHelper.getInstance().deleteAllBuiltinFilters();
            return true;
        }

        // A null id list from insertAll is the only insert failure this code detects.
        List<Long> ids = FilterTableHelper.getInstance().insertAll(filters);
        if (ids == null) {
            Debugger.logError(TAG, "checkBuiltinFilter insertAll failed!");
            return false;
        }

        filterResources(filters);
        return true;
    }

    public int getFilterIdByPath(String filterPath) {
        if (filterPathToId == null) {
            String config = parseBuiltinConfig(filterPathIdConfigPath);
            filterPathToId =
                    JsonUtil.fromJsonType(
                            config, new TypeToken<Map<String, Integer>>() {
                            });
        }

        // An unknown path, a missing map or a null mapped value all return 0.
        if (filterPathToId != null && filterPathToId.containsKey(filterPath)) {
            Integer id = filterPathToId.get(filterPath);
            if (id != null) {
                return id;
            }
        }

        return 0;
    }

}
