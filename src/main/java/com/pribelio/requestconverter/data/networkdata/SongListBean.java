/*
 * Describes one song as decoded from JSON, adding names, singer, language, icon and file paths,
 * cut-off point, duration, download flag, ids, version, type and file checksum and size to the
 * fields of BaseResourceBean. Each field is bound to a JSON key through SerializedName, and every
 * field has a plain getter and setter. setValues copies this class's own fields from another
 * instance, and toString prints them for logging.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

public class SongListBean extends BaseResourceBean
{
    /**
     * 中文正式名称
     */
    @SerializedName("zhName")
    private String mZhName;

    /**
     * Kept as a separate key from "zhName"; the two are copied and printed independently and never
     * merged.
     */
    @SerializedName("chName")
    private String mChName;

    /**
     * 英文名称
     */
    @SerializedName("enName")
    private String mEnName;

    /**
     * 歌手名称
     */
    @SerializedName("singer")
    private String mSinger;

    /**
     * 所属语言
     */
    @SerializedName("langs")
    private String mLangs;

    /**
     * 图标路径
     */
    @SerializedName("iconPath")
    private String mIconPath;

    /**
     * 歌曲文件路径
     */
    @SerializedName("songFilePath")
    private String mSongFilePath;

    /**
     * 切割点位置
     */
    @SerializedName("cutOffPointPosition")
    private String mCutOffPointPosition;

    /**
     * 音频时长
     */
    @SerializedName("audioTimeLength")
    private int mAudioTimeLength;

    /**
     * 是否需要自动下载
     */
    @SerializedName("autoDownload")
    private boolean mAutoDownload;

    /**
     * Free-form remark text, passed through as received.
     */
    @SerializedName("remark")
    private String mRemark;

    /**
     * Numeric song id; an absent key leaves 0.
     */
    @SerializedName("songId")
    private int mSongId;

    @SerializedName("version")
    private String mVersion;

    @SerializedName("updateTime")
    private String mUpdateTime;

    /**
     * The initializer runs when the object is built through the no-argument constructor, so a
     * missing "songType" key yields 0.
     */
    @SerializedName("songType")
    private int mSongType = 0;

    /**
     * The JSON key is "tripartSongId" while the field and its accessors use "TripartiteSongId";
     * code that builds or reads raw JSON must use the shorter key.
     */
    @SerializedName("tripartSongId")
    private String mTripartiteSongId;

    /**
     * Checksum text as received; nothing in this class computes or checks it against the file.
     */
    @SerializedName("fileMd5")
    private String mFileMd5;

    /**
     * Held as long so sizes above the int range are kept without overflow.
     */
    @SerializedName("fileSize")
    private long mFileSize;

    public String getZhName()
    {
        return mZhName;
    }

    public void setZhName(String zhName)
    {
        mZhName = zhName;
    }

    public String getChName()
    {
        return mChName;
    }

    public void setChName(String chName)
    {
        mChName = chName;
    }

    public String getEnName()
    {
        return mEnName;
    }

    public void setEnName(String enName)
    {
        mEnName = enName;
    }

    public String getSinger()
    {
        return mSinger;
    }

    public void setSinger(String singer)
    {
        mSinger = singer;
    }

    public String getLangs()
    {
        return mLangs;
    }

    public void setLangs(String langs)
    {
        mLangs = langs;
    }

    public String getIconPath()
    {
        return mIconPath;
    }

    public void setIconPath(String iconPath)
    {
        mIconPath = iconPath;
    }

    public String getSongFilePath()
    {
        return mSongFilePath;
    }

    public void setSongFilePath(String songFilePath)
    {
        mSongFilePath = songFilePath;
    }

    public String getCutOffPointPosition()
    {
        return mCutOffPointPosition;
    }

    public void setCutOffPointPosition(String cutOffPointPosition)
    {
        mCutOffPointPosition = cutOffPointPosition;
    }

    public int getAudioTimeLength()
    {
        return mAudioTimeLength;
    }

    public void setAudioTimeLength(int audioTimeLength)
    {
        mAudioTimeLength = audioTimeLength;
    }

    /**
     * Boolean accessor uses the "get" prefix rather than "is", so bean tools that look for
     * "isAutoDownload" will not find it.
     */
    public boolean getAutoDownload()
    {
        return mAutoDownload;
    }

    public void setAutoDownload(boolean autoDownload)
    {
        mAutoDownload = autoDownload;
    }

    public String getRemark()
    {
        return mRemark;
    }

    public void setRemark(String remark)
    {
        mRemark = remark;
    }

    public int getSongId()
    {
        return mSongId;
    }

    public void setSongId(int songId)
    {
        mSongId = songId;
    }

    public String getVersion()
    {
        return mVersion;
    }

    public void setVersion(String version)
    {
        mVersion = version;
    }

    public String getUpdateTime()
    {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        mUpdateTime = updateTime;
    }

    public int getSongType()
    {
        return mSongType;
    }

    public void setSongType(int songType)
    {
        mSongType = songType;
    }

    public void setTripartiteSongId(String tripartiteSongId)
    {
        mTripartiteSongId = tripartiteSongId;
    }

    public String getTripartiteSongId()
    {
        return mTripartiteSongId;
    }

    public String getFileMd5()
    {
        return mFileMd5;
    }

    public void setFileMd5(String fileMd5)
    {
        mFileMd5 = fileMd5;
    }

    public long getFileSize()
    {
        return mFileSize;
    }

    public void setFileSize(long fileSize)
    {
        mFileSize = fileSize;
    }

    /**
     * Copies every field declared in this class from the given bean; fields inherited from
     * BaseResourceBean are not touched and keep this object's current values. String references
     * are shared, not duplicated.
     */
    public void setValues(SongListBean bean)
    {
        // A null source is a no-op, leaving every field unchanged instead of clearing it.
        if (bean == null)
        {
            return;
        }
        mZhName = bean.mZhName;
        mChName = bean.mChName;
        mEnName = bean.mEnName;
        mSinger = bean.mSinger;
        mLangs = bean.mLangs;
        mIconPath = bean.mIconPath;
        mSongFilePath = bean.mSongFilePath;
        mCutOffPointPosition = bean.mCutOffPointPosition;
        mAudioTimeLength = bean.mAudioTimeLength;
        mAutoDownload = bean.mAutoDownload;
        mRemark = bean.mRemark;
        mSongId = bean.mSongId;
        mVersion = bean.mVersion;
        mUpdateTime = bean.mUpdateTime;
        // Copied along with the rest, so the source's type replaces the default 0 even when the
        // source itself never set it.
        mSongType = bean.mSongType;
        mTripartiteSongId = bean.mTripartiteSongId;
        mFileMd5 = bean.mFileMd5;
        mFileSize = bean.mFileSize;
    }

    /**
     * Prints only the fields declared here; unlike FxItemOfCategoryBean it does not append the
     * parent's toString, so inherited values do not appear in the output.
     */
    @Override
    public String toString()
    {
        return "SongListBean{" + "mZhName='" + mZhName + '\'' + ", mChName='" + mChName + '\''
                + ", mEnName='" + mEnName + '\'' + ", mSinger='" + mSinger + '\'' + ", mLangs='"
                + mLangs + '\'' + ", mIconPath='" + mIconPath + '\'' + ", mSongFilePath='"
                + mSongFilePath + '\'' + ", mCutOffPointPosition='" + mCutOffPointPosition + '\''
                + ", mAudioTimeLength=" + mAudioTimeLength + ", mAutoDownload=" + mAutoDownload
                + ", mRemark='" + mRemark + '\'' + ", mSongId=" + mSongId + ", mVersion='"
                + mVersion + '\'' + ", mUpdateTime='" + mUpdateTime + '\'' + ", mSongType="
                + mSongType + ", mTripartiteSongId='" + mTripartiteSongId + '\'' + ", mFileMd5='"
                + mFileMd5 + '\'' + ", mFileSize=" + mFileSize + '}';
    }
}
