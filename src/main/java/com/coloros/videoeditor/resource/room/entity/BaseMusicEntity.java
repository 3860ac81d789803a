/*
 * Shared base for music entries, keeping names, file and icon data, timing, a download state, a
 * tab id and a collect time. Subclasses supply the local song id and the third-party music id.
 * getStatisticMusicId picks between the English name and the song id as the identifier for
 * statistics, and getCollectUpdateTime returns the collect time.
 */
package com.coloros.videoeditor.resource.room.entity;

/**
 * Subclasses must implement the song id accessors; getStatisticMusicId calls getSongId.
 */
public abstract class BaseMusicEntity implements CollectUpdateTime {

    /**
     * Values for mSongType; getStatisticMusicId treats SONG_TYPE_LOCAL_VIDEO specially.
     */
    public static final int SONG_TYPE_SOLOOP = 0;
    public static final int SONG_TYPE_TX = 1;
    public static final int SONG_TYPE_NARRATOR = 2;
    public static final int SONG_TYPE_LOCAL_VIDEO = 3;
    public static final int SONG_TYPE_TEAMPLATE_MUSIC = 4;

    /**
     * Same value, -1, that mCollectTimeParam starts with.
     */
    public static final int DEFAULT_COLLECT_TIME = -1;

    protected String mCutPointPosition;
    protected String mFilePath;
    /**
     * New entries default to type 0 until setSongType is called.
     */
    protected int mSongType = SONG_TYPE_SOLOOP;
    protected String mVersion;
    protected String mUpdateTime;
    protected int mIsBuiltin = 0;
    /**
     * 歌曲的总时长
     */
    protected int mTimeLength;
    protected String mZhName;
    protected String mChName;
    protected String mEnName;
    protected int mDownloadState = 0;
    protected int mId;
    protected String mIconUrl;
    /**
     * Starts at -1 until setTabId is called.
     */
    protected int mTabId = -1;
    /**
     * Holds the collect time; getCollectUpdateTime returns it for the CollectUpdateTime interface.
     */
    private long mCollectTimeParam = -1;

    public abstract int getSongId();

    public abstract void setSongId(int songId);

    /**
     * 得到第三方音乐ID
     */
    public abstract String getTripartiteSongId();

    /**
     * 设置第三方音乐ID
     */
    public abstract void setTripartiteSongId(String musicId);

    /**
     * 时间单位:秒
     */
    public int getTimeLengthSecond() {
        // Returns the same mTimeLength as getTimeLength; this accessor only names the unit.
        return mTimeLength;
    }

    public String getCutPointPosition() {
        return mCutPointPosition;
    }

    public void setCutPointPosition(String mCutPointPosition) {
        this.mCutPointPosition = mCutPointPosition;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public int getSongType() {
        return mSongType;
    }

    public void setSongType(int songType) {
        this.mSongType = songType;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getIsBuiltin() {
        return mIsBuiltin;
    }

    public void setIsBuiltin(int isBuiltin) {
        this.mIsBuiltin = isBuiltin;
    }

    public int getTimeLength() {
        return mTimeLength;
    }

    public void setTimeLength(int timeLength) {
        this.mTimeLength = timeLength;
    }

    public String getZhName() {
        return mZhName;
    }

    public void setZhName(String zhName) {
        this.mZhName = zhName;
    }

    public String getChName() {
        return mChName;
    }

    public void setChName(String chName) {
        this.mChName = chName;
    }

    public String getEnName() {
        return mEnName;
    }

    public void setEnName(String enName) {
        this.mEnName = enName;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public boolean isDownloaded() {
        // Tests bit 2 alone: state 3 is downloaded, state 1 is not.
        return (mDownloadState & 2) == 2;
    }

    /**
     * 获取用于统计分析的音乐id
     */
    public String getStatisticMusicId() {
        // Local video entries return the English name whatever their song id is.
        int songType = getSongType();
        if (songType == BaseMusicEntity.SONG_TYPE_LOCAL_VIDEO) { // 本地视频使用 enName 值
            return this.getEnName();
        }

        // getSongId is called through the subclass; a value of -2 also falls back to the English
        // name.
        if (getSongId() == -2) { // 歌曲 id 为 -2 时使用 enName 值
            return this.getEnName();
        } else {
            // Otherwise the id is turned into decimal text, e.g. 57 becomes "57".
            return getSongId() + "";
        }
    }

    public int getTabId() {
        return mTabId;
    }

    public void setTabId(int tabId) {
        this.mTabId = tabId;
    }

    public long getCollectTimeParam() {
        return mCollectTimeParam;
    }

    public void setCollectTimeParam(long collectTime) {
        this.mCollectTimeParam = collectTime;
    }

    /**
     * Returns the same value as getCollectTimeParam, -1 until a time is set.
     */
    @Override
    public long getCollectUpdateTime() {
        return mCollectTimeParam;
    }
}
