/*
 * Adapts music taken from a video template to the base music entity. Instances come from two
 * factories, fromFeedVO and fromTemplateMusic, which copy feed or template fields and set song id
 * -2; the constructor fixes song type 4. Several getters are redirected: the three names return
 * the title, singer returns the source user name, time length is rescaled, and the third-party
 * song id is always null. Setting the cover URL also sets the inherited icon URL.
 */
package com.coloros.videoeditor.resource.room.entity;

import android.text.TextUtils;

import com.coloros.videoeditor.editor.data.music.TemplateMusicVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import java.util.List;

public class MusicInTemplateEntity extends BaseMusicEntity {
    private String mFileUrl;
    private String mSourceUserName;
    private String mSourceAvatarUrl;
    private String mTitle;
    private String mDescription;
    private String mCoverFileUrl;
    /**
     * Starts at -1, unlike the 0 default in MusicFavoriteEntity. getCollectUpdateTime returns it
     * unchanged.
     */
    private long mCollectTime = -1;

    private int mProgress = -1;
    /**
     * Defaults to true, so a newly built entity reports as collected until setHasCollect(false) is
     * called.
     */
    private boolean mHasCollect = true;

    /**
     * Squared in getTimeLengthSecond, which gives a divisor of 1,000,000.
     */
    private static final int TIME_UNIT_MS = 1000;
    protected int mSongId;
    protected String mFeedId;

    public MusicInTemplateEntity() {
        // The inherited song type is set to 4 for every instance, before either factory fills in
        // any other field.
        mSongType = 4;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public String getFeedId() {
        return mFeedId;
    }

    public void setFeedId(String feedId) {
        this.mFeedId = feedId;
    }

    public String getSourceUserName() {
        return mSourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.mSourceUserName = sourceUserName;
    }

    public String getSourceAvatarUrl() {
        return mSourceAvatarUrl;
    }

    public void setSourceAvatarUrl(String sourceAvatarUrl) {
        this.mSourceAvatarUrl = sourceAvatarUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getCoverFileUrl() {
        return mCoverFileUrl;
    }

    public void setCoverFileUrl(String coverFileUrl) {
        this.mCoverFileUrl = coverFileUrl;
        // Keeps the inherited icon URL equal to the cover URL. Calling setIconUrl alone leaves
        // mCoverFileUrl as it was.
        setIconUrl(coverFileUrl);
    }

    @Override
    public int getSongId() {
        return mSongId;
    }

    @Override
    public void setSongId(int songId) {
        this.mSongId = songId;
    }

    /**
     * Reads the source user name, since this class has no separate singer field.
     */
    public String getSinger() {
        return mSourceUserName;
    }

    /**
     * All three name getters return mTitle. Values passed to the inherited name setters are
     * therefore not what these getters give back.
     */
    @Override
    public String getZhName() {
        return mTitle;
    }

    @Override
    public String getChName() {
        return mTitle;
    }

    @Override
    public String getEnName() {
        return mTitle;
    }

    public boolean isHasCollect() {
        return mHasCollect;
    }

    public void setHasCollect(boolean hasCollect) {
        this.mHasCollect = hasCollect;
    }

    @Override
    public int getTimeLengthSecond() {
        // Integer division by 1,000,000 truncates: a base value of 15,000,000 gives 15, and any
        // value under 1,000,000 gives 0.
        return super.getTimeLengthSecond() / (TIME_UNIT_MS * TIME_UNIT_MS);
    }

    /**
     * 从视频模板信息转换为 MusicInTemplateEntity
     *
     * @param videoFeedData 视频模板信息
     * @return MusicInTemplateEntity
     */
    public static MusicInTemplateEntity fromFeedVO(VideoFeedVO videoFeedData) {
        MusicInTemplateEntity musicInTemplateEntity = new MusicInTemplateEntity();
        // Both factories set song id -2 on every entity they build.
        musicInTemplateEntity.setSongId(-2);
        // A null videoFeedData throws NullPointerException here, before anything is returned.
        musicInTemplateEntity.setChName(videoFeedData.getTitle());
        musicInTemplateEntity.setEnName(videoFeedData.getTitle());
        musicInTemplateEntity.setZhName(videoFeedData.getTitle());
        // Goes through setCoverFileUrl, so the icon URL gets the same value.
        musicInTemplateEntity.setCoverFileUrl(videoFeedData.getCoverFileUrl());
        musicInTemplateEntity.setSourceUserName(videoFeedData.getSourceUserName());
        // The duration is narrowed with an int cast before it is stored.
        musicInTemplateEntity.setTimeLength((int) videoFeedData.getVideoDuration());
        musicInTemplateEntity.setDescription(videoFeedData.getDescription());
        musicInTemplateEntity.setFeedId(videoFeedData.getFeedId());
        musicInTemplateEntity.setTitle(videoFeedData.getTitle());
        // Stamped with the current time in milliseconds as a string; fromTemplateMusic sets no
        // update time.
        musicInTemplateEntity.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        musicInTemplateEntity.setFileUrl(videoFeedData.getMusicUrl());
        return musicInTemplateEntity;
    }

    /**
     * 从模板音乐VO的信息转换为 MusicInTemplateEntity
     * @param templateMusic 模板音乐VO
     * @return 模板音乐实体信息
     */
    public static MusicInTemplateEntity fromTemplateMusic(TemplateMusicVO templateMusic) {
        MusicInTemplateEntity musicInTemplateEntity = new MusicInTemplateEntity();
        musicInTemplateEntity.setSongId(-2);
        List<String> musicNameList = templateMusic.getMusicNameList();
        String chName = templateMusic.getTitle();
        // The name falls back to the title unless the list is non-null, non-empty and has a
        // non-empty first entry. For example, ["Rain"] gives Rain, while [""] or null gives the
        // title; later entries are never read.
        if (musicNameList != null && !musicNameList.isEmpty()) {
            if (!TextUtils.isEmpty(musicNameList.get(0))) {
                chName = musicNameList.get(0);
            }
        }
        musicInTemplateEntity.setChName(chName);
        musicInTemplateEntity.setEnName(chName);
        musicInTemplateEntity.setZhName(chName);
        musicInTemplateEntity.setCoverFileUrl(templateMusic.getCoverFileUrl());
        musicInTemplateEntity.setSourceUserName(templateMusic.getNickname());
        musicInTemplateEntity.setTimeLength((int) templateMusic.getVideoLength());
        // The description is set to an empty string rather than left null.
        musicInTemplateEntity.setDescription("");
        musicInTemplateEntity.setFeedId(templateMusic.getFeedId());
        musicInTemplateEntity.setTitle(chName);
        musicInTemplateEntity.setFileUrl(templateMusic.getMusicFileUrl());
        return musicInTemplateEntity;
    }

    public long getCollectTime() {
        return mCollectTime;
    }

    public void setCollectTime(long collectTime) {
        mCollectTime = collectTime;
    }

    @Override
    public long getCollectUpdateTime() {
        return mCollectTime;
    }

    @Override
    public String getTripartiteSongId() {
        // Always null, in line with the setter below, which ignores its argument.
        return null;
    }

    // 模板音乐没有第三方歌曲 ID，忽略设置
    @Override
    public void setTripartiteSongId(String tripartiteSongId) {
    }
}
