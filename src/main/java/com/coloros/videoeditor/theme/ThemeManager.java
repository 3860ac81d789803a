/*
 * Fetches the theme list from a remote service and merges it into a soft-referenced in-memory list
 * and a local database table. loadThemes chains requestAllOverseasTheme, which turns a failed
 * request into an empty response and stamps each theme with its index as position. A map step then
 * either persists and caches a non-empty result or falls back to the cached list and then to the
 * database. After that the list is sorted by position, and any remaining error becomes an empty
 * list. The cache field is the shared state: each step reads it, and it is always replaced with a
 * new reference rather than edited.
 */
package com.coloros.videoeditor.theme;

import com.coloros.common.utils.Debugger;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.resource.data.GetAllOverseasThemeResponseBean;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;
import com.coloros.videoeditor.resource.room.helper.ThemeVideoTableHelper;
import com.coloros.videoeditor.ws.ThemeService;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads overseas themes and keeps them cached in memory and in the local database.
 */
public class ThemeManager {

    private static final String TAG = "ThemeManager";

    private ThemeService themeService;
    /**
     * A soft reference lets the collector drop the list under memory pressure; getCachedThemes
     * then yields an empty list, which sends the next load down the empty-cache paths.
     */
    private SoftReference<List<ThemeEntity>> cache;

    /**
     * Reachable only through Holder, so the web service proxy is created once per process.
     */
    private ThemeManager() {
        themeService = WebServiceFactory.getInstance().create(ThemeService.class);
        cache = new SoftReference<List<ThemeEntity>>(new ArrayList<ThemeEntity>());
    }

    public static ThemeManager getInstance() {
        // The Holder idiom defers construction to the first call and relies on JVM class
        // initialisation, which runs once even with concurrent callers.
        return Holder.INSTANCE;
    }

    /**
     * load theme list
     *
     * @param templateType template Type
     * @param templateTabId template Tab Id
     * @return List<ThemeEntity>
     */
    public Single<List<ThemeEntity>> loadThemes(String templateType, int templateTabId) {
        return requestAllOverseasTheme(templateType, templateTabId)
                .map(new Function<GetAllOverseasThemeResponseBean, List<ThemeEntity>>() {
                    @Override
                    public List<ThemeEntity> apply(GetAllOverseasThemeResponseBean response)
                            throws Exception {
                        // Never null here, because the doOnSuccess in requestAllOverseasTheme has
                        // already replaced a null list with an empty one.
                        List<ThemeEntity> themeList = response.getThemeList();
                        if (!themeList.isEmpty()) {
                            long start = System.currentTimeMillis();
                            // Persists the list and swaps the cache, so the following
                            // getCachedThemes normally returns newThemes itself, unless the
                            // collector has already cleared it.
                            cacheThemes(themeList);
                            Debugger.logDebug(TAG, "doCacheThemeEntity time spent = " + (
                                    System.currentTimeMillis() - start));
                            return getCachedThemes();
                        }
                        // An empty fetch, including one produced by a failed request, is served
                        // from memory before the database is touched.
                        List<ThemeEntity> cachedThemes = getCachedThemes();
                        if (!cachedThemes.isEmpty()) {
                            Debugger.logDebug(TAG,
                                    "loadThemeByTemplateType use cache data");
                            return cachedThemes;
                        }
                        Debugger.logDebug(TAG,
                                "loadThemeByTemplateType use local data");
                        // Last fallback: whatever the table holds, or an empty list when the
                        // helper returns null, becomes the new cache content.
                        List<ThemeEntity> all = ThemeVideoTableHelper.getInstance().getAll();
                        if (null == all) {
                            Debugger.logError(TAG,
                                    "loadThemeByTemplateType no local data");
                            all = new ArrayList<ThemeEntity>();
                        }
                        ThemeManager.this.setCachedThemes(all);
                        return getCachedThemes();
                    }
                })
                .doOnSuccess(new Consumer<List<ThemeEntity>>() {
                    @Override
                    public void accept(List<ThemeEntity> themeEntities) throws Exception {
                        // Sorting works in place on the returned list, which is usually the list
                        // held by the cache, so the cached order changes too; e.g. positions 2, 0,
                        // 1 come out as 0, 1, 2.
                        Collections.sort(themeEntities, new Comparator<ThemeEntity>() {
                            @Override
                            public int compare(ThemeEntity o1, ThemeEntity o2) {
                                // Positions from the fetch are 0 to n-1, so this subtraction stays
                                // small for them.
                                return o1.getPosition() - o2.getPosition();
                            }
                        });
                    }
                })
                .onErrorReturn(new Function<Throwable, List<ThemeEntity>>() {
                    // Catches any upstream error, such as a database exception thrown inside map,
                    // so subscribers always receive a list and never an error.
                    @Override
                    public List<ThemeEntity> apply(Throwable throwable) throws Exception {
                        Debugger.logError(TAG,
                                "loadThemeByTemplateType error! msg = " + throwable.getMessage());
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * set List<ThemeEntity> data use soft reference
     *
     * @param data data
     */
    private void setCachedThemes(List<ThemeEntity> data) {
        // Replaces the reference outright; the previously cached list object is left untouched.
        cache = new SoftReference<List<ThemeEntity>>(data);
    }

    /**
     * get Cached ThemeEntity
     *
     * @return List<ThemeEntity>
     */
    private List<ThemeEntity> getCachedThemes() {
        List<ThemeEntity> cacheValue = cache.get();
        // A fresh empty list is returned when the reference was cleared, so callers that modify it
        // never affect the cache.
        return null == cacheValue ? new ArrayList<ThemeEntity>() : cacheValue;
    }

    /**
     * request All OverseasTheme
     *
     * @param templateType templateType
     * @param templateTabId templateTabId
     * @return GetAllOverseasThemeResponseBean
     */
    private Single<GetAllOverseasThemeResponseBean> requestAllOverseasTheme(String templateType,
                                                                            int templateTabId) {
        // A failed request becomes a response with empty lists, so loadThemes sees an empty
        // themeList and uses its fallbacks instead of failing.
        return themeService.getAllOverseasTheme(templateType, templateTabId)
                .onErrorReturn(new Function<Throwable, GetAllOverseasThemeResponseBean>() {
                    @Override
                    public GetAllOverseasThemeResponseBean apply(Throwable throwable) throws Exception {
                        Debugger.logError(TAG,
                                "getAllOverseasTheme error! msg = " + throwable.getMessage());
                        GetAllOverseasThemeResponseBean responseBean = new GetAllOverseasThemeResponseBean();
                        responseBean.setTemplateTabList(new ArrayList<>());
                        responseBean.setThemeList(new ArrayList<ThemeEntity>());
                        return responseBean;
                    }
                })
                .subscribeOn(Schedulers.single())
                .doOnSuccess(new Consumer<GetAllOverseasThemeResponseBean>() {
                    @Override
                    public void accept(GetAllOverseasThemeResponseBean responseBean)
                            throws Exception {
                        Debugger.logDebug(TAG, "loadAllOverseasTheme doOnSuccess");
                        List<ThemeEntity> themeList = responseBean.getThemeList();
                        if (null == themeList) {
                            themeList = new ArrayList<ThemeEntity>();
                            responseBean.setThemeList(themeList);
                        }
                        if (themeList.isEmpty()) {
                            return;
                        }
                        int size = themeList.size();
                        // Position becomes the index in server order, overwriting any position in
                        // the response; the third theme, for example, gets 2, and the later sort
                        // uses these values.
                        for (int index = 0; index < size; index++) {
                            ThemeEntity themeEntity = themeList.get(index);
                            themeEntity.setPosition(index);
                        }
                    }
                })
                .subscribeOn(Schedulers.single());
    }

    /**
     * cache themes
     *
     * @param newThemes newThemes
     */
    private void cacheThemes(List<ThemeEntity> newThemes) {
        // An empty cache, whether from a first run or a cleared soft reference, cannot tell what
        // is stored, so upsertThemes queries the database for each theme.
        List<ThemeEntity> themeEntitiesInCache = getCachedThemes();
        if (null == themeEntitiesInCache || themeEntitiesInCache.isEmpty()) {
            upsertThemes(newThemes);
            setCachedThemes(newThemes);
            return;
        }

        List<ThemeEntity> insertList = new ArrayList<ThemeEntity>();
        List<ThemeEntity> updateList = new ArrayList<ThemeEntity>();

        // Otherwise membership is decided against memory alone: a cached id leads to an update
        // that keeps the cached fromUndertake value, and an unknown id leads to an insert. Themes
        // missing from newThemes stay in the database.
        for (ThemeEntity newThemeEntity : newThemes) {
            ThemeEntity entityInCache = findThemeById(newThemeEntity.getThemeId());
            if (null == entityInCache) {
                // insert
                insertList.add(newThemeEntity);
                continue;
            }
            // update
            newThemeEntity.setFromUndertake(entityInCache.getFromUndertake());
            updateList.add(newThemeEntity);
        }

        insertAndUpdateThemes(insertList, updateList);
        // The cache is replaced even when the transaction threw, because that exception is caught
        // inside insertAndUpdateThemes.
        setCachedThemes(newThemes);
    }


    /**
     * Linear scan that keeps the last match, so with a duplicated id the later entry wins; each
     * call costs one pass over the cache, making cacheThemes proportional to new times cached.
     */
    private ThemeEntity findThemeById(int themeId) {
        List<ThemeEntity> cached = getCachedThemes();
        if (cached.isEmpty()) {
            return null;
        }
        ThemeEntity find = null;// Find the corresponding element from the cache list according to themeId, return null if it does not exist
        for (ThemeEntity themeEntity : cached) {
            if (themeEntity.getThemeId() == themeId) {
                find = themeEntity;
            }

        }
        return find;
    }

    private void insertAndUpdateThemes(List<ThemeEntity> insertList,
                                       List<ThemeEntity> updateList) {
        // Inserts and updates share one transaction; if either throws, setTransactionSuccessful is
        // skipped and endTransaction in finally runs without it being marked successful.
        try {
            ResourceDatabaseHelper.getInstance().beginTransaction();
            if (!insertList.isEmpty()) {
                ThemeVideoTableHelper.getInstance().insertAll(insertList);
            }
            if (!updateList.isEmpty()) {
                ThemeVideoTableHelper.getInstance().updateAll(updateList);
            }
            ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            Debugger.logError(TAG, "doLocalizeThemeEntity error! msg = " + e.getMessage());
        } finally {
            ResourceDatabaseHelper.getInstance().endTransaction();
        }
    }

    /**
     * Looks up each theme by themeId in the database, copying fromUndertake from an existing row
     * before updating it and inserting the theme otherwise, all inside one transaction.
     */
    private void upsertThemes(List<ThemeEntity> newThemes) {
        try {
            ResourceDatabaseHelper.getInstance().beginTransaction();
            for (ThemeEntity newTheme : newThemes) {
                ThemeEntity localEntity = ThemeVideoTableHelper.getInstance().getThemeEntityByThemeId(newTheme.getThemeId());
                if (null == localEntity) {
                    ThemeVideoTableHelper.getInstance().insert(newTheme);
                } else {
                    newTheme.setFromUndertake(localEntity.getFromUndertake());
                    ThemeVideoTableHelper.getInstance().update(newTheme);
                }
            }
            ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            Debugger.logError(TAG, "doLocalizeThemeEntity error! msg = " + e.getMessage());
        } finally {
            ResourceDatabaseHelper.getInstance().endTransaction();
        }
    }

    /**
     * Loaded only when getInstance first reads INSTANCE.
     */
    private static final class Holder {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }
}
