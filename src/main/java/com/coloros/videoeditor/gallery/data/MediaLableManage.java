/*
 * Reads category labels and their media from the gallery's open provider through
 * GalleryOpenProviderHelper and turns the rows into app objects. Label rows carry a name, key,
 * count and cover_id. The key is used to query the media ids under that label, and ids or a cover
 * id are used to query media rows, which the inherited createMediaItem turns into MediaItem
 * objects under the inherited imagePath or videoPath. loadCategoryLabels fills a static map from
 * media id to label names, which getLabels and getMediaLabels read; that map is shared by all
 * instances and stays null until the first addLabel call. Cursors are closed in finally blocks,
 * and exceptions while reading rows are logged, leaving a partial result rather than throwing.
 */
package com.coloros.videoeditor.gallery.data;

import android.database.Cursor;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.model.CategoryInfo;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaLableManage extends MediaBaseManage {
    /**
     * Static, so one map from media id to label names serves every instance of this class; it is
     * null until addLabel first runs.
     */
    private static HashMap<Integer, ArrayList<String>> mediaLabels;

    /**
     * Returns the shared map itself, not a copy, so a caller's changes are seen by getLabels; null
     * before any label has been added.
     */
    public HashMap<Integer, ArrayList<String>> getMediaLabels() {
        return mediaLabels;
    }

    /**
     * Null both when no label has ever been added and when this media id has none.
     */
    public static ArrayList<String> getLabels(int mediaIndex) {
        if (mediaLabels == null) {
            return null;
        }
        return mediaLabels.get(mediaIndex);
    }

    /**
     * Appends rather than replaces, with no duplicate check: adding the same label twice for id 7
     * leaves it in id 7's list twice. The map and the per-id list are created on first use; the
     * put stores a newly created list and only re-stores an existing one.
     */
    public static void addLabel(int mediaIndex, String label) {
        if (mediaLabels == null) {
            mediaLabels = new HashMap<>();
        }
        ArrayList<String> labels = mediaLabels.get(mediaIndex);
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(label);
        mediaLabels.put(mediaIndex, labels);
    }

    public void checkLabels() {
        if (mediaLabels == null) {
        }
    }

    /**
     * For each label row, looks up the media ids under the label's key and records the label's
     * name against each id via addLabel. A label whose id query returns null is skipped. An
     * exception inside one label's id loop stops only that label, while one in the outer loop
     * stops all remaining labels. Calling this again appends the same names a second time.
     */
    public void loadCategoryLabels() {
        Cursor cursor = GalleryOpenProviderHelper.queryLabels(AppUtil.getInstance().getAppGlobal().getContext(), null);
        if (cursor == null) {
            Debugger.logError("MediaLableManage", "loadCategoryLableData cursor is null");
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String label_name = cursor.getString(cursor.getColumnIndex("name"));
                String label_key = cursor.getString(cursor.getColumnIndex("key"));
                // The label's key, not its name, selects its media ids.
                Cursor imgcursor = GalleryOpenProviderHelper.queryLabelMediaIds(AppUtil.getInstance().getAppGlobal().getContext(), label_key);
                if (imgcursor == null) {
                    continue;
                } else {
                    int index;
                    try {
                        while (imgcursor.moveToNext()) {
                            // media_id is read as an int here because it becomes the map key that
                            // getLabels is queried with.
                            index = imgcursor.getInt(imgcursor.getColumnIndex("media_id"));
                            addLabel(index, label_name);
                        }
                    } catch (Exception e) {
                        Debugger.logWarn("MediaLableManage", e.getMessage());
                    } finally {
                        Utils.closeQuietly(imgcursor);
                    }
                }
            }
        } catch (Exception e2) {
            Debugger.logWarn("MediaLableManage", e2.getMessage());
        } finally {
            Utils.closeQuietly(cursor);
        }
    }

    /**
     * Builds one CategoryInfo per label row: name as title, key as subtitle, the label's count
     * stored through setTimestamp, and the first image or video row from the cover query as its
     * media item. Returns null only when the label query itself returns null; otherwise returns
     * the list built so far, even after an exception.
     */
    public ArrayList<CategoryInfo> loadCategoryList() {
        Cursor cursor = GalleryOpenProviderHelper.queryLabels(AppUtil.getInstance().getAppGlobal().getContext(), null);
        if (cursor == null) {
            Debugger.logError("MediaLableManage", "loadCategoryListData cursor is null");
            return null;
        }
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo();
                String label_name = cursor.getString(cursor.getColumnIndex("name"));
                String label_key = cursor.getString(cursor.getColumnIndex("key"));
                long label_count = cursor.getLong(cursor.getColumnIndex("count"));
                int cover_id = cursor.getInt(cursor.getColumnIndex("cover_id"));
                categoryInfo.setTitle(label_name);
                // The count goes into the timestamp field, so getTimestamp on these objects yields
                // the label's media count.
                categoryInfo.setTimestamp(label_count);
                categoryInfo.setSubtitle(label_key);
                LocalMediaItem.LocalMediaType item_type = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
                // The cover is looked up by cover_id; when this query returns null, the continue
                // skips categoryInfos.add, so that label is left out of the list.
                Cursor imgcursor = GalleryOpenProviderHelper.queryCoverMedia(AppUtil.getInstance().getAppGlobal().getContext(), cover_id);
                if (imgcursor == null) {
                    Debugger.logError("MediaLableManage", "loadCategoryListData imgcursor cursor is null");
                    continue;
                } else {
                    int index;
                    MediaItem item;
                    try {
                        while (imgcursor.moveToNext()) {
                            index = imgcursor.getInt(imgcursor.getColumnIndex("_id"));
                            LocalMediaItem.LocalMediaType item_type2;
                            Path path;
                            // media_type 1 and 3 are the MediaStore image and video types. Each
                            // picks the matching inherited base path, whose child for the row's
                            // _id becomes the item's Path. Any other type reaches continue, which
                            // moves the enclosing while loop to the next row.
                            switch (imgcursor.getInt(imgcursor.getColumnIndex("media_type"))) {
                                case 1:
                                    item_type2 = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                                    path = imagePath.getChild(index);
                                    break;
                                case 3:
                                    item_type2 = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                                    path = videoPath.getChild(index);
                                    break;
                                default:
                                    continue;
                            }
                            item = createMediaItem(path, imgcursor, DataManager.getInstance(), AppUtil.getInstance().getAppGlobal().getContext(), item_type2);
                            // Only the first image or video row becomes the cover; later rows are
                            // still turned into items but are not kept.
                            if (categoryInfo.getMediaItem() == null) {
                                categoryInfo.setMediaItem(item);
                            }
                        }
                    } catch (Exception e) {
                        Debugger.logWarn("MediaLableManage", e.getMessage());
                    } finally {
                        Utils.closeQuietly(imgcursor);
                    }
                }
                categoryInfos.add(categoryInfo);
            }
        } catch (Exception e2) {
            Debugger.logWarn("MediaLableManage", e2.getMessage());
        } finally {
            Utils.closeQuietly(cursor);
        }
        return categoryInfos;
    }

    /**
     * Runs two queries: first the label's media ids, then the media rows for those ids, ordered by
     * date_modified newest first with the larger _id first on ties. Returns null for a null or
     * empty key or when either query returns null. Rows that are neither image nor video are left
     * out.
     */
    public List<MediaItem> loadMediaList(String lableid) {
        if (lableid == null || lableid.isEmpty()) {
            return null;
        }
        Cursor cursor = GalleryOpenProviderHelper.queryLabelMediaIds(AppUtil.getInstance().getAppGlobal().getContext(), lableid);
        if (cursor == null) {
            Debugger.logError("MediaLableManage", "loadMediaListData cursor is null");
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Ids are collected as strings because that is the list type the next query is
                // given.
                ids.add(cursor.getString(cursor.getColumnIndex("media_id")));
            }
        } catch (Exception e) {
            Debugger.logWarn("MediaLableManage", e.getMessage());
        } finally {
            Utils.closeQuietly(cursor);
        }
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        Cursor imgcursor = GalleryOpenProviderHelper.queryMediaByIds(AppUtil.getInstance().getAppGlobal().getContext(), ids, "date_modified DESC, _id DESC");
        if (imgcursor == null) {
            Debugger.logError("MediaLableManage", "loadMediaListData imgcursor cursor is null");
            return null;
        }
        LocalMediaItem.LocalMediaType item_type = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
        try {
            while (imgcursor.moveToNext()) {
                int index = imgcursor.getInt(imgcursor.getColumnIndex("_id"));
                LocalMediaItem.LocalMediaType item_type2;
                Path path;
                switch (imgcursor.getInt(imgcursor.getColumnIndex("media_type"))) {
                    case 1:
                        item_type2 = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                        path = imagePath.getChild(index);
                        break;
                    case 3:
                        item_type2 = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                        path = videoPath.getChild(index);
                        break;
                    default:
                        continue;
                }
                mediaItems.add(createMediaItem(path, imgcursor, DataManager.getInstance(), AppUtil.getInstance().getAppGlobal().getContext(), item_type2));
            }
        } catch (Exception e2) {
            Debugger.logWarn("MediaLableManage", e2.getMessage());
        } finally {
            Utils.closeQuietly(imgcursor);
        }
        return mediaItems;
    }

    /**
     * Lists labels from queryLabelsWithCount without any cover lookup, keeping those whose count
     * reaches num. A num of zero or less keeps all of them; with num 3, a label with count 2 is
     * dropped and one with count 3 is kept.
     */
    public ArrayList<CategoryInfo> loadCategoryListWithMin(int num) {
        Cursor cursor = GalleryOpenProviderHelper.queryLabelsWithCount(AppUtil.getInstance().getAppGlobal().getContext(), null);
        if (cursor == null) {
            Debugger.logError("MediaLableManage", "loadCategoryListData cursor is null");
            return null;
        }
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo();
                String label_name = cursor.getString(cursor.getColumnIndex("name"));
                String label_key = cursor.getString(cursor.getColumnIndex("key"));
                long label_count = cursor.getLong(cursor.getColumnIndex("count"));
                int cover_id = cursor.getInt(cursor.getColumnIndex("cover_id"));
                categoryInfo.setTitle(label_name);
                categoryInfo.setTimestamp(label_count);
                categoryInfo.setSubtitle(label_key);
                if (num <= 0) {
                    categoryInfos.add(categoryInfo);
                } else if (label_count >= num) {
                    categoryInfos.add(categoryInfo);
                }
            }
        } catch (Exception e) {
            Debugger.logWarn("MediaLableManage", e.getMessage());
        } finally {
            Utils.closeQuietly(cursor);
        }
        return categoryInfos;
    }

    /**
     * Runs the same id query as loadMediaList but returns the raw media_id strings. Returns null
     * for a null or empty key or a null cursor, and may return a partial list if reading fails
     * midway.
     */
    public ArrayList<String> loadMediaIds(String lableid) {
        if (lableid == null || lableid.isEmpty()) {
            return null;
        }
        Cursor cursor = GalleryOpenProviderHelper.queryLabelMediaIds(AppUtil.getInstance().getAppGlobal().getContext(), lableid);
        if (cursor == null) {
            Debugger.logError("MediaLableManage", "loadMediaListData cursor is null");
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndex("media_id")));
            }
        } catch (Exception e) {
            Debugger.logWarn("MediaLableManage", e.getMessage());
        } finally {
            Utils.closeQuietly(cursor);
        }
        return ids;
    }
}
