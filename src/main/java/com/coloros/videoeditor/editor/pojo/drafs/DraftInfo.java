/*
 * Wraps a stored draft entity with the editor's in-memory state for that draft: its timelines,
 * template info, AI caption cache, story cache and change flags. Stored values such as the cover
 * path still come from the entity, and loadCoverBitmap reads and decodes that cover file from
 * disk.
 */
package com.coloros.videoeditor.editor.pojo.drafs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.StoryProject;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.TemplateDraftInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Draft info class
 */

public class DraftInfo extends BaseProjectInfo<BaseWorksOrDraftEntity> {
    public ITimeline editorTimeline = null;
    public boolean resourceChecked = false;

    public boolean needRefresh = false;
    public boolean modified = false;    // 标记草稿是否有修改
    public ITimeline originalTimeline = null;
    public TemplateDraftInfo templateDraftInfo = null;
    // AI剪辑字幕缓存数据
    public AiCaptionsCache aiCaptionsCache;
    // set when the home screen reopens the draft left by an abnormal exit
    public boolean fromDraftRecover = false;
    // the story cache parsed with the draft, null when it has none
    public StoryProject storyInfo = null;
    private long updateTime = 0; // 草稿更新时间

    public DraftInfo(BaseWorksOrDraftEntity entity) {
        super(entity);
    }

    public void setUpdateTime(long lastModified) {
        updateTime = lastModified;
    }

    /**
     * The stored draft entity this info was built from.
     */
    public BaseWorksOrDraftEntity getDraftData() {
        return getEntity();
    }

    public Bitmap loadCoverBitmap() {
        Bitmap bitmap = null;
        // A null or empty cover path yields null before any file access.
        if (TextUtils.isEmpty(getEntity().getCoverPath())) {
            return null;
        }
        final File coverFile = new File(getEntity().getCoverPath());
        // A missing path or a directory gives null, with an error logged.
        if (!coverFile.exists() || coverFile.isDirectory()) {
            Debugger.logError("DraftInfo", "loadCoverBitmap: file does not exist or type error");
            return null;
        } else {
            int fileLen = (int) coverFile.length();
            // Files over 4 MB (4,194,304 bytes) are refused so the whole cover fits in one byte
            // array sized from the file length.
            if (fileLen > (4 * 1024 * 1024)) {
                Debugger.logError("DraftInfo", "loadCoverBitmap: file is too large, size = " + fileLen);
                return null;
            }
            // Try-with-resources closes the stream whether decoding succeeds or an IOException is
            // thrown; on that exception the bitmap stays null.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(coverFile))) {
                byte[] byteCover = new byte[fileLen];
                // Decodes only the byte count that this single read returned; BitmapFactory
                // returns null for data it cannot decode.
                bitmap = BitmapFactory.decodeByteArray(byteCover, 0, bis.read(byteCover));
            } catch (IOException e) {
                Debugger.logErrorWithThrowable("DraftInfo", "loadCoverBitmap: failed", e);
            }
        }
        return bitmap;
    }
}
