/*
 * Stores template list entries in one SQLite table through Room and reads them back as
 * TemplateListEntity objects. Writes use a single INSERT OR REPLACE whose 50 placeholders are
 * filled by the adapter's bind method. Deletes use two reusable DELETE statements, one filtered on
 * the tab and one on the tab and feed pair. Each write runs in its own transaction, which is
 * marked successful only after the statement returns and is always ended in a finally block. The
 * three readers map every column of a row onto a fresh entity, resolving column positions by name
 * once per cursor. The attachment map is the only field that passes through the shared
 * StringMapConverter: it is turned into text on write and parsed back on read.
 */
package com.coloros.videoeditor.template.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.common.room.converter.StringMapConverter;
import com.coloros.videoeditor.template.db.entity.TemplateListEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method blocks the calling thread until its database work finishes. Pooled statements and
 * queries are always handed back in finally blocks, so a failed call does not keep them checked
 * out.
 */
public final class TemplateListDao_Impl implements TemplateListDao {
    /**
     * Target of every statement in this class, and owner of the begin, mark-successful and end
     * transaction calls that wrap each write.
     */
    private final RoomDatabase database;
    /**
     * Prepares the insert once and reuses it for every entity; bind must fill positions 1 to 50 in
     * the same order as the column list returned by createQuery.
     */
    private final EntityInsertionAdapter<TemplateListEntity> insertionAdapter;
    /**
     * Turns the attachment map into one text column and back again; the insert binder and all
     * three readers share this single instance.
     */
    private final StringMapConverter converter = new StringMapConverter();
    /**
     * Reusable DELETE that matches on tab_id only; deleteById is its only user.
     */
    private final SharedSQLiteStatement deleteByTabStatement;
    /**
     * Reusable DELETE that matches on tab_id and feed_id together; deleteByTabAndName is its only
     * user.
     */
    private final SharedSQLiteStatement deleteByTabAndFeedStatement;

    /**
     * Only builds the insert adapter and the two delete statements here. No SQL runs until a
     * statement is acquired by one of the methods below.
     */
    public TemplateListDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Anonymous adapter that pairs the insert SQL with the code that binds one entity's values
        // into it.
        this.insertionAdapter = new EntityInsertionAdapter<TemplateListEntity>(roomDatabase) {
            // Writes one entity into the prepared insert, position by position. Nullable object
            // fields are checked first: bindString cannot take null, so a null value is bound with
            // bindNull and stored as SQL NULL. Primitive getters go straight to bindLong. Position
            // N must name the same property as the Nth column in createQuery, so adding a column
            // in the middle means renumbering every later index.
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TemplateListEntity templateListEntity) {
                // The id fills _id. The nullif in the VALUES clause turns an id of 0 into NULL, so
                // an entity with id 0 is written without a key of its own instead of with the
                // literal key 0.
                supportSQLiteStatement.bindLong(1, templateListEntity.getId());
                if (templateListEntity.getFeedId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, templateListEntity.getFeedId());
                }
                if (templateListEntity.getTabId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, templateListEntity.getTabId());
                }
                if (templateListEntity.getSourceSoloopId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    // The source fields are stored under soloop_id, user_name, avatar_url and,
                    // further down, user_type. The readers fill them from those same column names,
                    // so a rename must change both sides.
                    supportSQLiteStatement.bindString(4, templateListEntity.getSourceSoloopId());
                }
                if (templateListEntity.getSourceUserName() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, templateListEntity.getSourceUserName());
                }
                if (templateListEntity.getSourceAvatarUrl() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, templateListEntity.getSourceAvatarUrl());
                }
                // sourceType comes from an int getter, so it has no null branch and always stores
                // a number in user_type.
                supportSQLiteStatement.bindLong(7, templateListEntity.getSourceType());
                if (templateListEntity.getTitle() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, templateListEntity.getTitle());
                }
                if (templateListEntity.getDescription() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, templateListEntity.getDescription());
                }
                if (templateListEntity.getVideoFileUrl() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    // The video and cover file URLs go to the shorter columns video_url and
                    // cover_url.
                    supportSQLiteStatement.bindString(10, templateListEntity.getVideoFileUrl());
                }
                if (templateListEntity.getCoverFileUrl() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, templateListEntity.getCoverFileUrl());
                }
                if (templateListEntity.getResourceUrl() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, templateListEntity.getResourceUrl());
                }
                // From usage through share_count the values are primitive counters and statuses,
                // bound as 64-bit integers without a null check.
                supportSQLiteStatement.bindLong(13, templateListEntity.getUsage());
                supportSQLiteStatement.bindLong(14, templateListEntity.getPlayCount());
                supportSQLiteStatement.bindLong(15, templateListEntity.getLikeCount());
                supportSQLiteStatement.bindLong(16, templateListEntity.getLikeStatus());
                // The timestamp is unboxed here and stored in like_time, so it must be non-null.
                // If it is null, longValue throws, the enclosing transaction is never marked
                // successful, and nothing from that insert call is kept.
                supportSQLiteStatement.bindLong(17, templateListEntity.getTimestamp().longValue());
                supportSQLiteStatement.bindLong(18, templateListEntity.getShareCount());
                if (templateListEntity.getLabel() == null) {
                    supportSQLiteStatement.bindNull(19);
                } else {
                    supportSQLiteStatement.bindString(19, templateListEntity.getLabel());
                }
                supportSQLiteStatement.bindLong(20, templateListEntity.getLabelType());
                supportSQLiteStatement.bindLong(21, templateListEntity.getScaleType());
                supportSQLiteStatement.bindLong(22, templateListEntity.getVideoWidth());
                supportSQLiteStatement.bindLong(23, templateListEntity.getVideoHeight());
                // SQLite has no boolean type, so keepVoice is stored as 1 for true and 0 for
                // false. The readers treat any nonzero value as true.
                supportSQLiteStatement.bindLong(24, (long) (templateListEntity.getKeepVoice() ? 1 : 0));
                if (templateListEntity.getExtraTag() == null) {
                    supportSQLiteStatement.bindNull(25);
                } else {
                    // extraTag is written to the time_line_url column, and the readers fill
                    // extraTag from that same column, so the value round-trips under that name.
                    supportSQLiteStatement.bindString(25, templateListEntity.getExtraTag());
                }
                if (templateListEntity.getEditableClip() == null) {
                    supportSQLiteStatement.bindNull(26);
                } else {
                    supportSQLiteStatement.bindString(26, templateListEntity.getEditableClip());
                }
                // clipCount is stored in clip_size; the clip column at position 26 holds the
                // editable clip text.
                supportSQLiteStatement.bindLong(27, templateListEntity.getClipCount());
                supportSQLiteStatement.bindLong(28, templateListEntity.getUploadState());
                supportSQLiteStatement.bindLong(29, templateListEntity.getVideoType());
                if (templateListEntity.getEditableCaption() == null) {
                    supportSQLiteStatement.bindNull(30);
                } else {
                    supportSQLiteStatement.bindString(30, templateListEntity.getEditableCaption());
                }
                if (templateListEntity.getUuid() == null) {
                    supportSQLiteStatement.bindNull(31);
                } else {
                    supportSQLiteStatement.bindString(31, templateListEntity.getUuid());
                }
                // The resource and material statuses are int getters and always bind as numbers.
                supportSQLiteStatement.bindLong(32, templateListEntity.getVideoResourceStatus());
                supportSQLiteStatement.bindLong(33, templateListEntity.getMaterialStatus());
                if (templateListEntity.getShareTitle() == null) {
                    supportSQLiteStatement.bindNull(34);
                } else {
                    supportSQLiteStatement.bindString(34, templateListEntity.getShareTitle());
                }
                if (templateListEntity.getShareContent() == null) {
                    supportSQLiteStatement.bindNull(35);
                } else {
                    supportSQLiteStatement.bindString(35, templateListEntity.getShareContent());
                }
                if (templateListEntity.getTag() == null) {
                    supportSQLiteStatement.bindNull(36);
                } else {
                    supportSQLiteStatement.bindString(36, templateListEntity.getTag());
                }
                if (templateListEntity.getTagUrl() == null) {
                    supportSQLiteStatement.bindNull(37);
                } else {
                    supportSQLiteStatement.bindString(37, templateListEntity.getTagUrl());
                }
                if (templateListEntity.getTagId() == null) {
                    supportSQLiteStatement.bindNull(38);
                } else {
                    supportSQLiteStatement.bindString(38, templateListEntity.getTagId());
                }
                if (templateListEntity.getGifCoverFileUrl() == null) {
                    supportSQLiteStatement.bindNull(39);
                } else {
                    supportSQLiteStatement.bindString(39, templateListEntity.getGifCoverFileUrl());
                }
                if (templateListEntity.getPartTimeList() == null) {
                    supportSQLiteStatement.bindNull(40);
                } else {
                    // partTimeList is stored as plain text; any structure inside it is left to the
                    // entity and its callers.
                    supportSQLiteStatement.bindString(40, templateListEntity.getPartTimeList());
                }
                if (templateListEntity.getTagType() == null) {
                    supportSQLiteStatement.bindNull(41);
                } else {
                    supportSQLiteStatement.bindString(41, templateListEntity.getTagType());
                }
                if (templateListEntity.getAutoPlayUrl() == null) {
                    supportSQLiteStatement.bindNull(42);
                } else {
                    // autoPlayUrl is stored in the lower-case column autoplayUrl; SQLite column
                    // names are case-insensitive.
                    supportSQLiteStatement.bindString(42, templateListEntity.getAutoPlayUrl());
                }
                if (templateListEntity.getPreviewUrl() == null) {
                    supportSQLiteStatement.bindNull(43);
                } else {
                    // previewUrl is written to color_subtitle_id_list. The readers load previewUrl
                    // from that same column, so the round trip is consistent under that name.
                    supportSQLiteStatement.bindString(43, templateListEntity.getPreviewUrl());
                }
                if (templateListEntity.getThumbnailUrl() == null) {
                    supportSQLiteStatement.bindNull(44);
                } else {
                    // thumbnailUrl is written to font_id_list and read back from it the same way.
                    supportSQLiteStatement.bindString(44, templateListEntity.getThumbnailUrl());
                }
                if (templateListEntity.getSubtitle() == null) {
                    supportSQLiteStatement.bindNull(45);
                } else {
                    // subtitle is written to caption_style_id_list and read back from it.
                    supportSQLiteStatement.bindString(45, templateListEntity.getSubtitle());
                }
                // videoDuration is an int getter stored in video_length; the readers fetch it with
                // getInt.
                supportSQLiteStatement.bindLong(46, templateListEntity.getVideoDuration());
                if (templateListEntity.getMusicUrl() == null) {
                    supportSQLiteStatement.bindNull(47);
                } else {
                    // musicUrl goes to music_file_Url. The mixed case is part of the column name
                    // the readers look up.
                    supportSQLiteStatement.bindString(47, templateListEntity.getMusicUrl());
                }
                if (templateListEntity.getEditableShootTypes() == null) {
                    supportSQLiteStatement.bindNull(48);
                } else {
                    supportSQLiteStatement.bindString(48, templateListEntity.getEditableShootTypes());
                }
                // The attachment map is first converted to text. What the converter returns for a
                // null or empty map is up to StringMapConverter, so the converted string, not the
                // map, is checked for null before binding.
                String fromStringMap = TemplateListDao_Impl.this.converter.convert(templateListEntity.getAttachment());
                if (fromStringMap == null) {
                    supportSQLiteStatement.bindNull(49);
                } else {
                    supportSQLiteStatement.bindString(49, fromStringMap);
                }
                if (templateListEntity.getCoverTransUrl() == null) {
                    supportSQLiteStatement.bindNull(50);
                } else {
                    // coverTransUrl fills the last of the 50 positions, matching the last column
                    // and the last placeholder in the SQL below.
                    supportSQLiteStatement.bindString(50, templateListEntity.getCoverTransUrl());
                }
            }

            // The column list and the placeholders must stay the same length and order as the bind
            // indices above. OR REPLACE means a row that collides on the primary key or a unique
            // constraint is deleted and replaced. Re-saving an entity with an existing nonzero id
            // therefore overwrites all 50 columns instead of failing.
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `templateListEntity` (`_id`,`feed_id`,`tab_id`,`soloop_id`,`user_name`,`avatar_url`,`user_type`,`title`,`description`,`video_url`,`cover_url`,`resource_url`,`usage`,`play_count`,`like_count`,`like_status`,`like_time`,`share_count`,`label`,`label_type`,`scale_type`,`video_width`,`video_height`,`keep_voice`,`time_line_url`,`clip`,`clip_size`,`uploadState`,`videoType`,`editableCaption`,`uuid`,`videoResourceStatus`,`materialStatus`,`shareTitle`,`shareContent`,`tag`,`tagUrl`,`tagId`,`gifCoverFileUrl`,`partTimeList`,`tagType`,`autoplayUrl`,`color_subtitle_id_list`,`font_id_list`,`caption_style_id_list`,`video_length`,`music_file_Url`,`editable_shoot_types`,`attachment`,`coverTransUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Shared statement for clearing a whole tab. It is prepared on first acquire and reused on
        // later calls.
        this.deleteByTabStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Removes every row of one tab in a single statement. If the argument is bound as
                // NULL, tab_id = NULL is never true in SQL, so nothing is deleted.
                return "DELETE FROM templateListEntity WHERE tab_id = ?";
            }
        };
        // Shared statement for removing one feed's rows inside one tab.
        this.deleteByTabAndFeedStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Both conditions must hold, so rows with the same feed_id under a different tab
                // are left alone.
                return "DELETE FROM templateListEntity WHERE tab_id = ? AND feed_id = ?";
            }
        };
    }

    /**
     * Writes the whole list inside one transaction and returns the row ids in list order. The
     * transaction is marked successful only after every element is written, so an exception on any
     * element rolls back the ones before it too. An empty list writes nothing.
     */
    @Override
    public List<Long> insertAll(List<TemplateListEntity> list) {
        // Fails fast when called inside a coroutine-style suspending transaction, which these
        // blocking calls cannot join.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Each returned id is the rowid SQLite reports for that element's insert, in the same
            // order as the input list.
            List<Long> insertAndReturnIdsList = this.insertionAdapter.insertAndReturnIdsList(list);
            this.database.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            // Ending the transaction commits it if setTransactionSuccessful was reached;
            // otherwise, such as after an exception from the adapter, it rolls back.
            this.database.endTransaction();
        }
    }

    /**
     * Single-entity form of insertAll. The rowid reported by SQLite is boxed into a Long, which
     * lets a caller learn the key a new row received when the entity's id was 0.
     */
    @Override
    public Long insert(TemplateListEntity templateListEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The adapter returns a primitive long; Long.valueOf boxes it to match the declared
            // return type.
            Long id = Long.valueOf(this.insertionAdapter.insertAndReturnId(templateListEntity));
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            // Runs whether or not the insert threw, so the transaction never stays open on this
            // thread.
            this.database.endTransaction();
        }
    }

    /**
     * Deletes every row whose tab_id equals the argument, not a single row by _id. The number of
     * deleted rows from executeUpdateDelete is discarded, so callers cannot tell whether anything
     * matched.
     */
    @Override
    public void deleteById(String tabId) {
        this.database.assertNotSuspendingTransaction();
        // Takes the shared prepared statement. It is released in the finally block below, after
        // the transaction ends, so the next call can reuse it even when this one fails.
        SupportSQLiteStatement acquire = this.deleteByTabStatement.acquire();
        // A null tab id is bound as NULL instead of going to bindString, and so matches no row.
        if (tabId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, tabId);
        }
        // Binding happens before the transaction begins, so only the execution itself sits inside
        // the transaction.
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after endTransaction, so the statement is not handed back while its
            // transaction is still open.
            this.deleteByTabStatement.release(acquire);
        }
    }

    /**
     * Removes the rows of one feed within one tab. Both arguments must match the same row, and a
     * null for either argument matches nothing. As with deleteById, the deleted row count is not
     * returned.
     */
    @Override
    public void deleteByTabAndName(String tabId, String feedId) {
        this.database.assertNotSuspendingTransaction();
        // Uses the two-argument statement; position 1 is the tab and position 2 is the feed, in
        // the order written in its SQL.
        SupportSQLiteStatement acquire = this.deleteByTabAndFeedStatement.acquire();
        if (tabId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, tabId);
        }
        if (feedId == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, feedId);
        }
        // Same order as deleteById: bind first, then run the delete inside a transaction that is
        // rolled back if executeUpdateDelete throws.
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByTabAndFeedStatement.release(acquire);
        }
    }

    /**
     * Returns every row of one tab as new entities, in whatever order SQLite yields them because
     * the query has no ORDER BY. An unknown or null tab gives an empty list, never null.
     */
    @Override
    public List<TemplateListEntity> getByTab(String tabId) {
        // Takes a pooled query object sized for one argument. The finally block releases it after
        // the cursor is closed.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM templateListEntity WHERE tab_id = ?", 1);
        if (tabId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, tabId);
        }
        // The assertion runs after binding but before the database is touched, so a misplaced call
        // fails without opening a cursor.
        this.database.assertNotSuspendingTransaction();
        // false means the result is not copied into memory first, and null means no cancellation
        // signal. The cursor therefore stays open on the database until the finally block closes
        // it.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the order of
            // columns that SELECT * returns does not matter. If a name is missing,
            // getColumnIndexOrThrow throws and the finally block still closes the cursor and
            // releases the query.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int feedIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "feed_id");
            int tabIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tab_id");
            int soloopIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "soloop_id");
            int userNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
            int avatarUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatar_url");
            int userTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_type");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int videoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            int coverUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_url");
            int resourceUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resource_url");
            int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
            int playCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "play_count");
            int likeCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_count");
            int likeStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_status");
            int likeTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_time");
            int shareCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_count");
            int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
            int labelTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label_type");
            int scaleTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scale_type");
            int videoWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_width");
            int videoHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_height");
            int keepVoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keep_voice");
            int timeLineUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_line_url");
            int clipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clip");
            int clipSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clip_size");
            int uploadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploadState");
            int videoTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoType");
            int editableCaptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editableCaption");
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int videoResourceStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoResourceStatus");
            int materialStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "materialStatus");
            int shareTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shareTitle");
            int shareContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shareContent");
            int tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
            int tagUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagUrl");
            int tagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagId");
            int gifCoverFileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gifCoverFileUrl");
            int partTimeListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "partTimeList");
            int tagTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagType");
            int autoplayUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "autoplayUrl");
            int colorSubtitleIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color_subtitle_id_list");
            int fontIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "font_id_list");
            int captionStyleIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "caption_style_id_list");
            int videoLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_length");
            int musicFileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "music_file_Url");
            int editableShootTypesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editable_shoot_types");
            int attachmentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment");
            int coverTransUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "coverTransUrl");
            // The list is sized from the cursor's row count so adding rows never needs to grow it;
            // with zero rows the loop is skipped and the empty list is returned.
            ArrayList<TemplateListEntity> arrayList = new ArrayList<>(cursor.getCount());
            // Each pass advances one row. The first call moves from before the first row to the
            // first row, so no row is skipped.
            while (cursor.moveToNext()) {
                TemplateListEntity entity = new TemplateListEntity();
                // The id is read with getInt, so it round-trips only while it fits in an int.
                // Android's SQLite cursor returns 0 from getInt for a NULL column, so absent
                // numbers read back as 0 while absent strings read back as null.
                entity.setId(cursor.getInt(idIndex));
                entity.setFeedId(cursor.getString(feedIdIndex));
                entity.setTabId(cursor.getString(tabIdIndex));
                entity.setSourceSoloopId(cursor.getString(soloopIdIndex));
                entity.setSourceUserName(cursor.getString(userNameIndex));
                entity.setSourceAvatarUrl(cursor.getString(avatarUrlIndex));
                entity.setSourceType(cursor.getInt(userTypeIndex));
                entity.setTitle(cursor.getString(titleIndex));
                entity.setDescription(cursor.getString(descriptionIndex));
                entity.setVideoFileUrl(cursor.getString(videoUrlIndex));
                entity.setCoverFileUrl(cursor.getString(coverUrlIndex));
                entity.setResourceUrl(cursor.getString(resourceUrlIndex));
                entity.setUsage(cursor.getInt(usageIndex));
                entity.setPlayCount(cursor.getInt(playCountIndex));
                entity.setLikeCount(cursor.getInt(likeCountIndex));
                entity.setLikeStatus(cursor.getInt(likeStatusIndex));
                // like_time is read as a long, matching how insert bound it, so the full timestamp
                // range is kept.
                entity.setTimestamp(cursor.getLong(likeTimeIndex));
                entity.setShareCount(cursor.getInt(shareCountIndex));
                entity.setLabel(cursor.getString(labelIndex));
                entity.setLabelType(cursor.getInt(labelTypeIndex));
                entity.setScaleType(cursor.getInt(scaleTypeIndex));
                entity.setVideoWidth(cursor.getInt(videoWidthIndex));
                entity.setVideoHeight(cursor.getInt(videoHeightIndex));
                // Reverses the boolean encoding: a stored 1 gives true, while 0 or NULL, which
                // getInt reports as 0, gives false.
                entity.setKeepVoice(cursor.getInt(keepVoiceIndex) != 0);
                // extraTag comes back from time_line_url, mirroring the write side.
                entity.setExtraTag(cursor.getString(timeLineUrlIndex));
                entity.setEditableClip(cursor.getString(clipIndex));
                entity.setClipCount(cursor.getInt(clipSizeIndex));
                entity.setUploadState(cursor.getInt(uploadStateIndex));
                entity.setVideoType(cursor.getInt(videoTypeIndex));
                entity.setEditableCaption(cursor.getString(editableCaptionIndex));
                entity.setUuid(cursor.getString(uuidIndex));
                entity.setVideoResourceStatus(cursor.getInt(videoResourceStatusIndex));
                entity.setMaterialStatus(cursor.getInt(materialStatusIndex));
                entity.setShareTitle(cursor.getString(shareTitleIndex));
                entity.setShareContent(cursor.getString(shareContentIndex));
                entity.setTag(cursor.getString(tagIndex));
                entity.setTagUrl(cursor.getString(tagUrlIndex));
                entity.setTagId(cursor.getString(tagIdIndex));
                entity.setGifCoverFileUrl(cursor.getString(gifCoverFileUrlIndex));
                entity.setPartTimeList(cursor.getString(partTimeListIndex));
                entity.setTagType(cursor.getString(tagTypeIndex));
                entity.setAutoPlayUrl(cursor.getString(autoplayUrlIndex));
                // These three fields are read from the columns bind wrote them to: previewUrl from
                // color_subtitle_id_list, thumbnailUrl from font_id_list and subtitle from
                // caption_style_id_list.
                entity.setPreviewUrl(cursor.getString(colorSubtitleIdListIndex));
                entity.setThumbnailUrl(cursor.getString(fontIdListIndex));
                entity.setSubtitle(cursor.getString(captionStyleIdListIndex));
                entity.setVideoDuration(cursor.getInt(videoLengthIndex));
                entity.setMusicUrl(cursor.getString(musicFileUrlIndex));
                entity.setEditableShootTypes(cursor.getString(editableShootTypesIndex));
                // The stored text is parsed back by the same converter and cast to a raw Map. Its
                // key and value types are whatever revert builds.
                entity.setAttachment((Map) this.converter.revert(cursor.getString(attachmentIndex)));
                entity.setCoverTransUrl(cursor.getString(coverTransUrlIndex));
                arrayList.add(entity);
            }
            // The caller owns the returned list; the cursor and query are given back before it
            // reaches the caller.
            return arrayList;
        } finally {
            // The cursor is closed before the query is released, because release returns the query
            // object to a shared pool where another call may rebind it.
            cursor.close();
            query.release();
        }
    }

    /**
     * Pages through one tab, newest _id first. For example, with limit 20 and offset 40 the rows
     * are sorted by descending _id, the first 40 are skipped and the next 20 are returned, which
     * is the third page of twenty. A page past the end returns an empty list.
     */
    @Override
    public List<TemplateListEntity> getByNameAndType(String tabId, int limit, int offset) {
        // Three arguments: the tab, then limit, then offset. In SQLite a negative limit means no
        // upper bound.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM templateListEntity WHERE tab_id = ? ORDER BY _id DESC limit ? offset ? ", 3);
        if (tabId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, tabId);
        }
        // limit and offset are bound as integers in positions 2 and 3, after the tab in position
        // 1.
        query.bindLong(2, limit);
        query.bindLong(3, offset);
        this.database.assertNotSuspendingTransaction();
        // Opened the same way as in getByTab: no copy and no cancellation signal, and the cursor
        // is open until the finally block.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Same name-based column lookup as getByTab, repeated here because each query has its
            // own cursor.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int feedIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "feed_id");
            int tabIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tab_id");
            int soloopIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "soloop_id");
            int userNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
            int avatarUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatar_url");
            int userTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_type");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int videoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            int coverUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_url");
            int resourceUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resource_url");
            int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
            int playCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "play_count");
            int likeCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_count");
            int likeStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_status");
            int likeTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_time");
            int shareCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_count");
            int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
            int labelTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label_type");
            int scaleTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scale_type");
            int videoWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_width");
            int videoHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_height");
            int keepVoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keep_voice");
            int timeLineUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_line_url");
            int clipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clip");
            int clipSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clip_size");
            int uploadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploadState");
            int videoTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoType");
            int editableCaptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editableCaption");
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int videoResourceStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoResourceStatus");
            int materialStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "materialStatus");
            int shareTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shareTitle");
            int shareContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shareContent");
            int tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
            int tagUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagUrl");
            int tagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagId");
            int gifCoverFileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gifCoverFileUrl");
            int partTimeListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "partTimeList");
            int tagTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagType");
            int autoplayUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "autoplayUrl");
            int colorSubtitleIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color_subtitle_id_list");
            int fontIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "font_id_list");
            int captionStyleIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "caption_style_id_list");
            int videoLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_length");
            int musicFileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "music_file_Url");
            int editableShootTypesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editable_shoot_types");
            int attachmentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment");
            int coverTransUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "coverTransUrl");
            // The count here is at most limit, so the list is sized to the page, not the whole
            // tab.
            ArrayList<TemplateListEntity> arrayList = new ArrayList<>(cursor.getCount());
            // Rows arrive already sorted by descending _id, and the list keeps that order because
            // each entity is appended as its row is read.
            while (cursor.moveToNext()) {
                TemplateListEntity entity = new TemplateListEntity();
                // Each row gets a fresh entity, so the returned objects share no state with each
                // other or with the cursor.
                entity.setId(cursor.getInt(idIndex));
                entity.setFeedId(cursor.getString(feedIdIndex));
                entity.setTabId(cursor.getString(tabIdIndex));
                entity.setSourceSoloopId(cursor.getString(soloopIdIndex));
                entity.setSourceUserName(cursor.getString(userNameIndex));
                entity.setSourceAvatarUrl(cursor.getString(avatarUrlIndex));
                entity.setSourceType(cursor.getInt(userTypeIndex));
                entity.setTitle(cursor.getString(titleIndex));
                entity.setDescription(cursor.getString(descriptionIndex));
                entity.setVideoFileUrl(cursor.getString(videoUrlIndex));
                entity.setCoverFileUrl(cursor.getString(coverUrlIndex));
                entity.setResourceUrl(cursor.getString(resourceUrlIndex));
                entity.setUsage(cursor.getInt(usageIndex));
                entity.setPlayCount(cursor.getInt(playCountIndex));
                entity.setLikeCount(cursor.getInt(likeCountIndex));
                entity.setLikeStatus(cursor.getInt(likeStatusIndex));
                entity.setTimestamp(cursor.getLong(likeTimeIndex));
                entity.setShareCount(cursor.getInt(shareCountIndex));
                entity.setLabel(cursor.getString(labelIndex));
                entity.setLabelType(cursor.getInt(labelTypeIndex));
                entity.setScaleType(cursor.getInt(scaleTypeIndex));
                entity.setVideoWidth(cursor.getInt(videoWidthIndex));
                entity.setVideoHeight(cursor.getInt(videoHeightIndex));
                // Same keep_voice decoding as getByTab: any nonzero stored value becomes true.
                entity.setKeepVoice(cursor.getInt(keepVoiceIndex) != 0);
                entity.setExtraTag(cursor.getString(timeLineUrlIndex));
                entity.setEditableClip(cursor.getString(clipIndex));
                entity.setClipCount(cursor.getInt(clipSizeIndex));
                entity.setUploadState(cursor.getInt(uploadStateIndex));
                entity.setVideoType(cursor.getInt(videoTypeIndex));
                entity.setEditableCaption(cursor.getString(editableCaptionIndex));
                entity.setUuid(cursor.getString(uuidIndex));
                entity.setVideoResourceStatus(cursor.getInt(videoResourceStatusIndex));
                entity.setMaterialStatus(cursor.getInt(materialStatusIndex));
                entity.setShareTitle(cursor.getString(shareTitleIndex));
                entity.setShareContent(cursor.getString(shareContentIndex));
                entity.setTag(cursor.getString(tagIndex));
                entity.setTagUrl(cursor.getString(tagUrlIndex));
                entity.setTagId(cursor.getString(tagIdIndex));
                entity.setGifCoverFileUrl(cursor.getString(gifCoverFileUrlIndex));
                entity.setPartTimeList(cursor.getString(partTimeListIndex));
                entity.setTagType(cursor.getString(tagTypeIndex));
                entity.setAutoPlayUrl(cursor.getString(autoplayUrlIndex));
                entity.setPreviewUrl(cursor.getString(colorSubtitleIdListIndex));
                entity.setThumbnailUrl(cursor.getString(fontIdListIndex));
                entity.setSubtitle(cursor.getString(captionStyleIdListIndex));
                entity.setVideoDuration(cursor.getInt(videoLengthIndex));
                entity.setMusicUrl(cursor.getString(musicFileUrlIndex));
                entity.setEditableShootTypes(cursor.getString(editableShootTypesIndex));
                // The attachment text is converted back to a map per row; with a NULL column, the
                // result depends on what revert does with null.
                entity.setAttachment((Map) this.converter.revert(cursor.getString(attachmentIndex)));
                entity.setCoverTransUrl(cursor.getString(coverTransUrlIndex));
                arrayList.add(entity);
            }
            return arrayList;
        } finally {
            // Closing the cursor first and then releasing the pooled query follows the same order
            // and reason as getByTab.
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the rows for one feed within one tab. The query does not limit it to one row, so the
     * result is a list that is empty when nothing matches or either argument is null.
     */
    @Override
    public List<TemplateListEntity> getByTabAndName(String tabId, String feedId) {
        // Two placeholders: position 1 is the tab and position 2 is the feed, in the order they
        // appear in the WHERE clause.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM templateListEntity WHERE tab_id = ? AND feed_id = ?", 2);
        if (tabId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, tabId);
        }
        // A null feed id is bound as NULL, and feed_id = NULL is never true, so the whole query
        // then returns no rows.
        if (feedId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, feedId);
        }
        // Checked just before the cursor opens, as in the other two readers.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // The column lookup repeats the other readers'; a new column must be added to all
            // three lists as well as to bind.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int feedIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "feed_id");
            int tabIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tab_id");
            int soloopIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "soloop_id");
            int userNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
            int avatarUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatar_url");
            int userTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_type");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int videoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            int coverUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_url");
            int resourceUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resource_url");
            int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
            int playCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "play_count");
            int likeCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_count");
            int likeStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_status");
            int likeTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_time");
            int shareCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_count");
            int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
            int labelTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label_type");
            int scaleTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scale_type");
            int videoWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_width");
            int videoHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_height");
            int keepVoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keep_voice");
            int timeLineUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_line_url");
            int clipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clip");
            int clipSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clip_size");
            int uploadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploadState");
            int videoTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoType");
            int editableCaptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editableCaption");
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int videoResourceStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoResourceStatus");
            int materialStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "materialStatus");
            int shareTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shareTitle");
            int shareContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shareContent");
            int tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
            int tagUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagUrl");
            int tagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagId");
            int gifCoverFileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gifCoverFileUrl");
            int partTimeListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "partTimeList");
            int tagTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tagType");
            int autoplayUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "autoplayUrl");
            int colorSubtitleIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color_subtitle_id_list");
            int fontIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "font_id_list");
            int captionStyleIdListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "caption_style_id_list");
            int videoLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_length");
            int musicFileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "music_file_Url");
            int editableShootTypesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editable_shoot_types");
            int attachmentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment");
            int coverTransUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "coverTransUrl");
            // Usually holds few rows, since at most one tab and feed pair is selected, but the
            // list grows to whatever the cursor holds.
            ArrayList<TemplateListEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TemplateListEntity entity = new TemplateListEntity();
                entity.setId(cursor.getInt(idIndex));
                entity.setFeedId(cursor.getString(feedIdIndex));
                entity.setTabId(cursor.getString(tabIdIndex));
                entity.setSourceSoloopId(cursor.getString(soloopIdIndex));
                entity.setSourceUserName(cursor.getString(userNameIndex));
                entity.setSourceAvatarUrl(cursor.getString(avatarUrlIndex));
                entity.setSourceType(cursor.getInt(userTypeIndex));
                entity.setTitle(cursor.getString(titleIndex));
                entity.setDescription(cursor.getString(descriptionIndex));
                entity.setVideoFileUrl(cursor.getString(videoUrlIndex));
                entity.setCoverFileUrl(cursor.getString(coverUrlIndex));
                entity.setResourceUrl(cursor.getString(resourceUrlIndex));
                entity.setUsage(cursor.getInt(usageIndex));
                entity.setPlayCount(cursor.getInt(playCountIndex));
                entity.setLikeCount(cursor.getInt(likeCountIndex));
                entity.setLikeStatus(cursor.getInt(likeStatusIndex));
                entity.setTimestamp(cursor.getLong(likeTimeIndex));
                entity.setShareCount(cursor.getInt(shareCountIndex));
                entity.setLabel(cursor.getString(labelIndex));
                entity.setLabelType(cursor.getInt(labelTypeIndex));
                entity.setScaleType(cursor.getInt(scaleTypeIndex));
                entity.setVideoWidth(cursor.getInt(videoWidthIndex));
                entity.setVideoHeight(cursor.getInt(videoHeightIndex));
                // keep_voice decoding matches the other readers: 1 gives true, 0 or NULL gives
                // false.
                entity.setKeepVoice(cursor.getInt(keepVoiceIndex) != 0);
                entity.setExtraTag(cursor.getString(timeLineUrlIndex));
                entity.setEditableClip(cursor.getString(clipIndex));
                entity.setClipCount(cursor.getInt(clipSizeIndex));
                entity.setUploadState(cursor.getInt(uploadStateIndex));
                entity.setVideoType(cursor.getInt(videoTypeIndex));
                entity.setEditableCaption(cursor.getString(editableCaptionIndex));
                entity.setUuid(cursor.getString(uuidIndex));
                entity.setVideoResourceStatus(cursor.getInt(videoResourceStatusIndex));
                entity.setMaterialStatus(cursor.getInt(materialStatusIndex));
                entity.setShareTitle(cursor.getString(shareTitleIndex));
                entity.setShareContent(cursor.getString(shareContentIndex));
                entity.setTag(cursor.getString(tagIndex));
                entity.setTagUrl(cursor.getString(tagUrlIndex));
                entity.setTagId(cursor.getString(tagIdIndex));
                entity.setGifCoverFileUrl(cursor.getString(gifCoverFileUrlIndex));
                entity.setPartTimeList(cursor.getString(partTimeListIndex));
                entity.setTagType(cursor.getString(tagTypeIndex));
                entity.setAutoPlayUrl(cursor.getString(autoplayUrlIndex));
                entity.setPreviewUrl(cursor.getString(colorSubtitleIdListIndex));
                entity.setThumbnailUrl(cursor.getString(fontIdListIndex));
                entity.setSubtitle(cursor.getString(captionStyleIdListIndex));
                entity.setVideoDuration(cursor.getInt(videoLengthIndex));
                entity.setMusicUrl(cursor.getString(musicFileUrlIndex));
                entity.setEditableShootTypes(cursor.getString(editableShootTypesIndex));
                // The attachment map is rebuilt through the same converter instance that
                // serialized it in bind.
                entity.setAttachment((Map) this.converter.revert(cursor.getString(attachmentIndex)));
                entity.setCoverTransUrl(cursor.getString(coverTransUrlIndex));
                arrayList.add(entity);
            }
            return arrayList;
        } finally {
            // Runs even when the column lookup or a converter call throws, so neither the cursor
            // nor the pooled query stays held.
            cursor.close();
            query.release();
        }
    }
}
