/*
 * Holds one narrator voice resource on top of BaseMusicEntity: song and effect ids, the remote
 * file URL, local paths for the voice and caption files, the parsed caption list and a download
 * progress value. Its isDownloaded method first defers to the superclass check. It then also
 * requires every caption style in the caption list to be emphasized. The auto-download flag is
 * stored as an int and read as a boolean through checkIsAutoDownload. The nested converter hands
 * AbsTypeConverter a Gson TypeToken that carries the full generic type of the caption list.
 */
package com.coloros.videoeditor.resource.room.entity;

import com.coloros.common.room.converter.AbsTypeConverter;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 深度声音的数据bean类
 *
 */
public class NarratorEntity extends BaseMusicEntity {
    /**
     * 标识该字段的boolean值，false值在数据库中存的int值
     */
    public static final int BOOLEAN_INT_FALSE = 0;
    /**
     * getSongId and setSongId, both overrides of the superclass, read and write this field.
     */
    private int mSongId;
    private int mEffectId;
    private String mFileUrl;
    /**
     * Kept as an int, not a boolean, and compared against BOOLEAN_INT_FALSE.
     */
    private int mAutoDownload;
    private String mSongFilePath;
    private String mCaptionFilePath;
    private List<NarratorCaptionEntity> mCaptionList;
    /**
     * Starts at -1 rather than 0, so an entity whose progress was never set can be told apart from
     * one set to 0.
     */
    private int mProgress = -1;
    /**
     * 用于存储第三方音乐id
     */
    private String mTripartiteSongId;

    /**
     * 获取id
     *
     * @return mId
     */
    @Override
    public int getId() {
        // mId is not declared in this class; it is inherited, and these two overrides only read
        // and write it.
        return mId;
    }

    /**
     * 设置id
     *
     * @param id mId
     */
    @Override
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * 获取是否自动下载
     *
     * @return mAutoDownload
     */
    public int getAutoDownload() {
        return mAutoDownload;
    }

    /**
     * 设置是否自动下载
     *
     * @param autoDownload mAutoDownload
     */
    public void setAutoDownload(int autoDownload) {
        this.mAutoDownload = autoDownload;
    }

    /**
     * 获取下载进度
     *
     * @return mProgress
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置下载进度
     *
     * @param progress mProgress
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    /**
     * 检测自动下载值是否过为true
     */
    public boolean checkIsAutoDownload() {
        // Any non-zero value counts as true: 1 and 2 both return true, and only 0 returns false.
        return mAutoDownload != BOOLEAN_INT_FALSE;
    }

    /**
     * 获取配音声音文件路径
     *
     * @return mSongFilePath
     */
    public String getSongFilePath() {
        return mSongFilePath;
    }


    public void setSongFilePath(String songFilePath) {
        this.mSongFilePath = songFilePath;
    }

    /**
     * 获取配字的字幕文件路径
     *
     * @return mCaptionFilePath
     */
    public String getCaptionFilePath() {
        return mCaptionFilePath;
    }


    public void setCaptionFilePath(String captionFilePath) {
        this.mCaptionFilePath = captionFilePath;
    }

    /**
     * 获取音效id
     *
     * @return mEffectId
     */
    public int getEffectId() {
        return mEffectId;
    }


    public void setEffectId(int effectId) {
        this.mEffectId = effectId;
    }

    public List<NarratorCaptionEntity> getCaptionList() {
        return mCaptionList;
    }

    public String getFileUrl() {
        return mFileUrl;
    }


    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    /**
     * 设置字幕列表
     *
     * @param captionList List
     */
    public void setCaptionList(List<NarratorCaptionEntity> captionList) {
        this.mCaptionList = captionList;
    }

    /**
     * 设置歌曲id
     *
     * @param songId int
     */
    @Override
    public void setSongId(int songId) {
        mSongId = songId;
    }


    /**
     * 设置第三方音乐id
     *
     * @param songId String
     */
    @Override
    public void setTripartiteSongId(String songId) {
        // Kept as a String, separate from the int mSongId; nothing in this class keeps the two in
        // step.
        mTripartiteSongId = songId;
    }

    /**
     * 获取第三方音乐id
     *
     * @return String
     */
    @Override
    public String getTripartiteSongId() {
        return mTripartiteSongId;
    }


    /**
     * 获取歌曲id
     *
     * @return int
     */
    @Override
    public int getSongId() {
        return mSongId;
    }

    @Override
    public String toString() {
        // Prints all nine fields declared here, the caption list through its own toString, but not
        // the inherited mId.
        return "NarratorEntity{" +
                "mSongId=" + mSongId +
                ", mEffectId=" + mEffectId +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mAutoDownload=" + mAutoDownload +
                ", mSongFilePath='" + mSongFilePath + '\'' +
                ", mCaptionFilePath='" + mCaptionFilePath + '\'' +
                ", mCaptionList=" + mCaptionList +
                ", mProgress=" + mProgress +
                ", mTripartiteSongId='" + mTripartiteSongId + '\'' +
                '}';
    }

    /**
     * 检测配音是否下载完毕，声音和字幕
     *
     * @return boolean
     */
    @Override
    public boolean isDownloaded() {
        // The superclass result gates everything: if it says not downloaded, the captions are
        // never examined.
        if (!super.isDownloaded()) {
            return false;
        }
        // 字幕声音是否下载完毕
        List<NarratorCaptionEntity> captionList = getCaptionList();
        // A null or empty caption list adds no condition, so the result is then just the
        // superclass result.
        if (null != captionList && !captionList.isEmpty()) {
            for (NarratorCaptionEntity captionEntity : captionList) {
                List<NarratorCaptionEntity.CaptionStyle> captionStyleList = captionEntity.getCaptionStyles();
                if (null != captionStyleList && !captionStyleList.isEmpty()) {
                    for (NarratorCaptionEntity.CaptionStyle captionStyle : captionStyleList) {
                        // The first style that is not emphasized ends the whole check with false.
                        // For example, caption A with styles [emphasized, emphasized] and caption
                        // B with [emphasized, plain] return false at B's second style. A caption
                        // whose style list is null or empty is skipped.
                        if (captionStyle.isEmphasized()) {
                            continue;
                        }
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 字幕List json 解析
     */
    public static class NarratorCaptionEntityListConverter extends AbsTypeConverter<List<NarratorCaptionEntity>> {
        /**
         * 获取TypeToken
         *
         * @return new TypeToken<List < NarratorCaptionEntity>>
         */
        @Override
        public TypeToken<List<NarratorCaptionEntity>> getTypeToken() {
            // The trailing {} creates an anonymous subclass, which is how a Gson TypeToken keeps
            // the element type of List<NarratorCaptionEntity> at runtime despite erasure; a new
            // token is built on each call.
            return new TypeToken<List<NarratorCaptionEntity>>() {
            };
        }
    }
}
