/*
 * Keeps a local Room cache of story memories for the moments screen and rebuilds displayable
 * memory data from it by querying the gallery media provider. isPullDue and syncMemories share the
 * "last_time_pull" preference: syncMemories replaces the whole StoryMemory table and stamps the
 * time, and isPullDue reports a new pull once twelve hours have passed. loadMemories reads every
 * cached memory, turns its cover id and labels into MediaItem objects through getMediaItemById and
 * getMediaItemsByPaths, drops memories that resolve to too few items, and hands the result to an
 * OnDataLoaded listener. Writes and loads run on RxJava's io scheduler or the app thread pool,
 * while isPullDue and hasStoryMemories run on the caller's thread.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.data.DataManager;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.LocalMediaItem;
import com.coloros.videoeditor.gallery.data.LocalMediaItem.LocalMediaType;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.data.room.GalleryDatabaseHelper;
import com.coloros.videoeditor.gallery.data.room.StoryMemoryDao;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumConstants;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.TimelineAlbumLoader;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

class LocalMomentCacheHelper {
    /**
     * Root paths; getChild with a provider _id gives an item's Path, which createMediaItem also
     * uses as the DataManager lookup key.
     */
    private final Path imagePath = LocalImage.ITEM_PATH;
    private final Path videoPath = LocalVideo.ITEM_PATH;

    /**
     * True when no pull time is stored (the default 0) or the stored time is at least twelve hours
     * away in either direction; because of abs, a stored time 13 hours in the future, as after a
     * clock change, also counts as due.
     */
    boolean isPullDue() {
        long lastPull = GalleryDatabaseHelper.getInstance().getPreferences().getLong("last_time_pull", 0);
        if (lastPull <= 0) {
            return true;
        }
        // pull again after 12 hours
        return Math.abs(System.currentTimeMillis() - lastPull) >= 43200000L;
    }

    /**
     * Runs the count query synchronously on the caller's thread; true when at least one
     * StoryMemory row exists.
     */
    boolean hasStoryMemories() {
        StoryMemoryDao dao = GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao();
        return dao.count() > 0;
    }

    /**
     * Replaces the entire cache: all rows are deleted, then the keys of memories in map order and
     * the non-null memories of timelines are inserted together. last_time_pull is stamped only on
     * success, so a failed sync leaves isPullDue returning true; the error consumer does nothing
     * with the failure.
     */
    void syncMemories(LinkedHashMap<StoryMemory, List<MediaItem>> memories, List<ItemDataMomentTimeline> timelines) {
        Single.create(new SingleOnSubscribe<List<StoryMemory>>() {
            @Override
            public void subscribe(SingleEmitter<List<StoryMemory>> emitter) throws Exception {
                StoryMemoryDao dao = GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao();
                // Deleting first means rows absent from this sync do not remain in the table.
                dao.deleteAll();
                List<StoryMemory> memoryList = new ArrayList<>();
                if (!(memories.isEmpty()))
                    memoryList.addAll(memories.keySet());
                for(ItemDataMomentTimeline timeline : timelines){
                    if(timeline != null && timeline.data != null && timeline.data.getMemory() != null){
                        memoryList.add(timeline.data.getMemory());
                    }
                }
                dao.insertAll(memoryList);
                emitter.onSuccess(memoryList);
            }
        }).subscribeOn(Schedulers.io())
        .subscribe(new Consumer<List<StoryMemory>>() {
            @Override
            public void accept(List<StoryMemory> storyMemories) throws Exception {
                SharedPreferences.Editor editor = GalleryDatabaseHelper.getInstance().getPreferences().edit();
                editor.putLong("last_time_pull", System.currentTimeMillis());
                editor.apply();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Upserts each timeline's memory keyed by createTime: findByTimelineDate looks for a stored
     * row, which gets item.copyTo applied and is updated when found; otherwise item is inserted as
     * a new row. Null entries and entries without data or memory are skipped, and a null or empty
     * list returns before any work is scheduled.
     */
    void saveTimelineMemories(List<ItemDataMomentTimeline> timelines) {
        if (timelines == null) return;
        if (timelines.isEmpty()) return;
        Single.create(new SingleOnSubscribe<List<ItemDataMomentTimeline>>() {
            @Override
            public void subscribe(SingleEmitter<List<ItemDataMomentTimeline>> emitter) throws Exception {
                StoryMemory memoryD;
                for (ItemDataMomentTimeline timeline : timelines) {
                    if (timeline == null || timeline.data == null) continue;
                    StoryMemory item = timeline.data.getMemory();
                    if (item == null) continue;
                    memoryD = GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao().findByTimelineDate(item.createTime);
                    if (memoryD != null) {
                        item.copyTo(memoryD);
                        GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao().update(memoryD);
                    } else {
                        GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao().insert(item);
                    }
                }
                emitter.onSuccess(timelines);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<List<ItemDataMomentTimeline>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<ItemDataMomentTimeline> timelines) {

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Builds the display list from the cache on the io scheduler and also calls the listener on
     * that io thread, since no observeOn is applied; the listener receives the list, or null when
     * any step throws.
     */
    void loadMemories(OnDataLoaded listener) {
        Single.create(new SingleOnSubscribe<List<MemoryData>>() {
            @Override
            public void subscribe(SingleEmitter<List<MemoryData>> emitter) throws Exception {
                List<StoryMemory> storyMemories = GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao().getAll();
                Iterator<StoryMemory> iterator = storyMemories.iterator();
                List<MemoryData> memoryDatas = new ArrayList<>();
                //The memory type is no-type
                List<MemoryData> noTypeMemories = new ArrayList<>();
                long dateTaken;
                List<StoryMemory> unknownMemories = null;
                while (iterator.hasNext()) {
                    StoryMemory memoryItem = iterator.next();
                    // labels is passed as the id list to getMediaItemsByPaths to resolve the
                    // memory's members.
                    List<String> if10Cursor = memoryItem.labels;
                    // mediaDate is queried as a provider _id for the cover; when it resolves to
                    // null, the first member item is used instead below.
                    MediaItem cover = getMediaItemById(memoryItem.mediaDate);
                    memoryItem.setCover(cover);
                    // A tag is set only for a positive createTime: subType 95 takes a date range
                    // from AlbumConstants, any other subType a day label from TimelineAlbumLoader,
                    // and a null day label leaves the tag unchanged.
                    if (memoryItem.createTime > 0) {
                        dateTaken = memoryItem.createTime;
                        if (memoryItem.subType == 95) {
                            memoryItem.tag = AlbumConstants.getDateRangeText(memoryItem);
                        } else {
                            String dayLabel = TimelineAlbumLoader.getDayLabel(dateTaken);
                            if (dayLabel != null)
                                memoryItem.tag = dayLabel;
                        }
                    }

                    // Memories with null labels are neither shown nor deleted, so they stay in the
                    // database.
                    if (if10Cursor != null) {
                        int[] countIV = new int[2];
                        List<MediaItem> items = getMediaItemsByPaths(if10Cursor, countIV);
                        // Fewer than three resolved items, or a null result, marks the memory for
                        // deletion from the cache; for example five label ids of which only two
                        // still exist in the provider.
                        if (items != null && items.size() >= 3) {
                            MemoryData memoryData = new MemoryData(memoryItem);
                            memoryItem.imageCount = countIV[0];
                            memoryItem.videoCount = countIV[1];
                            if (cover == null) {
                                memoryItem.setCover(items.get(0));
                            }
                            memoryData.setItems(items);

                            // No-type memories are gathered separately so they can be sorted and
                            // placed after all typed ones.
                            if (memoryItem.isNoType()) {
                                noTypeMemories.add(memoryData);
                            } else {
                                memoryDatas.add(memoryData);
                            }
                        } else {
                            if (unknownMemories == null) {
                                unknownMemories = new ArrayList<>();
                            }
                            unknownMemories.add(memoryItem);
                        }
                    }
                }
                // Deletion is done once after iteration, as a single batch.
                if (unknownMemories != null) {
                    GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao().deleteAll(unknownMemories);
                }
                // Orders no-type memories newest first: for createTime 100 and 200, v = 100 > 0
                // returns 1, placing the 100 entry after the 200 one; null entries compare equal.
                // Typed memories keep the order getAll returned.
                Collections.sort(noTypeMemories, new Comparator<MemoryData>() {
                    @Override
                    public int compare(MemoryData o1, MemoryData o2) {
                        return compareMemories(o1, o2);
                    }

                    int compareMemories(MemoryData m1, MemoryData m2) {
                        if (m1 == null || m2 == null) return 0;
                        if (m1.getMemory() == null || m2.getMemory() == null) return 0;
                        // Returning only the sign of v avoids the overflow that casting a large
                        // long difference to int could cause.
                        long v = m2.getMemory().createTime - m1.getMemory().createTime;
                        if (v > 0) {
                            return 1;
                        } else if (v < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
                List<MemoryData> memories = new ArrayList<>();
                memories.addAll(memoryDatas);
                memories.addAll(noTypeMemories);
                emitter.onSuccess(memories);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<MemoryData>>() {
                    @Override
                    public void accept(List<MemoryData> memories) throws Exception {
                        if (listener != null) {
                            listener.onDataLoaded(memories);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) {
                            listener.onDataLoaded(null);
                        }
                    }
                });
    }

    /**
     * Returns a cold Single, so nothing runs until it is subscribed. It resolves each given item
     * again by getIndex through the provider, skipping nulls and items no longer found, stops at
     * 20 results, recounts videoCount and imageCount on the passed storyMemory from the kept
     * items, writes that memory back, and emits on the main thread.
     */
    Single<List<MediaItem>> loadMemoryItems(StoryMemory storyMemory, List<MediaItem> items) {

        return Single.create(new SingleOnSubscribe<List<MediaItem>>() {
            @Override
            public void subscribe(SingleEmitter<List<MediaItem>> emitter) throws Exception {
                List<MediaItem> data = new ArrayList<>();
                MediaItem one;
                StoryMemory memory = storyMemory;
                memory.videoCount = 0;
                memory.imageCount = 0;
                for (MediaItem mediaItem : items) {
                    if (mediaItem == null) continue;
                    one = getMediaItemById(mediaItem.getIndex());
                    if (one == null) continue;

                    // Anything that is not a LocalVideo is counted as an image.
                    if (one instanceof LocalVideo) {
                        memory.videoCount++;
                    } else {
                        memory.imageCount++;
                    }
                    data.add(one);
                    if (data.size() >= 20) break;
                }
                GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao().update(memory);
                emitter.onSuccess(data);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Submitted to the app ThreadPool so the delete runs off the caller's thread; a null memory
     * returns at once.
     */
    void deleteMemory(StoryMemory storyMemory) {
        if (storyMemory == null) return;
        ThreadPool.Job<Object> job = new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                GalleryDatabaseHelper.getInstance().getDatabase().getStoryMemoryDao().delete(storyMemory);
                return null;
            }
        };
        BaseApplication.getInstance().getThreadPool().submit(job);
    }

    /**
     * Queries the provider for a single id and builds an item from the first row only. media_type
     * 1 yields an image path and 3 a video path; any other value leaves path null and type
     * TYPE_UNKNOWN for createMediaItem. Returns null for a null or empty cursor, and the cursor is
     * closed in finally even if reading throws.
     */
    private MediaItem getMediaItemById(long id) {
        Cursor cursor = null;
        Path path = null;
        MediaItem ret;
        LocalMediaItem.LocalMediaType type = LocalMediaType.TYPE_UNKNOWN;
        int imageId;
        int mediaType;

        cursor = GalleryOpenProviderHelper.queryMediaById(AppUtil.getInstance().getAppGlobal().getContext(), id);
        if (null == cursor) {
            Debugger.e("LocalMomentCacheHelper", "getListByIds imgcursor is null");
            return null;
        }
        ret = null;
        try {
            if (cursor.moveToFirst()) {
                imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));

                if (mediaType == 1) {
                    path = imagePath.getChild(imageId);
                    type = LocalMediaType.TYPE_IMAGE;
                } else if (mediaType == 3) {
                    path = videoPath.getChild(imageId);
                    type = LocalMediaType.TYPE_VIDEO;
                }
                ret = createMediaItem(path, cursor, DataManager.getInstance(), AppUtil.getInstance().getAppGlobal().getContext(), type);
            }
        } finally {
            Utils.closeQuietly(cursor);
        }
        return ret;
    }

    /**
     * Queries all given ids in one call, ordered by datetaken then _id, and builds items only for
     * media_type 1 (image) and 3 (video) rows; other rows are skipped and not counted. countIV
     * needs at least two slots and receives the image and video counts. A read exception is logged
     * and the items built so far are returned with their counts, e.g. a failure on the fourth row
     * returns three items. A null paths list or null cursor returns null and leaves countIV
     * untouched.
     */
    private List<MediaItem> getMediaItemsByPaths(List<String> paths, int[] countIV) {
        if (paths == null) return null;
        Cursor cursor = null;
        Path path = null;
        MediaItem item;
        LocalMediaItem.LocalMediaType type = LocalMediaType.TYPE_UNKNOWN;
        cursor = GalleryOpenProviderHelper.queryMediaByIds(AppUtil.getInstance().getAppGlobal().getContext(), paths, "datetaken ASC, _id ASC");
        if (null == cursor) {
            Debugger.e("LocalMomentCacheHelper", "getListByIds imgcursor is null");
            return null;
        }
        int imageId;
        int counti = 0;
        int countv = 0;
        List<MediaItem> data = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                if (mediaType == 1) {
                    path = imagePath.getChild(imageId);
                    type = LocalMediaType.TYPE_IMAGE;
                    counti++;
                } else if (mediaType == 3) {
                    path = videoPath.getChild(imageId);
                    type = LocalMediaType.TYPE_VIDEO;
                    countv++;
                } else {
                    continue;
                }
                item = createMediaItem(path, cursor, DataManager.getInstance(), AppUtil.getInstance().getAppGlobal().getContext(), type);
                data.add(item);
            }
        } catch (Exception exception) {
            Debugger.e("LocalMomentCacheHelper", "getDetailItems exception:" + exception);
        } finally {
            Utils.closeQuietly(cursor);
        }
        countIV[0] = counti;
        countIV[1] = countv;
        return data;
    }

    /**
     * Reuses the object DataManager already holds for this path, rebinding it to the current
     * cursor row, so one path maps to one instance; otherwise a new LocalImage or LocalVideo is
     * built from the row. TYPE_UNKNOWN with no held object yields null.
     */
    private MediaItem createMediaItem(Path path, Cursor cursor, DataManager dataManager, Context context, LocalMediaItem.LocalMediaType type) {
        LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
        if (item != null) {
            item.bindCursor(cursor);
        } else {
            switch (type) {
                case TYPE_IMAGE:
                    item = new LocalImage(path, context, cursor, true);
                    break;
                case TYPE_VIDEO:
                    item = new LocalVideo(path, context, cursor, true);
                    break;
                default:
                    break;
            }
        }
        return item;
    }

    /**
     * Receives the loaded list, which may be empty, or null after a failure.
     */
    interface OnDataLoaded {
        void onDataLoaded(List<MemoryData> memories);
    }
}
