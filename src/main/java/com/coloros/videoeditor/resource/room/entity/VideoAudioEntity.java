/*
 * Treats the audio of a local video as a music entity: the constructor presets the song type and
 * download state inherited from BaseMusicEntity, the song id is pinned to -2, and the one title is
 * written into all three localized names.
 */
package com.coloros.videoeditor.resource.room.entity;

import com.coloros.common.utils.ResourceUtils;

public class VideoAudioEntity extends BaseMusicEntity {

    /**
     * Date that the video was taken.
     */
    private long mDateTaken = 0;

    /**
     * VideoAudio type song id is set a constant.
     */
    protected int mSongId = -2;

    private String mOriginalVideoPath;

    public VideoAudioEntity() {
        mSongType = 3;
        mDownloadState = 2;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.mDateTaken = dateTaken;
    }

    @Override
    public int getSongId() {
        return mSongId;
    }

    /**
     * The argument is ignored, and the id stays at -2.
     */
    @Override
    public void setSongId(int songId) {
        this.mSongId = -2;
    }

    @Override
    public String getTripartiteSongId() {
        // Always null; the matching setter below does nothing.
        return null;
    }

    @Override
    public void setTripartiteSongId(String tripartiteSongId) {

    }

    public String getOriginalVideoPath() {
        return mOriginalVideoPath;
    }

    public void setOriginalVideoPath(String originalVideoPath) {
        this.mOriginalVideoPath = originalVideoPath;
    }

    /**
     * Because all three names get the same string, getTitle returns that string whichever language
     * branch it takes.
     */
    public void setTitle(String title) {
        super.setChName(title);
        super.setEnName(title);
        super.setZhName(title);
    }

    public String getTitle() {
        return ResourceUtils.isSimplifiedChinese() ? super.getZhName()
                : (ResourceUtils.isTraditionalChinese() ? super.getChName()
                : super.getEnName());
    }
}
