/*
 * Builds, stores and screens themed media stories. Story configs come from a web service, and each
 * one is matched to a stored entity by config id or generated by searching gallery albums by
 * month, label or newest-album keyword, then saved through the story table helper. Before any of
 * the three public streams does its work, initialize runs once: it collects album ids, picks the
 * album holding the newest taken media as the location keyword, and builds a newest-first list of
 * month keywords for date searches. A story counts as available only if it is inside its start and
 * end times, not deleted, still has enough existing media files, and the current time of day falls
 * inside its window; checking this can prune missing files from the entity and write it back. The
 * streams subscribe on RxJava's single scheduler, so their work on the shared fields runs one job
 * at a time, while getStoryAvailability hands out the live map they fill.
 */
package com.coloros.videoeditor.wonderfulstory;

import android.content.Context;
import android.database.Cursor;
import android.icu.text.SimpleDateFormat;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.DateUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.gallery.data.DataManager;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.LocalMediaItem;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.model.AlbumItem;
import com.coloros.videoeditor.gallery.util.AlbumLoader;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;
import com.coloros.videoeditor.gallery.util.MediaUtils;
import com.coloros.videoeditor.resource.room.entity.UserStoryConfig;
import com.coloros.videoeditor.resource.room.entity.WonderfulStoryEntity;
import com.coloros.videoeditor.resource.room.helper.WonderfulStoryTableHelper;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.ws.WonderfulStoryService;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

/**
 * Wonderful story manager
 */
public class WondefulStoryManager {

    private static final String TAG = "WondefulStoryManager";

    /**
     * Lazy holder: the nested class is initialized, and the single manager built, only on the
     * first getInstance call, and the JVM runs that class initialization exactly once even under
     * concurrent calls.
     */
    private static final class Holder {
        private static final WondefulStoryManager instance = new WondefulStoryManager();
    }
    public static WondefulStoryManager getInstance() {
        return Holder.instance;
    }

    /**
     * Set by initialize and never cleared in this class, so album data, the newest location and
     * the month list are built once and reused by every later stream.
     */
    private boolean initialized = false;
    /**
     * Album id of the album whose media has the largest datetaken value, set by collectAlbumIds;
     * it stays null when no album has such a row. It is used both as the location search keyword
     * and as the replacement for "%" in story names.
     */
    private String newestLocation;
    /**
     * Base paths whose children, keyed by media id, identify image and video items in the
     * DataManager cache; getMediaItemByMediaId builds item paths from them.
     */
    private final Path imagePath = LocalImage.ITEM_PATH;
    private final Path videoPath = LocalVideo.ITEM_PATH;
    /**
     * Ids of the albums returned by the type-4 album query, refilled on each initialize.
     */
    private Set<String> albumIds = new HashSet<>();
    /**
     * Month keywords in "yyyy-MM" form, newest first, built by buildAllDates; getDateKeywordList
     * slices ranges out of it by index.
     */
    private List<String> allDates = new ArrayList<>();
    /**
     * Availability result per story id (as a string) for the last loadStories run; it is cleared
     * at the start of each run and filled story by story in its filter step.
     */
    private Map<String, Boolean> storyAvailability = new HashMap<>();

    private WonderfulStoryService storyService;

    /**
     * The Retrofit-style service is created once here, so every config fetch reuses the same
     * instance.
     */
    private WondefulStoryManager() {
        storyService = WebServiceFactory.getInstance().create(WonderfulStoryService.class);
    }

    /**
     * init
     */
    public void initialize() {
        Debugger.logDebug(TAG, "init");
        // Album ids are loaded first because collectAlbumIds also sets newestLocation; the month
        // list depends only on the clock.
        loadAlbumIds();
        buildAllDates();
        // The flag is set only after both steps finish, so a stream that sees it true can rely on
        // albumIds, newestLocation and allDates.
        initialized = true;
    }

    private void buildAllDates() {
        allDates.clear();
        // The walk starts from a fixed first month, so any story date before it has no keyword in
        // allDates and falls back to the oldest entry in getDateKeywordList.
        long days = DateUtils.parseDate("2015-01", "yyyy-MM");
        long currentTime = System.currentTimeMillis();
        long mDate = days;
        // Adds one keyword per month while the month start is before now, so the current month is
        // included and no future month is.
        while (mDate < currentTime) {
            allDates.add(formatDateKeyword(mDate));
            mDate = DateUtils.nextMonth(mDate);
        }
        // Reversed so index 0 is the newest month; getDateKeywordList depends on this order when
        // it walks from the end-date index up to the start-date index.
        Collections.reverse(allDates);
    }

    private List<UserStoryConfig> loadConfigsFromNetwork() {
        try {
            // execute() is the synchronous Retrofit call and blocks the calling thread, so this is
            // only called from inside Observables that subscribe on the single scheduler.
            Response<List<UserStoryConfig>> userStoryList = storyService.getUserStoryList().execute();
            if (userStoryList.isSuccessful()) {
                // A successful response can still carry a null body, which is why every caller
                // checks for null as well as empty.
                return userStoryList.body();
            }
            Debugger.logError(TAG, "loadDataFromNetwork fail, code = " + userStoryList.code());
        } catch (IOException e) {
            Debugger.logError(TAG, "loadDataFromNetwork error, msg = " + e.getMessage());
        }
        // Both HTTP failure and I/O failure yield an empty list, which callers treat the same as
        // "no configs".
        return new ArrayList<>();
    }

    /**
     * Returns the live map, not a copy; it is rewritten on the single scheduler thread whenever
     * loadStories runs.
     */
    public Map<String, Boolean> getStoryAvailability() {
        return storyAvailability;
    }

    /**
     * load stories
     * @return observable
     */
    public Single<List<WonderfulStoryEntity>> loadStories() {
        // Emits, on the main thread, every available story, one per config the service returns,
        // newest generation first. Configs without a stored entity are generated and inserted on
        // the way, so a first call can be slow and writes to the database.
        return Observable.create(new ObservableOnSubscribe<List<WonderfulStoryEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WonderfulStoryEntity>> emitter) throws Exception {
                // Lazy init runs on the subscribing single-scheduler thread, not on the caller's
                // thread.
                if (!initialized) {
                    initialize();
                }
                // Cleared before any early return, so an empty or failed fetch leaves the map
                // empty rather than stale.
                storyAvailability.clear();
                List<WonderfulStoryEntity> storyList = new ArrayList<>();
                List<UserStoryConfig> networkData = loadConfigsFromNetwork();
                if (networkData == null || networkData.isEmpty()) {
                    emitter.onNext(storyList);
                    emitter.onComplete();
                    return;
                }
                for (UserStoryConfig userStoryConfig : networkData) {
                    int userStoryConfigId = userStoryConfig.getId();
                    // A stored entity is reused as is; only configs never seen before go through
                    // album search and generation.
                    WonderfulStoryEntity entity = WonderfulStoryTableHelper.getInstance().getEntityByConfigId(userStoryConfigId);
                    if (entity != null) {
                        storyList.add(entity);
                    } else {
                        WonderfulStoryEntity generateStory = generateStoryByConfig(userStoryConfig);
                        storyList.add(generateStory);
                    }
                }
                emitter.onNext(storyList);
                emitter.onComplete();
            }
        }).flatMap(new Function<List<WonderfulStoryEntity>, ObservableSource<WonderfulStoryEntity>>() {
            @Override
            public ObservableSource<WonderfulStoryEntity> apply(List<WonderfulStoryEntity> entities) throws Exception {
                return Observable.fromIterable(entities);
            }
        }).filter(new Predicate<WonderfulStoryEntity>() {
            @Override
            public boolean test(WonderfulStoryEntity entity) throws Exception {
                // The availability result is recorded for every story, including rejected ones, so
                // the map holds both true and false entries keyed by id.
                boolean storyAvailable = getInstance().isStoryAvailable(entity);
                storyAvailability.put(String.valueOf(entity.getId()), storyAvailable);
                return storyAvailable;
            }
        }).toList().doOnSuccess(new Consumer<List<WonderfulStoryEntity>>() {
            @Override
            public void accept(List<WonderfulStoryEntity> entities) throws Exception {
                sortByGenerationTime(entities);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Produces the file paths of up to three covers for a guide view, one per available story.
     * Unlike loadStories it has no observeOn, so results arrive on the single scheduler thread.
     */
    public Single<List<String>> loadGuideCoverPaths() {
        return Observable.create(new ObservableOnSubscribe<List<WonderfulStoryEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WonderfulStoryEntity>> emitter) throws Exception {
                if (!initialized) {
                    initialize();
                }
                List<WonderfulStoryEntity> storyList = new ArrayList<>();
                List<UserStoryConfig> networkData = loadConfigsFromNetwork();
                if (networkData == null || networkData.isEmpty()) {
                    Debugger.logError(TAG, "loadWonderfulStoryGuideViewCoverPathList networkData is empty");
                    emitter.onNext(storyList);
                    emitter.onComplete();
                    return;
                }

                Debugger.logDebug(TAG, "loadWonderfulStoryGuideViewCoverPathList networkData.size() = " + networkData.size());
                List<UserStoryConfig> notYetGeneratedStoryList = new ArrayList<>();
                // A stored entity that is no longer available is neither added nor regenerated;
                // only configs with no entity at all are kept as candidates for generation.
                for (UserStoryConfig userStoryConfig : networkData) {
                    WonderfulStoryEntity entity = WonderfulStoryTableHelper.getInstance().getEntityByConfigId(userStoryConfig.getId());
                    if (entity != null && isStoryAvailable(entity)) {
                        storyList.add(entity);
                    }
                    if (entity == null) {
                        notYetGeneratedStoryList.add(userStoryConfig);
                    }
                }
                int storyCount = storyList.size();
                Debugger.logDebug(TAG, "loadWonderfulStoryGuideViewCoverPathList storyCount = " + storyCount);
                // Three stored available stories are enough, so nothing is generated. More than
                // three may be emitted here; the map step caps the output at three paths.
                if (storyCount >= 3) {
                    emitter.onNext(storyList);
                    emitter.onComplete();
                    return;
                }

                Debugger.logDebug(TAG, "loadWonderfulStoryGuideViewCoverPathList notYetGeneratedStoryList.size() = " + notYetGeneratedStoryList.size());
                if (notYetGeneratedStoryList.isEmpty()) {
                    emitter.onNext(storyList);
                    emitter.onComplete();
                    return;
                }
                // Generates candidates only until three stories are available. Each call to
                // generateStoryByConfig inserts its story, even one that proves unavailable, so
                // later runs find it stored and skip it.
                for (UserStoryConfig userStoryConfig : notYetGeneratedStoryList) {
                    if (storyCount >= 3) {
                        break;
                    }
                    WonderfulStoryEntity generateStory = generateStoryByConfig(userStoryConfig);
                    if (isStoryAvailable(generateStory)) {
                        storyList.add(generateStory);
                        storyCount++;
                    }
                }
                emitter.onNext(storyList);
                emitter.onComplete();
            }
        }).flatMap(new Function<List<WonderfulStoryEntity>, ObservableSource<WonderfulStoryEntity>>() {
            @Override
            public ObservableSource<WonderfulStoryEntity> apply(List<WonderfulStoryEntity> entities) throws Exception {
                return Observable.fromIterable(entities);
            }
        }).filter(new Predicate<WonderfulStoryEntity>() {
            @Override
            public boolean test(WonderfulStoryEntity entity) throws Exception {
                return getInstance().isStoryAvailable(entity);
            }
        }).toList().map(new Function<List<WonderfulStoryEntity>, List<String>>() {
            @Override
            public List<String> apply(List<WonderfulStoryEntity> entities) throws Exception {
                sortByGenerationTime(entities);
                List<String> coverPathList = new ArrayList<>();
                if (entities.isEmpty()) {
                    Debugger.logDebug(TAG, "loadWonderfulStoryGuideViewCoverPathList apply data is empty");
                    return coverPathList;
                }
                for (WonderfulStoryEntity entity : entities) {
                    // Stops at three paths. Stories that yield no usable path are skipped and do
                    // not count, so a later story can fill the slot.
                    if (coverPathList.size() >= 3) {
                        Debugger.logError(TAG, "loadWonderfulStoryGuideViewCoverPathList apply coverPathList.size = " + coverPathList.size());
                        break;
                    }
                    List<PickerUtils.PickerItemInfo> pickerItemInfos = entity.getPickerItemInfoList();
                    if (pickerItemInfos == null || pickerItemInfos.isEmpty()) {
                        Debugger.logError(TAG, "loadWonderfulStoryGuideViewCoverPathList apply pickerItemInfoList is empty");
                        continue;
                    }
                    // Takes the first picker item as the cover. For a generated story this is its
                    // newest media, since filterMaterial sorts newest first and pruning keeps the
                    // order.
                    PickerUtils.PickerItemInfo mediaItem = pickerItemInfos.get(0);
                    if (mediaItem == null) {
                        Debugger.logError(TAG, "loadWonderfulStoryGuideViewCoverPathList apply mediaItem is null");
                        continue;
                    }
                    String filePath = mediaItem.path;
                    if (TextUtils.isEmpty(filePath)) {
                        Debugger.logError(TAG, "loadWonderfulStoryGuideViewCoverPathList apply filePath is empty");
                        continue;
                    }
                    coverPathList.add(filePath);
                }
                return coverPathList;
            }
        }).subscribeOn(Schedulers.single());
    }

    /**
     * Returns the configs from the service that have no stored entity yet, in service order. A
     * failed or empty fetch gives an empty list.
     */
    private List<UserStoryConfig> loadNewStoryConfigs() {
        List<UserStoryConfig> newStoryList = new ArrayList<>();
        List<UserStoryConfig> networkData = loadConfigsFromNetwork();
        if (networkData == null || networkData.isEmpty()) {
            Debugger.logError(TAG, "loadNewStoryListAtSycn error! networkData is empty");
            return newStoryList;
        }
        for (UserStoryConfig userStoryConfig : networkData) {
            WonderfulStoryEntity entity = WonderfulStoryTableHelper.getInstance().getEntityByConfigId(userStoryConfig.getId());
            if (entity == null) {
                long newStoryId = userStoryConfig.getId();
                Debugger.logDebug(TAG, "loadNewStoryListAtSycn newStoryId = " + newStoryId);
                newStoryList.add(userStoryConfig);
            }
        }
        Debugger.logDebug(TAG, "loadNewStoryListAtSycn success,  newStoryList.size() = " + newStoryList.size());
        return newStoryList;
    }

    /**
     * If the new story is available, it will return to true
     * @return observable
     */
    public Observable<Boolean> checkNewStoryAvailable() {
        // Emits true when a newly generated story is available, and also persists the red-dot flag
        // as true. Otherwise it emits the stored flag, which this method never sets back to false.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (!initialized) {
                    initialize();
                }
                List<UserStoryConfig> newStoryList = loadNewStoryConfigs();
                boolean isNewStoryAvailable = false;
                // Stops at the first available new story, so configs after it stay ungenerated
                // until the next call. Every story generated here is inserted, so it no longer
                // counts as new next time.
                for (UserStoryConfig userStoryConfig : newStoryList) {
                    WonderfulStoryEntity newStoryEntity = generateStoryByConfig(userStoryConfig);
                    if (isStoryAvailable(newStoryEntity)) {
                        isNewStoryAvailable = true;
                        break;
                    }
                }
                if (isNewStoryAvailable) {
                    setNeedShowRedDot(getAppContext(), true);
                    emitter.onNext(isNewStoryAvailable);
                    emitter.onComplete();
                } else {
                    emitter.onNext(getNeedShowRedDot(getAppContext()));
                    emitter.onComplete();
                }

            }
        }).subscribeOn(Schedulers.single());
    }

    /**
     * Sorts in place by convertTimestamp, newest first. A null or empty list is only logged.
     */
    public void sortByGenerationTime(List<WonderfulStoryEntity> storyList) {
        if (storyList == null || storyList.isEmpty()) {
            Debugger.logError(TAG, "sortByGenerationTime data is empty");
            return;
        }
        Collections.sort(storyList, new Comparator<WonderfulStoryEntity>() {
            @Override
            public int compare(WonderfulStoryEntity o1, WonderfulStoryEntity o2) {
                long timestamp1 = o1.getConvertTimestamp();
                long timestamp2 = o2.getConvertTimestamp();
                // Arguments are compared in reverse order to get descending order, and
                // Long.compareTo avoids the overflow that subtracting two longs could cause. For
                // example, timestamps 100 and 200 order the 200 story first.
                return Long.valueOf(timestamp2).compareTo(timestamp1);
            }
        });
    }

    /**
     * Red-dot flag read through VideoUtils under a fixed key, defaulting to false when it was
     * never saved.
     */
    public boolean getNeedShowRedDot(Context context) {
        return VideoUtils.getBoolean(context, "need_show_red_dot", false);
    }

    public void setNeedShowRedDot(Context context, boolean isNeedShowRedDot) {
        VideoUtils.saveBoolean(context, "need_show_red_dot", isNeedShowRedDot);
    }

    /**
     * Checks run in a fixed order and the first failure returns false. The order matters because
     * the material check has side effects: it prunes missing files from the entity and updates the
     * table, so it runs only for stories that passed the date and delete checks.
     */
    public boolean isStoryAvailable(WonderfulStoryEntity storyEntity) {
        if (storyEntity == null) {
            Debugger.logError(TAG, "storyEntity is null");
            return false;
        }

        long startTime = storyEntity.getStartTime();
        long curTime = System.currentTimeMillis();
        // The start and end bounds are absolute epoch milliseconds compared with the wall clock; a
        // start time of 0 always passes.
        if (curTime < startTime) {
            Debugger.logError(TAG, "The story is not online yet, id = " + storyEntity.getId());
            return false;
        }
        long endTime = storyEntity.getEndTime();
        // 0 means no limit
        if (endTime != 0 && curTime > endTime) {
            Debugger.logError(TAG, "The story is offline, id = " + storyEntity.getId());
            return false;
        }

        // A delete status of 1 hides the story for good, whatever its dates and media.
        if (storyEntity.getDeleteStatus() == 1) {
            Debugger.logError(TAG, "storyEntity deleteStatus = STATUS_ALREADY_OPERATED, id = " + storyEntity.getId());
            return false;
        }

        boolean isMaterialAvailable = isMaterialAvailable(storyEntity);
        if (!isMaterialAvailable) {
            Debugger.logError(TAG, "storyEntity materialAvailable is false, id = " + storyEntity.getId());
            return false;
        }
        // 07:00:00-11:59:59
        String timeLimit = storyEntity.getTimeLimit();
        if (TextUtils.isEmpty(timeLimit)) {
            Debugger.logError(TAG, "storyEntity timeLimit is empty, id = " + storyEntity.getId());
            return false;
        }
        // The window must be exactly two parts split on "-"; any other count, such as a missing
        // end, rejects the story.
        String[] timeLimitArray = timeLimit.split("-");
        if (timeLimitArray.length != 2) {
            Debugger.logError(TAG, "storyEntity invalid timeLimit: " + timeLimit + ", id = " + storyEntity.getId());
            return false;
        }
        try {
            String dateTimeFormatPattern = "HH:mm:ss";
            // Parsing only "HH:mm:ss" gives dates on the same base day, so the comparisons below
            // measure time of day alone.
            SimpleDateFormat format = new SimpleDateFormat(dateTimeFormatPattern);
            Date startTime2 = format.parse(timeLimitArray[0]);
            Date endTime2 = format.parse(timeLimitArray[1]);
            String currentTime = format.format(new Date());
            Debugger.logDebug(TAG, "currentTime = " + currentTime
                    + ", startTime = " + timeLimitArray[0]
                    + ", endTime = " + timeLimitArray[1]);
            // The current time is formatted and parsed back through the same format to drop its
            // date part; otherwise it would be compared against base-day values. For the window
            // 07:00:00-11:59:59, a current time of 09:30:00 passes and 12:00:00 fails.
            Date currentTime2 = format.parse(currentTime);
            long curTime2 = currentTime2.getTime();
            startTime = startTime2.getTime();
            endTime = endTime2.getTime();
            // Both bounds are exclusive, so exactly 07:00:00 fails the sample window. A window
            // whose end is earlier than its start, such as one spanning midnight, never matches.
            return curTime2 > startTime && curTime2 < endTime;
        } catch (Exception e) {
            Debugger.logError(TAG, "paser date error! msg = " + e.getMessage() + ", timeLimit = " + timeLimit);
        }
        return false;
    }

    /**
     * Drops picker items whose file path no longer exists, then requires at least one item and at
     * least minValue items. The entity's own list is changed in place, so callers see the pruned
     * list afterwards.
     */
    public boolean isMaterialAvailable(WonderfulStoryEntity storyEntity) {
        List<PickerUtils.PickerItemInfo> mediaItemList = storyEntity.getPickerItemInfoList();
        boolean filePathChanged = false;
        if (mediaItemList == null) {
            Debugger.logError(TAG, "storyEntity mediaItemList is null, id = " + storyEntity.getId());
            return false;
        }
        Iterator<PickerUtils.PickerItemInfo> iterator = mediaItemList.iterator();
        while (iterator.hasNext()) {
            PickerUtils.PickerItemInfo mediaItem = iterator.next();
            if (!FileUtil.isPathExists(mediaItem.path)) {
                Debugger.logWarn(TAG, "file does not exist");
                // Iterator.remove is used so that removing while walking the list is allowed
                // without a ConcurrentModificationException.
                iterator.remove();
                filePathChanged = true;
            }
        }
        if (filePathChanged) {
            // The pruned list is written back only if something was removed, so later loads start
            // from the shorter list.
            WonderfulStoryTableHelper.getInstance().update(storyEntity);
        }
        if (mediaItemList.isEmpty()) {
            Debugger.logError(TAG, "storyEntity mediaItemList is empty, id = " + storyEntity.getId());
            return false;
        }
        int minValue = storyEntity.getMinValue();
        int mediaItemListSize = mediaItemList.size();
        // For example, with minValue 5 and four files still present the story is rejected. A
        // minValue of 0 or less is met by any non-empty list.
        if (mediaItemListSize < minValue) {
            Debugger.logError(TAG, "mediaItemList.size() < minValue, "
                    + "minValue = " + minValue
                    + ", size = " + mediaItemListSize
                    + ", id = " + storyEntity.getId());
            return false;
        }
        return true;
    }

    /**
     * Copies the config into a new entity, picks an album search based on the name placeholder and
     * photo-album tags, fills the media from those albums, stamps the generation time and inserts
     * the entity. The entity is inserted even when no media was found.
     */
    private WonderfulStoryEntity generateStoryByConfig(UserStoryConfig storyConfig) {
        Debugger.logDebug(TAG, "generateStoryByConfig configId = " + storyConfig.getId()
                + ", getDateStart = " + formatDateKeyword(storyConfig.getDateStart())
                + ", getDateEnd = " + formatDateKeyword(storyConfig.getDateEnd())
                + ", zhName = " + storyConfig.getZhName());

        WonderfulStoryEntity storyEntity = convertConfigToEntity(storyConfig);
        // Only the zhName decides whether a story is location-based; the other names are rewritten
        // only when this is true.
        boolean hasPlaceholderName = hasPlaceholderName(storyConfig);
        boolean usePhotoAlbumTagsFilter = isNonEmptyList(storyConfig.getPhotoAlbumTags());

        List<AlbumItem> albumItemList;

        // Location-based stories search by the newest-album keyword, combined with each tag when
        // tags exist. The others search by tags, or else by the months spanned by the story's date
        // range.
        if (hasPlaceholderName) {
            if (usePhotoAlbumTagsFilter) {
                albumItemList = searchAlbumsByLocationAndLabel(storyConfig.getPhotoAlbumTags());
                Debugger.logDebug(TAG, "searshAlbumsByLocationAndLabel albumItemList size = " + albumItemList.size());
            } else {
                albumItemList = searchAlbumsByLocation();
                Debugger.logDebug(TAG, "searshAlbumsByLocation albumItemList size = " + albumItemList.size());
            }
            // Every "%" in each non-empty name is replaced with the newest location. With no
            // location the names keep their "%" and the location searches return nothing.
            if (!TextUtils.isEmpty(newestLocation)) {
                String zhName = storyEntity.getZhName();
                String chName = storyEntity.getChName();
                String enName = storyEntity.getEnName();
                if (!TextUtils.isEmpty(zhName)) {
                    storyEntity.setZhName(zhName.replace("%", newestLocation));
                }
                if (!TextUtils.isEmpty(chName)) {
                    storyEntity.setChName(chName.replace("%", newestLocation));
                }
                if (!TextUtils.isEmpty(enName)) {
                    storyEntity.setEnName(enName.replace("%", newestLocation));
                }
            }
        } else {
            if (usePhotoAlbumTagsFilter) {
                albumItemList = searchAlbumsByLabel(storyConfig.getPhotoAlbumTags());
                Debugger.logDebug(TAG, "searshAlbumsByLabel albumItemList size = " + albumItemList.size());
            } else {
                albumItemList = searchAlbumsByDate(storyEntity);
                Debugger.logDebug(TAG, "searshAlbumsByDate albumItemList size = " + albumItemList.size());
            }
        }
        filterMaterial(albumItemList, storyEntity);
        // The generation time set here is the key used by sortByGenerationTime.
        storyEntity.setConvertTimestamp(System.currentTimeMillis());
        WonderfulStoryTableHelper.getInstance().insert(storyEntity);
        return storyEntity;
    }

    /**
     * Collects the media of the albums that fit the story's dates and type, up to its max value,
     * newest first, into the story's picker items.
     * @param albumItemList albums to scan
     * @param storyEntity story to fill
     */
    private void filterMaterial(List<AlbumItem> albumItemList, WonderfulStoryEntity storyEntity) {
        if (albumItemList == null || albumItemList.isEmpty()) {
            Debugger.logError(TAG, "filterMaterial albumItemList is empty");
            return;
        }
        Iterator<AlbumItem> iterator = albumItemList.iterator();
        Cursor cursor = null;
        List<MediaItem> mediaItemList = new ArrayList<>();
        int maxValue = storyEntity.getMaxValue();
        Debugger.logDebug(TAG, "filterMaterial maxValue = " + maxValue);
        while (iterator.hasNext()) {
            try {
                AlbumItem albumItem = iterator.next();
                // Albums are read one at a time, each in its own try, so a failure in one album is
                // logged and the next album is still read.
                cursor = GalleryOpenProviderHelper.queryAlbumMedia(getAppContext(), albumItem.getAlbumUri());
                if (cursor == null) {
                    Debugger.logError(TAG, "filterMaterial cursor is null");
                    continue;
                }
                // maxValue caps the total across all albums, not per album. Once the cap is
                // reached, later albums are still queried but add nothing; with maxValue 0 or less
                // nothing is ever collected.
                while (cursor.moveToNext() && mediaItemList.size() < maxValue) {
                    int indexId = cursor.getColumnIndex("media_id");
                    if (indexId < 0) {
                        Debugger.logError(TAG, "filterMaterial mediaIdIndex < 0");
                        continue;
                    }
                    MediaItem mediaItem = getMediaItemByMediaId(cursor.getInt(indexId));
                    if (mediaItem == null) {
                        Debugger.logError(TAG, "filterMaterial mediaItem is null");
                        continue;
                    }
                    // A story with no start date takes no media at all.
                    if (storyEntity.getDateStart() == 0) {
                        Debugger.logError(TAG, "filterMaterial storyEntity.getDateStart() == 0");
                        continue;
                    }
                    if (mediaItem.getDateInMs() < storyEntity.getDateStart()) {
                        Debugger.logError(TAG, "filterMaterial "
                                + "mediaItem.getDateInMs() < storyEntity.getDateStart(), "
                                + "mediaItem.getDateInMs() = " + formatDateKeyword(mediaItem.getDateInMs())
                                + ", storyEntity.getDateStart() = " + formatDateKeyword(storyEntity.getDateStart()));
                        continue;
                    }
                    // An end date of 0 means no upper bound; otherwise media taken after the end
                    // is skipped.
                    if (mediaItem.getDateInMs() > storyEntity.getDateEnd()
                            && storyEntity.getDateEnd() != 0) {
                        Debugger.logError(TAG, "filterMaterial "
                                + "mediaItem.getDateInMs() > storyEntity.getDateEnd(), "
                                + "mediaItem.getDateInMs() = " + formatDateKeyword(mediaItem.getDateInMs())
                                + ", storyEntity.getDateEnd() = " + formatDateKeyword(storyEntity.getDateEnd()));
                        continue;
                    }
                    // Story type 3 keeps only media type 4, type 2 keeps only media type 2, and
                    // any other story type keeps every media type.
                    if (storyEntity.getType() == 3) {
                        if (mediaItem.getMediaType() != 4) {
                            Debugger.logError(TAG, "filterMaterial mediaType is not MEDIA_TYPE_VIDEO");
                            continue;
                        }
                    } else {
                        if (storyEntity.getType() == 2) {
                            if (mediaItem.getMediaType() != 2) {
                                Debugger.logError(TAG, "filterMaterial mediaType is not MEDIA_TYPE_IMAGE");
                                continue;
                            }
                        }
                    }
                    mediaItemList.add(mediaItem);
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "filterMaterial error! msg = " + e.getMessage());
            } finally {
                // Each album's cursor is closed before the next album is queried.
                Utils.closeQuietly(cursor);
            }
        }
        // Newest first across all albums, so the first picker item is the most recent media.
        Collections.sort(mediaItemList, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                long timestamp1 = o1.getDateInMs();
                long timestamp2 = o2.getDateInMs();
                return Long.valueOf(timestamp2).compareTo(timestamp1);
            }
        });
        List<PickerUtils.PickerItemInfo> pickerItemInfoList = toPickerItemInfoList(mediaItemList);
        Debugger.logDebug(TAG, "filterMaterial pickerItemInfoList.size() = " + pickerItemInfoList.size()
                + ", zhName = " + storyEntity.getZhName());
        storyEntity.setPickerItemInfoList(pickerItemInfoList);
    }

    /**
     * Loads albums with query type 4 and stores their ids. As a side effect of collectAlbumIds it
     * also sets newestLocation.
     */
    private void loadAlbumIds() {
        List<AlbumItem> albumItemList = AlbumLoader.loadAlbums(4, null);
        albumIds.clear();
        albumIds.addAll(collectAlbumIds(albumItemList));
    }

    /**
     * Scans every media row of every album for the largest datetaken value, recording the owning
     * album as the newest location, and returns all album ids.
     */
    private Set<String> collectAlbumIds(List<AlbumItem> albumItemList) {
        Set<String> albumIds = new HashSet<>();
        long newestTime = 0;
        String newestAlbum = null;
        for (AlbumItem albumItem : albumItemList) {
            albumIds.add(albumItem.getAlbumId());
            Cursor cursor = GalleryOpenProviderHelper.queryAlbumMedia(AppUtil.getInstance().getAppGlobal().getContext(), albumItem.getAlbumUri());
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    // Resets the cursor before the row loop so that moveToNext starts at the first
                    // row.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        int indexTaken = cursor.getColumnIndex("datetaken");
                        if (indexTaken < 0) {
                            continue;
                        }
                        long dateTaken = cursor.getLong(indexTaken);
                        // The comparison is strict, so on equal timestamps the album seen first
                        // keeps the title.
                        if (dateTaken > newestTime) {
                            newestTime = dateTaken;
                            newestAlbum = albumItem.getAlbumId();
                        }
                    }
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "getAlbumsInfoSet error! " + e.getMessage());
            } finally {
                Utils.closeQuietly(cursor);
            }
        }
        // Overwritten on every call, and null when no row had a positive datetaken.
        newestLocation = newestAlbum;
        return albumIds;
    }

    /**
     * Copies config values into a new entity through reflection. For each field declared by the
     * config's runtime class, it calls the getter named "get" plus the field name without its
     * first character, so a field named mId maps to getId. Field.set on a field declared by the
     * config class needs the entity to be an instance of that class. A field without a matching
     * getter is logged and left unset.
     */
    private WonderfulStoryEntity convertConfigToEntity(UserStoryConfig storyConfig) {
        WonderfulStoryEntity entity = new WonderfulStoryEntity();
        Class<? extends UserStoryConfig> entityClass = storyConfig.getClass();
        Field[] declaredFields = entityClass.getDeclaredFields();
        for (Field field : declaredFields) {
            try {
                Method m = entityClass.getDeclaredMethod("get" + field.getName().substring(1));
                Object value = m.invoke(storyConfig);
                // setAccessible lets the value be written to a private field.
                field.setAccessible(true);
                field.set(entity, value);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Debugger.logError(TAG, "initWonderfulStoryEntity error! msg = " + e.getMessage());
            }
        }
        return entity;
    }

    private boolean isNonEmptyList(List<String> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Treats a "%" anywhere in a non-empty zhName as the location placeholder.
     */
    private boolean hasPlaceholderName(UserStoryConfig storyConfig) {
        String zhName = storyConfig.getZhName();
        if (TextUtils.isEmpty(zhName)) {
            return false;
        }
        return zhName.contains("%");
    }

    /**
     * Converts media items to picker items in the same order, skipping null entries.
     */
    private List<PickerUtils.PickerItemInfo> toPickerItemInfoList(List<MediaItem> mediaItemList) {
        List<PickerUtils.PickerItemInfo> pickerItemInfoList = new ArrayList<>();
        for (int index = 0; index < mediaItemList.size(); index++) {
            MediaItem mediaItem = mediaItemList.get(index);
            if (mediaItem != null) {
                PickerUtils.PickerItemInfo item = new PickerUtils.PickerItemInfo();
                item.path = mediaItem.getFilePath();
                item.srcFilePath = mediaItem.getFilePath();
                item.fileSystemPath = mediaItem.getSubtitle();
                item.width = mediaItem.getWidth();
                item.height = mediaItem.getHeight();
                // Media type 4 maps to picker type 0, which also gets a duration; every other
                // media type maps to picker type 1.
                item.mediaType = mediaItem.getMediaType() == 4 ? 0 : 1;
                item.needConvert = false;
                if (item.mediaType == 0) {
                    item.duration = FileConvertUtil.getVideoFileDuration(item.path);
                }
                // a rotated image
                if (item.mediaType == 1
                        && MediaUtils.isRotated90or270(mediaItem.getRotationDefault())) {
                    int temp = item.width;
                    item.width = item.height;
                    item.height = temp;
                }
                item.labelNames = mediaItem.getTags();
                pickerItemInfoList.add(item);
            }
        }
        return pickerItemInfoList;
    }

    /**
     * Looks up one media row by id and wraps it as a LocalImage or LocalVideo. It returns null
     * when the query fails, the needed columns are missing or no row has media type 1 or 3.
     */
    private MediaItem getMediaItemByMediaId(int mediaIndex) {
        Cursor cursor = GalleryOpenProviderHelper.queryMediaById(getAppContext(), mediaIndex);
        MediaItem mediaItem = null;
        try {
            if (cursor == null) {
                Debugger.logError(TAG, "getMediaItemByMediaId cursor is null");
                return null;
            }
            int indexId = cursor.getColumnIndex("_id");
            int indexType = cursor.getColumnIndex("media_type");
            if (indexId < 0 || indexType < 0) {
                Debugger.logError(TAG, "getMediaItemByMediaId indexId or indexType < 0 ");
                return null;
            }
            LocalMediaItem.LocalMediaType mediaType = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
            Path itemPath = null;
            while (cursor.moveToNext()) {
                int mediaId = cursor.getInt(indexId);
                int type = cursor.getInt(indexType);
                // Provider media type 1 is built as an image and 3 as a video. Other types are
                // skipped with continue, which moves to the next row.
                switch (type) {
                    case 1:
                        mediaType = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                        itemPath = imagePath.getChild(mediaId);
                        break;
                    case 3:
                        mediaType = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                        itemPath = videoPath.getChild(mediaId);
                        break;
                    default:
                        continue;
                }
                // If several rows come back, the item from the last matching row is returned.
                mediaItem = createMediaItem(itemPath, cursor, DataManager.getInstance(),
                        AppUtil.getInstance().getAppGlobal().getContext(), mediaType);
            }
            return mediaItem;
        } catch (Exception e) {
            Debugger.logError(TAG, "getMediaItemByMediaId error! " + e.getMessage());
            return mediaItem;
        } finally {
            Utils.closeQuietly(cursor);
        }
    }

    /**
     * Collects the albums of every month keyword between the story's start and end dates. It
     * relies on initialize having filled allDates, and returns nothing when allDates is empty.
     */
    private List<AlbumItem> searchAlbumsByDate(WonderfulStoryEntity storyEntity) {
        List<AlbumItem> allAlbumList = new ArrayList<>();
        if (allDates.isEmpty()) {
            Debugger.logError(TAG, "searshAlbumsByDate error! mAllDates is empty!");
            return allAlbumList;
        }
        List<String> dateKeywordList = getDateKeywordList(storyEntity.getDateStart(), storyEntity.getDateEnd());
        for (String dateKeyword : dateKeywordList) {
            try {
                // Query type 2 is run with a "yyyy-MM" keyword. A failure for one month is logged
                // and the other months continue.
                List<AlbumItem> albumItemList = AlbumLoader.loadAlbums(2, dateKeyword);
                if (albumItemList != null && !albumItemList.isEmpty()) {
                    Debugger.logDebug(TAG, "searshAlbumsByDate success keyword = " + dateKeyword);
                    allAlbumList.addAll(albumItemList);
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "searshAlbumsByDate error! " + e.getMessage());
            }
        }
        Debugger.logDebug(TAG, "searshAlbumsByDate complete, size = " + allAlbumList.size());
        return allAlbumList;
    }

    /**
     * Returns the allDates slice from the end month to the start month, newest first. A start
     * month not in the list falls back to the oldest month, and an end month not in the list, such
     * as 0 or a future month, falls back to the newest. For example, with the start at index 7 and
     * the end at index 4, indices 4 through 7 give four keywords. If the end index is greater than
     * the start index, the list is empty.
     */
    private List<String> getDateKeywordList(long startDate, long endDate) {
        String startDateKeyword = formatDateKeyword(startDate);
        String endDateKeyword = formatDateKeyword(endDate);
        int startKeywordIndex = allDates.size() - 1;
        if (allDates.contains(startDateKeyword)) {
            startKeywordIndex = allDates.indexOf(startDateKeyword);
        }
        int endKeywordIndex = 0;
        if (allDates.contains(endDateKeyword)) {
            endKeywordIndex = allDates.indexOf(endDateKeyword);
        }
        Debugger.logDebug(TAG, "getDateKeywordList startKeywordIndex = " + startKeywordIndex
                + ", endKeywordIndex = " + endKeywordIndex
                + ", startKeyword = " + startDateKeyword
                + ", endKeyword = " + endDateKeyword);
        List<String> keywordList = new ArrayList<>();
        // The loop runs up the indices because allDates is newest first, so larger indices are
        // older months.
        for (int index = endKeywordIndex; index <= startKeywordIndex; index++) {
            keywordList.add(allDates.get(index));
        }
        Debugger.logDebug(TAG, "getDateKeywordList keywordList = " + new Gson().toJson(keywordList));
        return keywordList;
    }

    /**
     * Runs query type 1 once per label and merges the results. Albums matching several labels can
     * appear more than once, and a failing label is logged and skipped.
     */
    private List<AlbumItem> searchAlbumsByLabel(List<String> labelList) {
        List<AlbumItem> albumItemListResult = new ArrayList<>();
        for (String label : labelList) {
            try {
                List<AlbumItem> albumItemList = AlbumLoader.loadAlbums(1, label);
                Debugger.logDebug(TAG, "searshAlbumsByLabel label = " + label);
                if (albumItemList != null && !albumItemList.isEmpty()) {
                    albumItemListResult.addAll(albumItemList);
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "searshAlbumsByLabel error! " + e.getMessage());
            }
        }
        return albumItemListResult;
    }

    /**
     * Runs query type 3 with newestLocation as the keyword, and returns nothing when no newest
     * location was found.
     */
    private List<AlbumItem> searchAlbumsByLocation() {
        List<AlbumItem> albumItemListResult = new ArrayList<>();
        if (TextUtils.isEmpty(newestLocation)) {
            Debugger.logError(TAG, "searshAlbumsByLocation mNewestLocation is empty");
            return albumItemListResult;
        }
        try {
            List<AlbumItem> albumItemList = AlbumLoader.loadAlbums(3, newestLocation);
            if (albumItemList != null && !albumItemList.isEmpty()) {
                albumItemListResult.addAll(albumItemList);
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "searshAlbumsByLocation error! " + e.getMessage());
        }
        return albumItemListResult;
    }

    /**
     * Runs query type 0 once per label with the keyword "<newestLocation> <label>" joined by a
     * space, and returns nothing when no newest location was found.
     */
    private List<AlbumItem> searchAlbumsByLocationAndLabel(List<String> labelList) {
        List<AlbumItem> albumItemListResult = new ArrayList<>();
        if (TextUtils.isEmpty(newestLocation)) {
            Debugger.logError(TAG, "searshAlbumsByLocationAndLabel mNewestLocation is empty");
            return albumItemListResult;
        }
        for (String label : labelList) {
            try {
                List<AlbumItem> albumItemList = AlbumLoader.loadAlbums(0, newestLocation + " " + label);
                if (albumItemList != null && !albumItemList.isEmpty()) {
                    albumItemListResult.addAll(albumItemList);
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "searshAlbumsByLocationAndLabel error! " + e.getMessage());
            }
        }
        return albumItemListResult;
    }

    /**
     * creates MediaItem
     * @param itemPath itemPath
     * @param cursor cursor
     * @param dataManager dataManager
     * @param context context
     * @param mediaType mediaType
     * @return MediaItem
     */
    private MediaItem createMediaItem(Path itemPath, Cursor cursor, DataManager dataManager,
                                      Context context, LocalMediaItem.LocalMediaType mediaType) {
        // Reuses the cached object for this path and rebinds it to the current cursor row;
        // otherwise it builds a new LocalImage or LocalVideo from that row. An unknown media type
        // with no cached object gives null.
        LocalMediaItem localMediaItem = (LocalMediaItem) dataManager.peekMediaObject(itemPath);
        if (localMediaItem == null) {
            switch (mediaType) {
                case TYPE_IMAGE:
                    localMediaItem = new LocalImage(itemPath, context, cursor, true);
                    break;
                case TYPE_VIDEO:
                    localMediaItem = new LocalVideo(itemPath, context, cursor, true);
                    break;
                default:
            }
        } else {
            localMediaItem.bindCursor(cursor);
        }
        return localMediaItem;
    }

    /**
     * Returns the application context, so nothing here holds an Activity.
     */
    private Context getAppContext() {
        return AppUtil.getInstance().getAppGlobal().getContext().getApplicationContext();
    }

    /**
     * One "yyyy-MM" format serves both allDates and the lookups in getDateKeywordList; indexOf
     * only finds a month if both use the same format.
     */
    private String formatDateKeyword(long dateLong) {
        return DateUtils.formatDate(dateLong, "yyyy-MM");
    }
}
