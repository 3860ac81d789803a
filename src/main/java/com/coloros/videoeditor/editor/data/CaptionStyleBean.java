/*
 * Adapter item wrapping a CaptionStyleEntity together with a checked flag; the entity-backed
 * getters dereference the entity, so setEntity must come first or they throw NullPointerException.
 * The static helpers read config.json from the entity's directory with JsonUtil and join the
 * directory with the configured font or style file name. The resolved getters return the bare
 * directory when PhoneUtils.isVersionAtLeast12200() holds, and otherwise those config-derived
 * paths.
 */
package com.coloros.videoeditor.editor.data;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.videoeditor.music.data.base.CaptionStyleConfig;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.ui.adapter.BaseAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStream;

public class CaptionStyleBean implements BaseAdapter.OnItemChecked {

    private CaptionStyleEntity entity;

    /**
     * Returns null for a null entity, an empty directory path, or when config.json cannot be
     * opened or parsed; any exception is logged, not thrown.
     */
    public static String getFontPath(CaptionStyleEntity mEntity) {
        if (mEntity == null) {
            return null;
        }
        Debugger.logError("CaptionStyleBean", "getFontPath. getDirFilePath:" + mEntity.getDirFilePath());
        if (!TextUtils.isEmpty(mEntity.getDirFilePath())) {
            CaptionStyleConfig config = null;
            // try-with-resources closes the stream before the config is used.
            try (InputStream fis = new FileInputStream(
                    mEntity.getDirFilePath() + File.SEPARATOR + "config.json")) {
                config = JsonUtil.fromStream(fis, new TypeToken<CaptionStyleConfig>() {
                });
            } catch (Exception e) {
                Debugger.logErrorWithThrowable("CaptionStyleBean", "getFontPath: ", e);
            }
            if (config != null) {
                // The result is the directory, the separator, then the font name from the config.
                String ret = mEntity.getDirFilePath() + File.SEPARATOR + config.getFontName();
                Debugger.logError("CaptionStyleBean", "getFontPath ret:" + ret);
                return ret;
            }
        }
        return null;
    }

    /**
     * Same steps as getFontPath, but appends the config's subtitle style name; config.json is read
     * again on each call.
     */
    public static String getStylePath(CaptionStyleEntity mEntity) {
        if (mEntity == null) {
            return null;
        }
        Debugger.logError("CaptionStyleBean", "getStylePath. getDirFilePath:" + mEntity.getDirFilePath());
        if (!TextUtils.isEmpty(mEntity.getDirFilePath())) {
            CaptionStyleConfig config = null;
            try (InputStream fis = new FileInputStream(
                    mEntity.getDirFilePath() + File.SEPARATOR + "config.json")) {
                config = JsonUtil.fromStream(fis, new TypeToken<CaptionStyleConfig>() {
                });
            } catch (Exception e) {
                Debugger.logErrorWithThrowable("CaptionStyleBean", "getStylePath: ", e);
            }
            if (config != null) {
                String ret = mEntity.getDirFilePath() + File.SEPARATOR + config.getSubtitleStyleName();
                Debugger.logError("CaptionStyleBean", "getStylePath ret:" + ret);
                return ret;
            }
        }
        return null;
    }

    public String getIconUrl() {
        return entity.getIconUrl();
    }

    public String getEnIconUrl() {
        return entity.getEnIconUrl();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Selection state lives in this bean only, not in the entity.
     */
    private boolean checked;

    public int getDownloadState() {
        return entity.getDownloadState();
    }

    public int getProgress() {
        return entity.getProgress();
    }

    public void setProgress(int progress) {
        entity.setProgress(progress);
    }

    public CaptionStyleEntity getEntity() {
        return entity;
    }

    public void setEntity(CaptionStyleEntity mEntity) {
        this.entity = mEntity;
    }

    /**
     * Converts the entity's id to text with String.valueOf.
     */
    public String getSubtitleId() {
        return String.valueOf(entity.getSubtitleId());
    }

    /**
     * When the version check holds, the directory itself is returned; otherwise getFontPath reads
     * config.json on every call and may return null.
     */
    public String getResolvedFontPath() {
        if (PhoneUtils.isVersionAtLeast12200()) {
            return entity.getDirFilePath();
        } else {
            return CaptionStyleBean.getFontPath(entity);
        }
    }

    /**
     * Same choice as getResolvedFontPath, using getStylePath on the older path.
     */
    public String getResolvedStylePath() {
        if (PhoneUtils.isVersionAtLeast12200()) {
            return entity.getDirFilePath();
        } else {
            return CaptionStyleBean.getStylePath(entity);
        }
    }
}
