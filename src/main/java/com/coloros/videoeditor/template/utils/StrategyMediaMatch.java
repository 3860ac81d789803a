/*
 * Matches gallery media to a template's editable slots under a strategy, then downloads the
 * template timeline, converts the chosen files and opens the template editor. matchStrategy turns
 * the feed into deduplicated picker slots and looks up a per-strategy MatchInfo in a three-entry
 * LRU cache. On the thread pool it either builds that MatchInfo's media pool (location categories,
 * SQL where and order clauses, query, time-window filter, labels) and then matches, or matches at
 * once when the pool is already complete. The later path is downloadTimeline, convertMedia,
 * checkMaterialFiles, the converter, applyConvertResult and goToTemplateEdit. All background jobs
 * share the single matchFuture, and results reach the listener through mainHandler posts.
 */
package com.coloros.videoeditor.template.utils;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.pojo.ConvertUtile;
import com.coloros.videoeditor.editor.pojo.DownloadTimeLineUtil;
import com.coloros.videoeditor.editor.pojo.IConvertUtileListion;
import com.coloros.videoeditor.editor.pojo.IResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadResult;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.template.TemplateInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMaterialClipInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.editor.pojo.template.TemplateReplaceHelper;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.MediaLableManage;
import com.coloros.videoeditor.gallery.model.CategoryInfo;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.listener.StrategyMatchListener;
import com.coloros.videoeditor.template.pojo.MatchInfo;
import com.coloros.videoeditor.template.pojo.MatchStrategInfo;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DESCRIPTION: 策略类
 */

public class StrategyMediaMatch {
    private static final String TAG = "StrategyMediaMatch";

    private Context context;
    private StrategyMatchListener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object; every
     * listener callback is posted through it, so building the object on the main thread is what
     * puts those callbacks there.
     */
    private Handler mainHandler = new Handler();
    private MediaLableManage mediaLableManage = new MediaLableManage();
    /**
     * Holds the one background job in flight; pool building, matching and the material file check
     * all store their future here, and each new submission first cancels the previous unfinished
     * one through cancelPendingTask.
     */
    private Future<Boolean> matchFuture;
    private ConvertUtile convertUtile;
    private DownloadTimeLineUtil downloadTimeLineUtil;
    /**
     * Keyed by strategy.getKey() and created lazily in matchStrategy with room for three entries,
     * so a built media pool is reused when the same strategy is matched again until it is evicted.
     */
    private LruCache<Integer, MatchInfo> matchInfoCache;
    /**
     * The MatchInfo whose pool is being built right now; startPoolLoad sets it to ignore repeated
     * loads of the same pool, and the load's completion callback clears it.
     */
    private MatchInfo currentMatchInfo;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public StrategyMediaMatch(Context context, StrategyMatchListener listener) {
        this.context = context;
        this.listener = listener;

    }

    /**
     * A strategy with mTotalSize 0 is first prepared from the feed; preparation sets mTotalSize to
     * the number of distinct slots, so a later call with the same non-empty strategy skips
     * straight to the cache lookup and dispatch.
     */
    public void matchStrategy(MatchStrategInfo strategy, VideoFeedVO feedVO) {

        if (strategy.mTotalSize == 0) {
            // Only the partTimeList of this object is used: it carries the feed's part times,
            // serialized to JSON, into the TemplateInfo built next.
            TemplateMaterialClipInfo originVideoClipInfos = new TemplateMaterialClipInfo(feedVO.getFeedId(),
                    JsonUtil.toJson(feedVO.getPartTimeList()), feedVO.getTimelineContent());
            TemplateInfo info = new TemplateInfo(null, feedVO.getFeedId(), feedVO.getEditableClip(),
                    feedVO.getScaleType(), originVideoClipInfos.partTimeList);

            // The clip JSON and the part-time JSON stored in info are parsed back into lists; when
            // the clip list parses to null no picker slots are created here, and the branch below
            // works with whatever mPickerDatalist already held.
            ArrayList<EditableClipInfo> list = JsonUtil.fromJsonType(info.clipInfoJson,
                    new TypeToken<ArrayList<EditableClipInfo>>() {
                    });
            ArrayList<Long> partTimeList = JsonUtil.fromJsonType(info.materialIdsJson,
                    new TypeToken<ArrayList<Long>>() {
                    });
            ArrayList<TemplateMediaPickerData<MediaItem>> dedupPickerlist = new ArrayList<>();

            if (list != null) {
                // A missing part-time list aborts the whole call: nothing is cached, no job
                // starts, no listener callback fires, and mTotalSize stays 0.
                if (partTimeList == null) {
                    Debugger.logError(TAG, "mPartTimeList null " + feedVO.getFeedId());
                    return;
                }
                strategy.mPickerDatalist = TemplateReplaceHelper.createPickerDataAtPositions(partTimeList, list);
            }

            List<String> shootTypes = feedVO.getEditableShootTypes();
            // The paired clip and picker lists are walked in parallel only when their sizes agree;
            // otherwise every picker slot is taken as distinct.
            if (strategy.mPickerDatalist != null) {
                if (list != null && strategy.mPickerDatalist.size() == list.size()) {
                    EditableClipInfo editableClip;
                    TemplateMediaPickerData templateMediaPickerData;
                    for (int i = 0; i < strategy.mPickerDatalist.size(); i++) {
                        templateMediaPickerData = strategy.mPickerDatalist.get(i);
                        // Each slot takes the shoot type at its own index, or "photo" when the
                        // list is absent or too short; shoot types ["video"] over three slots give
                        // video, photo, photo. A "video" source is what lets the strategy's clip
                        // resource type apply to that slot in matchPickers.
                        if (shootTypes != null) {
                            if (shootTypes.size() > i) {
                                templateMediaPickerData.source = shootTypes.get(i);
                            } else {
                                templateMediaPickerData.source = "photo";
                            }
                        } else {
                            templateMediaPickerData.source = "photo";
                        }

                        boolean isDuplicate = false;
                        editableClip = list.get(i);
                        // Only clips flagged repeat 1 are checked; two slots are duplicates when
                        // their thumbnail paths are equal, and the one with the later startTime is
                        // kept. Slots A (thumbnail x, start 2000) and then B (thumbnail x, start
                        // 5000) leave only B in the deduplicated list, at A's position.
                        if (editableClip.getIsRepeat() == 1) {
                            for (int j = 0; j < dedupPickerlist.size(); j++) {
                                TemplateMediaPickerData dedupData = dedupPickerlist.get(j);
                                if (templateMediaPickerData.thumbnailPath != null && dedupData.thumbnailPath != null &&
                                        templateMediaPickerData.thumbnailPath.equals(dedupData.thumbnailPath)) {
                                    if (dedupData.startTime < templateMediaPickerData.startTime) {
                                        dedupPickerlist.set(j, templateMediaPickerData);
                                    }
                                    isDuplicate = true;
                                    break;
                                }
                            }
                        }

                        if (!isDuplicate) {
                            dedupPickerlist.add(templateMediaPickerData);
                        }
                    }

                    // When nothing was merged the full list is cleared, leaving mDedupPickerlist
                    // alone; when duplicates exist the full list is kept, so applyConvertResult
                    // can map every original slot back to its deduplicated match by thumbnail.
                    if (dedupPickerlist.size() == strategy.mPickerDatalist.size()) {
                        strategy.mPickerDatalist.clear();
                    }
                } else {
                    // With mismatched sizes every slot is moved into the deduplicated list
                    // unchanged and the full list is emptied.
                    dedupPickerlist.addAll(strategy.mPickerDatalist);
                    strategy.mPickerDatalist.clear();
                }
            }

            // This count is what the pool must reach in matchMediaList, the window size
            // filterByTimeInterval needs, and the argument handed to the category loads; with no
            // slots it stays 0, so preparation runs again on the next call.
            strategy.mTotalSize = dedupPickerlist.size();
            strategy.mDedupPickerlist = dedupPickerlist;
            strategy.mDataInfo = info;
        }
        if (matchInfoCache == null) {
            matchInfoCache = new LruCache<>(3);
        }
        MatchInfo matchInfo = matchInfoCache.get(strategy.getKey());

        Debugger.logDebug(TAG, "getKey: " + strategy.getKey() + "mCacheMatch: " + matchInfoCache.size()
                + " readyStrategy: " + strategy.toString());

        // A new MatchInfo is cached before any job starts, so a repeated call for the same key
        // finds this same instance and startPoolLoad's identity check ignores it while its pool is
        // building.
        if (matchInfo == null) {
            matchInfo = new MatchInfo();
            matchInfoCache.put(strategy.getKey(), matchInfo);
        }

        // A complete pool skips all queries and goes straight to matching, which reshuffles and
        // rematches the cached pool.
        if (!matchInfo.mIsPoolComplete) {
            startPoolLoad(strategy, matchInfo);
        } else {
            startMatch(strategy, matchInfo);
        }
    }

    /**
     * 启动素材池加载（入口方法）
     * 若已在构建同一策略的池，则忽略重复调用
     *
     * @param strategy 匹配策略
     * @param matchInfo 匹配数据
     */
    public void startPoolLoad(MatchStrategInfo strategy, MatchInfo matchInfo) {
        if (strategy == null || matchInfo == null) {
            return;
        }
        // A second load of the same MatchInfo is dropped; a load for a different MatchInfo
        // replaces the guard and cancels whatever job is pending, even a running match.
        if (currentMatchInfo == matchInfo) {
            return;
        }
        currentMatchInfo = matchInfo;

        cancelPendingTask();

        matchFuture = AppUtil.getInstance().getAppGlobal().getThreadPool().submit(
                new ThreadPool.Job<Boolean>() {
                    @Override
                    public Boolean run(ThreadPool.JobContext jc) {
                        try {
                            // An exception is logged and turns into false; mIsPoolComplete is set
                            // only at the very end of buildPool, so a failed build stays
                            // incomplete and the next matchStrategy call builds it again.
                            buildPool(strategy, matchInfo);
                        } catch (Exception e) {
                            Debugger.logError(TAG, "Exception: " + e.getMessage());
                            return false;
                        }
                        return true;
                    }
                }, new FutureListener<Boolean>() {
                    @Override
                    public void onFutureDone(final Future<Boolean> future) {

                        // The result is handled on the handler's thread so the guard field and
                        // startMatch run there rather than on the worker.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Debugger.logDebug(TAG, "onFutureDone loadMediaData: "
                                        + future.get() + "mIsPoolComplete"
                                        + matchInfo.mIsPoolComplete);
                                // The guard is cleared only when it still points at this
                                // MatchInfo; if another load took over meanwhile, its guard is
                                // left in place.
                                if (currentMatchInfo == matchInfo) {
                                    currentMatchInfo = null;
                                }
                                // Matching starts only when the build both finished and the job
                                // reported success; otherwise nothing is reported to the listener.
                                if (matchInfo.mIsPoolComplete && future.get()) {
                                    if (strategy != null) {
                                        startMatch(strategy, matchInfo);
                                    }
                                }
                            }
                        });

                    }
                });
    }

    private void startMatch(final MatchStrategInfo strategy, final MatchInfo matchInfo) {
        // Without a media pool there is nothing to match, and this return reports nothing to the
        // listener.
        if (strategy == null || matchInfo == null || matchInfo.mMediaPool == null) {
            return;
        }
        cancelPendingTask();

        matchFuture = AppUtil.getInstance().getAppGlobal().getThreadPool().submit(
                new ThreadPool.Job<Boolean>() {
                    @Override
                    public Boolean run(ThreadPool.JobContext jc) {
                        try {
                            // The match outcome itself is stored in strategy.mIsMatchSuccess; the
                            // job's Boolean only says whether runMatch finished without throwing.
                            runMatch(strategy, matchInfo);
                        } catch (Exception e) {
                            Debugger.logError(TAG, "Exception: " + e.getMessage());
                            return false;
                        }
                        return true;
                    }
                }, new FutureListener<Boolean>() {
                    @Override
                    public void onFutureDone(final Future<Boolean> future) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Boolean isMatchSuccess = future.get();

                                // The listener hears back only when the job ran without an
                                // exception, and then receives the matched or unmatched outcome as
                                // its second argument; a job that threw produces no callback.
                                if (listener != null && isMatchSuccess != null && isMatchSuccess && strategy != null) {
                                    Debugger.logDebug(TAG, "onFutureDone matchMediaData: "
                                            + isMatchSuccess + "mIsMatchSuccess " + strategy.mIsMatchSuccess);
                                    listener.onStrategyMatched(strategy, strategy.mIsMatchSuccess);
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Only an unfinished job is cancelled, and only then is the field cleared; any exception
     * raised while cancelling is swallowed so a new job can still be submitted.
     */
    private void cancelPendingTask() {
        try {
            if (matchFuture != null && !matchFuture.isDone()) {
                matchFuture.cancel();
                matchFuture = null;
            }
        } catch (Exception e) {
            // 取消失败时忽略
        }
    }

    // 构建匹配池
    private void buildPool(MatchStrategInfo strategy, MatchInfo matchInfo) {

        // The steps run in a fixed order: location ids must exist before the where clause uses
        // them, the query must run before the time filter and the labelling, and only when all
        // have run is the pool marked complete.
        fillLocationCategorys(strategy, matchInfo);


        fillLocationIds(matchInfo);


        buildWhereClause(strategy, matchInfo);


        queryMediaPool(matchInfo);


        filterByTimeInterval(strategy, matchInfo);


        attachLabels(strategy, matchInfo);
        Debugger.logDebug(TAG, "initStrategyPool: " + matchInfo.mMediaPool.size());
        matchInfo.mIsPoolComplete = true;
    }

    // 填充位置分类
    private void fillLocationCategorys(MatchStrategInfo strategy, MatchInfo matchInfo) {

        // Permanent location 1 keeps just the category with the greatest timestamp, 2 keeps every
        // other category, and otherwise same location 1 keeps all of them; with timestamps 100,
        // 300 and 200, mode 1 keeps 300 and mode 2 keeps 100 and 200. On ties the first category
        // with the top timestamp is the one picked.
        int permanentLocation = strategy.getPermanentLocation();
        if (permanentLocation == 1) {
            matchInfo.mLocationCategorys = mediaLableManage.loadCategoryListWithMin(strategy.mTotalSize);
            if (matchInfo.mLocationCategorys != null) {
                CategoryInfo maxCount = null;
                for (CategoryInfo category : matchInfo.mLocationCategorys) {
                    if (maxCount == null || category.getTimestamp() > maxCount.getTimestamp()) {
                        maxCount = category;
                    }
                }
                matchInfo.mLocationCategorys.clear();
                if (maxCount != null) {
                    matchInfo.mLocationCategorys.add(maxCount);
                }
            }
        } else if (strategy.getPermanentLocation() == 2) {
            matchInfo.mLocationCategorys = mediaLableManage.loadCategoryListWithMin(strategy.mTotalSize);
            if (matchInfo.mLocationCategorys != null) {
                CategoryInfo maxCount = null;
                for (CategoryInfo category : matchInfo.mLocationCategorys) {
                    if (maxCount == null || category.getTimestamp() > maxCount.getTimestamp()) {
                        maxCount = category;
                    }
                }
                matchInfo.mLocationCategorys.remove(maxCount);
            }
        } else if (strategy.getSameLocation() == 1) {
            // When no location mode applies, mLocationCategorys keeps its earlier value, which is
            // null for a fresh MatchInfo, so no id restriction is added.
            matchInfo.mLocationCategorys = mediaLableManage.loadCategoryListWithMin(strategy.mTotalSize);
        }
    }

    // 填充位置媒体ID
    private void fillLocationIds(MatchInfo matchInfo) {
        if (matchInfo.mLocationCategorys != null) {
            for (CategoryInfo categoryInfo : matchInfo.mLocationCategorys) {
                // Ids are loaded per category by its subtitle and appended to mIds, and each id is
                // mapped to the category title; that id-to-title map is what matchMediaList later
                // uses to group the pool by location.
                ArrayList<String> items = mediaLableManage.loadMediaIds(categoryInfo.getSubtitle());
                if (items != null) {
                    if (matchInfo.mIds == null) {
                        matchInfo.mIds = new ArrayList<>();
                    }

                    matchInfo.mIds.addAll(items);
                    for (String id : items) {
                        matchInfo.addLocationMedias(id, categoryInfo.getTitle());
                    }
                }
            }
        }
    }

    // 构建 WHERE 子句
    private void buildWhereClause(MatchStrategInfo strategy, MatchInfo matchInfo) {
        // Conditions are joined with AND. With media type 2, media select 0, start time 1000 and
        // ids 5 and 9 the clause is "(media_type = 3) AND (datetaken >= 1000) AND (_id in (5,9))";
        // a media type of 0 or anything other than 1 and 2 adds no type condition.
        StringBuilder whereBuilder = new StringBuilder();
        if (strategy.getMediaType() != 0) {
            if (strategy.getMediaType() == 1) {
                whereBuilder.append("(").append("media_type = ")
                        .append(1).append(")");
            } else if (strategy.getMediaType() == 2) {
                whereBuilder.append("(").append("media_type = ")
                        .append(3).append(")");
            }
        }
        if (strategy.getMediaSelect() == 1) {
            if (strategy.getMediaStartTime() > 0) {
                if (whereBuilder.length() > 0) {
                    whereBuilder.append(" AND ");
                }
                whereBuilder.append("(").append("date_modified >= ")
                        .append(strategy.getMediaStartTime()).append(")");
            }
        } else if (strategy.getMediaSelect() == 0) {
            if (strategy.getMediaStartTime() > 0) {
                if (whereBuilder.length() > 0) {
                    whereBuilder.append(" AND ");
                }
                whereBuilder.append("(").append("datetaken >= ")
                        .append(strategy.getMediaStartTime()).append(")");
            }
        }

        if (matchInfo.mIds != null && !matchInfo.mIds.isEmpty()) {
            StringBuilder idBuilder = new StringBuilder();
            for (String id : matchInfo.mIds) {
                if (idBuilder.length() == 0) {
                    idBuilder.append("(").append(id);
                } else {
                    idBuilder.append(",").append(id);
                }
            }
            idBuilder.append(")");

            if (whereBuilder.length() > 0) {
                whereBuilder.append(" AND ");
            }
            whereBuilder.append("(").append("_id in ").append(idBuilder).append(")");
        }

        // Rows come newest first on the same time column the filters use, with _id breaking ties;
        // filterByTimeInterval depends on this descending order so that the first item of a window
        // is its newest.
        if (strategy.getMediaSelect() == 1) {
            matchInfo.mOrderClause = "date_modified DESC, _id DESC";
        } else {
            matchInfo.mOrderClause = "datetaken DESC, _id DESC";
        }

        Debugger.logDebug(TAG, "getWhereClause: " + whereBuilder.toString());

        // An empty builder yields a null clause, meaning the query is not filtered at all.
        if (whereBuilder.length() > 0) {
            matchInfo.mWhereClause = whereBuilder.toString();
        } else {
            matchInfo.mWhereClause = null;
        }
    }

    // 查询媒体池
    private void queryMediaPool(MatchInfo matchInfo) {
        // No selection arguments are passed because every value is already written into the where
        // clause.
        matchInfo.mMediaPool = mediaLableManage.loadMediaList(matchInfo.mWhereClause, null, matchInfo.mOrderClause);
    }

    // 按时间间隔过滤
    private void filterByTimeInterval(MatchStrategInfo strategy, MatchInfo matchInfo) {
        // Finds the largest run of consecutive pool items whose times all lie within
        // getTimeInterval of the run's newest item, using date_modified when media select is 1 and
        // datetaken otherwise, and replaces the pool with that run; an interval of 0 leaves the
        // pool untouched.
        if (matchInfo.mMediaPool == null) {
            return;
        }
        if (strategy.getTimeInterval() == 0) {
            return;
        }

        List<MediaItem> tempMatchPools = new ArrayList<>(); // 最优阶段性结果
        List<MediaItem> matchPools = new ArrayList<>(); // 当前阶段性结果

        MediaItem indexMediaData = null;
        for (int i = 0; i < matchInfo.mMediaPool.size(); i++) {
            // 当前素材
            MediaItem currentMedia = matchInfo.mMediaPool.get(i);
            long indexTime = 0;
            long currentTime = 0;
            if (indexMediaData != null) {
                if (strategy.getMediaSelect() == 1) {
                    indexTime = indexMediaData.getDateModified();
                } else {
                    indexTime = indexMediaData.getDateTaken();
                }
            }
            if (currentMedia != null) {
                if (strategy.getMediaSelect() == 1) {
                    currentTime = currentMedia.getDateModified();
                } else {
                    currentTime = currentMedia.getDateTaken();
                }
            }
            // The first item opens the window and becomes its reference; a null item counts with
            // time 0.
            if (indexMediaData == null) {
                matchPools.add(currentMedia);
                indexMediaData = currentMedia;
            } else if ((indexTime - currentTime) <= strategy.getTimeInterval()) {
                matchPools.add(currentMedia);
            } else {
                if ((indexTime - currentTime) > strategy.getTimeInterval()) {
                    // A window is saved mid-scan only if it can fill every slot and beats the best
                    // so far; the check after the loop replaces the best whenever the last window
                    // is larger, without the mTotalSize condition.
                    if (matchPools.size() >= strategy.mTotalSize && matchPools.size() > tempMatchPools.size()) {
                        tempMatchPools.clear();
                        tempMatchPools.addAll(matchPools);
                    }

                    removeOutOfInterval(currentMedia, matchPools, strategy);
                    matchPools.add(currentMedia);
                    if (matchPools.size() != 0) {
                        // After trimming, the oldest surviving item is at the front and becomes
                        // the new reference for later gaps.
                        indexMediaData = matchPools.get(0);
                    } else {
                        indexMediaData = null;
                    }
                }
            }
        }

        if (matchPools.size() > tempMatchPools.size()) {
            tempMatchPools.clear();
            tempMatchPools.addAll(matchPools);
        }
        matchInfo.mMediaPool.clear();
        matchInfo.mMediaPool.addAll(tempMatchPools);
    }

    /**
     * Drops items from the front of the window while their gap to the new item exceeds the
     * interval and stops at the first one within it; because the window runs newest to oldest,
     * every item after that one is closer still. Here currentTime holds the window item's time and
     * lastTime the new item's time.
     */
    private void removeOutOfInterval(MediaItem currentMedia, List<MediaItem> matchPools, MatchStrategInfo strategy) {
        Iterator<MediaItem> iterator = matchPools.iterator();
        while (iterator.hasNext()) {
            MediaItem lastMedia = iterator.next();
            long currentTime = 0;
            long lastTime = 0;
            if (lastMedia != null) {
                if (strategy.getMediaSelect() == 1) {
                    currentTime = lastMedia.getDateModified();
                } else {
                    currentTime = lastMedia.getDateTaken();
                }
            }
            if (currentMedia != null) {
                if (strategy.getMediaSelect() == 1) {
                    lastTime = currentMedia.getDateModified();
                } else {
                    lastTime = currentMedia.getDateTaken();
                }
            }

            if ((currentTime - lastTime) > strategy.getTimeInterval()) {
                iterator.remove();
            } else {
                break;
            }
        }
    }

    // 加载并应用标签
    private void attachLabels(MatchStrategInfo strategy, MatchInfo matchInfo) {
        // The manager's label map is reloaded first, then labels are attached to pool items by id;
        // items with no entry keep whatever labels they already had.
        if (matchInfo.mMediaPool == null) {
            return;
        }
        mediaLableManage.loadCategoryLabels();
        applyLabels(matchInfo.mMediaPool, mediaLableManage.getMediaLabels());
    }

    // 应用标签
    private void applyLabels(List<MediaItem> mediaPool, HashMap<Integer, ArrayList<String>> mediaLabels) {
        if (mediaPool != null && mediaLabels != null) {
            for (MediaItem item : mediaPool) {
                ArrayList<String> labels = mediaLabels.get(item.getId());
                if (labels != null) {
                    item.setLabels(labels);
                }
            }
        }
    }

    // 随机排序
    private void shuffleIfRandom(MatchStrategInfo strategy, MatchInfo matchInfo) {
        // Option 1 shuffles the cached pool in place, so every rematch of the same strategy works
        // from a new random order that then persists in the cache.
        if (matchInfo.mMediaPool != null && strategy.getOrderByOption() == 1) {
            Collections.shuffle(matchInfo.mMediaPool);
        }
    }

    // 执行匹配
    private void runMatch(MatchStrategInfo strategy, MatchInfo matchInfo) {

        shuffleIfRandom(strategy, matchInfo);

        strategy.mIsMatchSuccess = matchMediaList(matchInfo.mMediaPool, strategy, matchInfo);
        Debugger.logDebug(TAG, "mediaListMatch: " + strategy.mIsMatchSuccess);
    }

    private boolean matchMediaList(List<MediaItem> mediaPool,
                                   MatchStrategInfo readyStrategy, MatchInfo matchInfo) {
        boolean isMatchSuccess = false;
        // A pool smaller than the number of distinct slots fails at once, as does a strategy with
        // no deduplicated slot list.
        if (mediaPool != null && mediaPool.size() >= readyStrategy.mTotalSize) {
            if (readyStrategy.mDedupPickerlist == null) {
                return false;
            }

            List<MediaItem> matcPicktMediaPool = new ArrayList<>();
            // In same-location mode, unless the permanent location is 1, each category is tried in
            // turn with only the items whose id maps to its title, and the first category that
            // fills every slot wins.
            if (readyStrategy.getSameLocation() == 1 && readyStrategy.getPermanentLocation() != 1) {

                for (CategoryInfo categoryInfoData : matchInfo.mLocationCategorys) {
                    matcPicktMediaPool.clear();
                    for (MediaItem item : mediaPool) {
                        String categoryName = categoryInfoData.getTitle();
                        String locationName = matchInfo.getLocationMedias(String.valueOf(item.getId()));
                        if (categoryName != null && locationName != null && categoryName.equals(locationName)) {
                            matcPicktMediaPool.add(item);
                        }
                    }

                    if (matcPicktMediaPool.size() != 0) {
                        isMatchSuccess = matchPickers(readyStrategy, matcPicktMediaPool,
                                readyStrategy.mDedupPickerlist);
                        if (isMatchSuccess) {
                            break;
                        }
                    }
                }
            } else {
                // The pool is copied because matchPickers removes chosen items from the list it
                // receives, while the cached pool must stay whole for later rematches.
                matcPicktMediaPool.addAll(mediaPool);
                isMatchSuccess = matchPickers(readyStrategy, matcPicktMediaPool,
                        readyStrategy.mDedupPickerlist);

            }
        }

        return isMatchSuccess;
    }

    /**
     * Fills the deduplicated slots in order, one item each; every chosen item is removed from the
     * candidates so no item fills two slots, and the first slot left without media stops the loop
     * with false. An empty slot list returns false.
     */
    private boolean matchPickers(MatchStrategInfo readyStrategy, List<MediaItem> matcPicktMediaPool,
                                 ArrayList<TemplateMediaPickerData<MediaItem>> mDedupPickerlist) {
        if (matcPicktMediaPool == null) {
            return false;
        }
        boolean matchSuccess = false;
        ArrayList<ArrayList<String>> strategyLabels = readyStrategy.getLableList();
        for (int i = 0; i < mDedupPickerlist.size(); i++) {
            TemplateMediaPickerData picker = mDedupPickerlist.get(i);
            ArrayList<String> pickLabels = null;
            // Label preference applies only when the strategy needs labels and has a list at this
            // slot's index; a lower index in that list means a better match.
            if (strategyLabels != null && strategyLabels.size() > i && readyStrategy.getNeedLabel() == 1) {
                pickLabels = strategyLabels.get(i);
            }
            int clipResourceType = readyStrategy.getClipResourceType();
            // The strategy's clip resource type applies only to slots whose source is "video";
            // every other slot uses type 0.
            if (!"video".equals(picker.source)) {
                clipResourceType = 0;
            }
            // Starts past the end of the label list, so any label hit beats having none. With
            // labels [sea, beach, sky], an item tagged sky is taken, then one tagged beach
            // replaces it, and a later sky item does not.
            int currentLabelIndex = pickLabels != null ? pickLabels.size() : 0;
            boolean tempMatched = false;

            for (MediaItem item : matcPicktMediaPool) {
                if (item instanceof LocalImage) {
                    // In type 1, once a video holds the slot, pictures are skipped; a picture
                    // choice sets tempMatched false so a later video can still replace it.
                    if (clipResourceType == 1 && picker.data != null && tempMatched == true) {
                        continue;
                    }
                    if (pickLabels != null) {
                        ArrayList<String> mediaLables = item.getLabels();
                        if (mediaLables != null) {
                            for (String label : mediaLables) {
                                if (pickLabels.contains(label)) {
                                    int matchIndex = pickLabels.indexOf(label);
                                    if (matchIndex < currentLabelIndex) {
                                        currentLabelIndex = matchIndex;
                                        picker.data = item;
                                        tempMatched = false;
                                    }
                                }
                            }
                        }
                    } else {
                        if (picker.data == null) {
                            picker.data = item;
                            tempMatched = false;
                        }
                    }

                } else if (item instanceof LocalVideo) {
                    LocalVideo video = (LocalVideo) item;
                    Long startTime = picker.startTime;
                    // A video shorter than the slot's startTime, after its duration is scaled by
                    // 1000, cannot supply that clip and is skipped.
                    if (video.getDuration() * 1000 < startTime) {
                        continue;
                    }
                    // Type 1 prefers video: a video replaces a slot that currently holds a picture
                    // and marks the slot as video-filled.
                    if (clipResourceType == 1 && picker.data != null && tempMatched == false) {
                        picker.data = item;
                        tempMatched = true;
                    } else {
                        if (pickLabels != null) {
                            ArrayList<String> mediaLables = item.getLabels();
                            if (mediaLables != null) {
                                for (String label : mediaLables) {
                                    if (pickLabels.contains(label)) {
                                        int matchIndex = pickLabels.indexOf(label);
                                        if (matchIndex < currentLabelIndex) {
                                            currentLabelIndex = matchIndex;
                                            picker.data = item;
                                            tempMatched = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (picker.data == null) {
                                picker.data = item;
                                tempMatched = true;
                            }
                        }
                    }
                }
                // Without labels the scan stops at the first choice in type 0, and at the first
                // video choice in type 1; with labels the whole pool is scanned for the best rank.
                if (picker.data == null) {
                    continue;
                } else {
                    if (clipResourceType == 0 && readyStrategy.getNeedLabel() != 1) {
                        break;
                    } else if (clipResourceType == 1) {
                        if (tempMatched == true && readyStrategy.getNeedLabel() != 1) {
                            break;
                        }
                    }
                }
            }

            if (picker.data == null) {
                matchSuccess = false;
                break;
            } else {
                // Removing the chosen item keeps later slots from reusing it, and matchSuccess is
                // true only after every slot has been filled.
                matcPicktMediaPool.remove(picker.data);
                matchSuccess = true;
            }
        }
        return matchSuccess;
    }

    // 下载模板时间线
    public void downloadTimeline(final VideoFeedVO feedVO, final MatchStrategInfo info) {
        // Without a network only a toast and, when generating, error code 1 are produced; the
        // download never starts.
        if (!NetworkUtils.isConnected(context)) {
            ScreenUtils.showToast(context, R.string.data_load_fail_for_retry);
            if (listener != null && info.mGenerate) {
                listener.onMatchError(1);
            }
            return;
        }
        if (downloadTimeLineUtil == null) {
            downloadTimeLineUtil = new DownloadTimeLineUtil(context);
        }
        // The listener is replaced on every call; its callbacks post to the main thread and check
        // info.mGenerate when they run, so clearing that flag meanwhile suppresses them.
        downloadTimeLineUtil.setResourceDownloadListener(new IResourceDownloadListener<ITimeline>() {
            @Override
            public void onProgress(final int progress) {
                Debugger.logDebug(TAG, "Progress" + progress + " mGenerate " + info.mGenerate);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && info.mGenerate) {
                            listener.onMatchProgress(1, progress);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final ResourceDownloadResult<ITimeline> result) {
                Debugger.logDebug(TAG, "onResourceUpdateSuccess: " + info.mGenerate + "feedid" + feedVO.getFeedId());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.mGenerate) {
                            if (info.mDataInfo != null) {
                                // The downloaded timeline becomes the template's original timeline
                                // before conversion; without template data the flow simply
                                // completes.
                                info.mDataInfo.originalTimeline = result.data;
                                convertMedia(feedVO, info);
                            } else {
                                if (listener != null) {
                                    listener.onMatchComplete();
                                }
                            }
                        }
                    }
                });

            }

            @Override
            public void onFail(String msg) {
                Debugger.logError(TAG, "onResourceUpdateFail: " + msg);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetworkUtils.isConnected(context)) {
                            ScreenUtils.showToast(context, R.string.data_load_fail_for_retry);
                        } else {
                            ScreenUtils.showToast(context, R.string.template_material_merge_loading_error);
                        }
                        if (listener != null && info.mGenerate) {
                            listener.onMatchError(1);
                        }
                    }
                });
            }
        });

        // onMatchStart is sent before the download begins, whatever mGenerate is.
        if (listener != null) {
            listener.onMatchStart();
        }

        downloadTimeLineUtil.startDownload(feedVO);

    }

    /**
     * Registers the converter listener, then runs the material file check on the thread pool; the
     * check starts the conversion, and its results come back through onFinish.
     */
    public void convertMedia(final VideoFeedVO feedVO, final MatchStrategInfo info) {

        if (convertUtile == null) {
            convertUtile = new ConvertUtile(context);
        }

        convertUtile.setListener(new IConvertUtileListion() {
            @Override
            public void onStart() {
                Debugger.logDebug(TAG, "showconvertLoading: ");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && info.mGenerate) {
                            listener.onMatchStart();
                        }
                    }
                });

            }

            @Override
            public void onError() {
                Debugger.logDebug(TAG, "hideConvertLoadingLoading: ");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && info.mGenerate) {
                            listener.onMatchComplete();
                        }
                    }
                });

            }

            @Override
            public void onCancel() {
                Debugger.logDebug(TAG, "convertTimeout: ");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && info.mGenerate) {
                            listener.onMatchComplete();
                        }
                    }
                });


            }

            @Override
            public void onFinish(ArrayList<SimplePickerItem> mMinePickerlist) {
                Debugger.logDebug(TAG, "endConvert: ");
                if (info.mGenerate) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onMatchProgress(2, 100);
                            }
                        }
                    });

                    // applyConvertResult and goToTemplateEdit are called directly on the
                    // converter's callback thread, while only the progress update is posted to the
                    // main thread.
                    info.mDataInfo = applyConvertResult(info.mDataInfo, mMinePickerlist, info.mPickerDatalist, info.mDedupPickerlist);
                    goToTemplateEdit(feedVO, info);
                }
            }
        });

        // The check takes over the shared job slot, cancelling any match or pool build still
        // running.
        cancelPendingTask();
        matchFuture = AppUtil.getInstance().getAppGlobal().getThreadPool().submit(
                new ThreadPool.Job<Boolean>() {
                    @Override
                    public Boolean run(ThreadPool.JobContext jc) {
                        try {
                            checkMaterialFiles(feedVO, info);
                        } catch (Exception e) {
                            Debugger.logError(TAG, "Exception: " + e.getMessage());
                            return false;
                        }
                        return true;
                    }
                }, new FutureListener<Boolean>() {
                    @Override
                    public void onFutureDone(Future<Boolean> future) {

                    }
                });


    }

    /**
     * Collects the chosen media of each deduplicated slot, in slot order; this order is the index
     * order of the converter's results in applyConvertResult.
     */
    public void checkMaterialFiles(VideoFeedVO videoFeedVO, final MatchStrategInfo info) {
        List<MediaItem> convertList = new ArrayList<>();
        if (info.mDedupPickerlist != null) {
            for (TemplateMediaPickerData data : info.mDedupPickerlist) {
                convertList.add((MediaItem) data.data);
            }
            for (MediaItem item : convertList) {
                // One missing file aborts everything: a toast is shown, error code 0 goes to the
                // listener when generating, and nothing is converted.
                if (!FileUtil.isPathExists(item.getFilePath())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ScreenUtils.showToast(context, R.string.material_deleted);
                            if (listener != null && info.mGenerate) {
                                listener.onMatchError(0);
                            }

                        }
                    });

                    return;
                }
            }
            convertUtile.startConvert(convertList);
        } else {
            // Without deduplicated slots the same deleted-material error is posted, but only when
            // generating.
            if (info.mGenerate) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScreenUtils.showToast(context, R.string.material_deleted);
                        if (listener != null && info.mGenerate) {
                            listener.onMatchError(0);
                        }

                    }
                });
            }

        }

    }

    /**
     * mimeList is aligned with the deduplicated list; when the full slot list is non-empty, each
     * full slot takes its media and converted item from the deduplicated slot with the same
     * thumbnail, so repeated slots share one converted file.
     */
    public TemplateInfo applyConvertResult(TemplateInfo tplInfo, List<SimplePickerItem> mimeList, ArrayList<TemplateMediaPickerData<MediaItem>> selectedMineList, ArrayList<TemplateMediaPickerData<MediaItem>> mMinePickerlist) {
        Debugger.logDebug(TAG, "doProgressData");
        List<EditableVideoClipInfo> buildClipInfos = new ArrayList<>();

        // 生成数据
        if (selectedMineList != null && mMinePickerlist != null && selectedMineList.size() != 0) {
            List<SimplePickerItem> convert_mimeList = new ArrayList<>();

            // With full slots A(x), B(y), C(x) and deduplicated slots C(x), B(y) converted to c
            // and b, the realigned list is c, b, c; a slot with no thumbnail match adds no entry.
            for (TemplateMediaPickerData<MediaItem> changeData : selectedMineList) {
                for (int index = 0; index < mMinePickerlist.size(); index++) {
                    TemplateMediaPickerData<MediaItem> pickerData = mMinePickerlist.get(index);
                    if (changeData.thumbnailPath != null && pickerData.thumbnailPath != null &&
                            changeData.thumbnailPath.equals(pickerData.thumbnailPath)) {
                        changeData.data = pickerData.data;
                        if (mimeList.size() > index) {
                            convert_mimeList.add(mimeList.get(index));
                        }
                        break;
                    }
                }
            }
            mimeList = convert_mimeList;
        } else {
            selectedMineList = mMinePickerlist;
        }
        // The clone leaves originalTimeline unchanged, so the same downloaded timeline can be
        // reused for another conversion.
        ITimeline timeline = tplInfo.originalTimeline.clone();
        if (selectedMineList != null) {
            // Each slot that has a converted item gets its clip replaced in the cloned timeline,
            // and the resulting clip infos are serialized for the editor.
            for (int pickerIndex = 0; pickerIndex < selectedMineList.size(); pickerIndex++) {
                TemplateMediaPickerData<MediaItem> pickerData = selectedMineList.get(pickerIndex);
                if (mimeList.size() > pickerIndex) {
                    SimplePickerItem item = mimeList.get(pickerIndex);
                    buildClipInfos.add(TemplateReplaceHelper.replaceFile(pickerData.clipInfo, timeline, pickerData.width, pickerData.height, item, tplInfo.scaleType));
                }
            }
        }

        tplInfo.timeline = timeline;
        tplInfo.replacedClipsJson = JsonUtil.toJson(buildClipInfos);
        tplInfo.timeline.setNeedPicMove(false);

        return tplInfo;
    }

    private void goToTemplateEdit(VideoFeedVO feedVO, MatchStrategInfo info) {
        Debugger.logDebug(TAG, "goToTemplateEdit");
        // The listener receives onMatchCancel before navigation and onMatchComplete afterwards,
        // through a post.
        if (listener != null && info.mGenerate) {
            listener.onMatchCancel();
        }
        ITimeline timeline = info.mDataInfo.timeline;
        TemplateFeedInfo feedInfo = new TemplateFeedInfo(info.mDataInfo.feedId,
                info.mDataInfo.clipInfoJson, feedVO.getEditableCaption());
        feedInfo.position = 0;
        feedInfo.tabId = "";
        feedInfo.keepVoice = false;
        feedInfo.videoId = String.valueOf(System.currentTimeMillis());

        ArrayList<ArrayList<String>> mLabelList = new ArrayList<>();
        // Labels are taken from the full slot list when present, otherwise from the deduplicated
        // one, skipping slots without media, so the list can be shorter than the slot count.
        ArrayList<TemplateMediaPickerData<MediaItem>> dataList = info.mPickerDatalist;
        if (dataList == null || dataList.size() == 0) {
            dataList = info.mDedupPickerlist;
        }
        if (dataList != null) {

            for (TemplateMediaPickerData<MediaItem> data : dataList) {
                MediaItem item = data.data;
                if (item != null) {
                    mLabelList.add(item.getLabels());
                }

            }
        }

        // The timeline goes through IntentDataHolder as a clone while the other data travels as
        // route extras; the two id values are read from the clock separately and need not be
        // equal.
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline.clone());
        ARouter.getInstance().build("/template/edit")
                .withParcelable("key_template_info", feedInfo)
                .withString("template_video_id", String.valueOf(System.currentTimeMillis()))
                .withString("key_from", "template_match")
                .withString("template_video_clip_info_list",
                        info.mDataInfo.replacedClipsJson)
                .withSerializable("key_clip_lable", mLabelList)
                .withInt("key_template_source", 1)
                .withString("enter_source", info.getStrategyName()).navigation(context);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMatchComplete();
                }
            }
        });

    }

    /**
     * Stops the timeline download and any pending background job.
     */
    public void cancelDownload() {
        if (downloadTimeLineUtil != null) {
            downloadTimeLineUtil.cancel();
        }
        cancelPendingTask();
    }

    public void release() {
        // Cancels the pending job, clears each cached MatchInfo before evicting it, and removes
        // every queued post so no callback reaches the dropped listener after release.
        cancelPendingTask();
        if (mediaLableManage != null) {
            mediaLableManage.checkLabels();
        }

        if (matchInfoCache != null) {
            Map<Integer, MatchInfo> map = matchInfoCache.snapshot();
            for (Map.Entry<Integer, MatchInfo> entry : map.entrySet()) {
                entry.getValue().clear();
            }
            matchInfoCache.evictAll();
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (listener != null) {
            listener = null;
        }
        if (downloadTimeLineUtil != null) {
            downloadTimeLineUtil.release();
        }
    }

}
