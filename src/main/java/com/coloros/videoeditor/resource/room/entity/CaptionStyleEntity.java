/*
 * Holds one caption style record: ids, display name, type, icon and style URLs, local zip,
 * directory and package paths, a download-state bit set and a progress value, all read and written
 * through plain getters and setters. Instances sort through compareTo, which orders by the hash
 * code of mSubtitleId rather than alphabetically, so the sorted order is repeatable but not
 * human-readable. Download state is either replaced whole by setDownloadState or built up bit by
 * bit by updateDownloadState.
 */
package com.coloros.videoeditor.resource.room.entity;

import android.text.TextUtils;

public class CaptionStyleEntity implements Comparable<CaptionStyleEntity> {
    private int mId;

    /**
     * Sole key used by compareTo, so it must be non-null in both entities being compared.
     */
    private String mSubtitleId;

    private String mSubtitleName;

    private int mSubtitleType;

    private String mIconUrl;

    private String mEnIconUrl;

    private String mStyleUrl;

    private int mSortPosition;

    private String mZipFilePath;

    private String mDirFilePath;

    private String mPackagePath;

    private String mRelatedFunction;

    private String mUpdateTime;

    /**
     * Starts at 0, so no state bits are set until setDownloadState or updateDownloadState adds
     * them.
     */
    private int mDownloadState = 0;

    /**
     * Starts at -1 and stays there until setProgress is called.
     */
    private int mProgress = -1;


    public String getPackagePath() {
        return mPackagePath;
    }

    public void setPackagePath(String mPackagePath) {
        this.mPackagePath = mPackagePath;
    }

    public int getSubtitleType() {
        return mSubtitleType;
    }

    public void setSubtitleType(int mSubtitleType) {
        this.mSubtitleType = mSubtitleType;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getSubtitleId() {
        return mSubtitleId;
    }

    public void setSubtitleId(String subtitleId) {
        this.mSubtitleId = subtitleId;
    }

    public String getSubtitleName() {
        return mSubtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        this.mSubtitleName = subtitleName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getStyleUrl() {
        return mStyleUrl;
    }

    public String getEnIconUrl() {
        return mEnIconUrl;
    }

    public void setEnIconUrl(String enIconUrl) {
        this.mEnIconUrl = enIconUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.mStyleUrl = styleUrl;
    }

    public int getSortPosition() {
        return mSortPosition;
    }

    public void setSortPosition(int sortPosition) {
        this.mSortPosition = sortPosition;
    }

    public String getZipFilePath() {
        return mZipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.mZipFilePath = zipFilePath;
    }

    public String getDirFilePath() {
        return mDirFilePath;
    }

    public void setDirFilePath(String dirFilePath) {
        this.mDirFilePath = dirFilePath;
    }

    public String getRelatedFunction() {
        return mRelatedFunction;
    }

    public void setRelatedFunction(String relatedFunction) {
        this.mRelatedFunction = relatedFunction;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
    }

    /**
     * Bitwise OR only adds bits: with state 1, passing 2 gives 3, and passing 1 again leaves it at
     * 1; nothing passed here can clear a bit, so use setDownloadState to reset the value.
     */
    public void updateDownloadState(int downloadState) {
        this.mDownloadState = this.mDownloadState | downloadState;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    @Override
    public String toString() {
        // Leaves out mPackagePath, and prints mSortPosition in single quotes even though it is an
        // int.
        return "CaptionStyleEntity{" +
                "mId=" + mId +
                ", mSubtitleId='" + mSubtitleId + '\'' +
                ", mSubtitleName='" + mSubtitleName + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mEnIconUrl='" + mEnIconUrl + '\'' +
                ", mStyleUrl='" + mStyleUrl + '\'' +
                ", mSortPosition='" + mSortPosition + '\'' +
                ", mZipFilePath='" + mZipFilePath + '\'' +
                ", mDirFilePath='" + mDirFilePath + '\'' +
                ", mRelatedFunction='" + mRelatedFunction + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mDownloadState=" + mDownloadState + '\'' +
                ", mProgress=" + mProgress + '\'' +
                ", mSubtitleType=" + mSubtitleType + '\'' +
                '}';
    }


    /**
     * Orders first by mSubtitleId.hashCode(), so a null id on either side throws
     * NullPointerException; the strings themselves are looked at only when the two hashes tie.
     */
    @Override
    public int compareTo(CaptionStyleEntity styleEntity) {
        int thisHash = mSubtitleId.hashCode();
        int thatHash = styleEntity.mSubtitleId.hashCode();
        int hashCompare = Integer.compare(thisHash, thatHash);
        if (hashCompare == 0) {//两个对象的hash码相等
            //判断两个对象的id内容是否相同
            if (TextUtils.equals(this.mSubtitleId, styleEntity.mSubtitleId)) {
                return hashCompare;
            } else //传入的CaptionStyleEntity对象id更长
            {
                // Hash tie with different text: the shorter id sorts after the longer one (returns
                // 1), and the longer one sorts before it (returns -1).
                int lengthThis = mSubtitleId.length();
                int lengthThat = styleEntity.mSubtitleId.length();
                if (lengthThis < lengthThat) {
                    return 1;
                } else if (lengthThis == lengthThat) {
                    //如果长度相等，则从首位往后用ASCII码判断
                    for (int i = 0; i < lengthThis; i++) {
                        // Equal lengths are compared char by char from the start; for example "Aa"
                        // and "BB" share hash code 2112 and length 2, and 'A' (65) is less than
                        // 'B' (66), so "Aa" returns -1 against "BB".
                        char cThis = mSubtitleId.charAt(i);
                        char cThat = styleEntity.mSubtitleId.charAt(i);
                        if (cThis < cThat) {
                            return -1;
                        } else if (cThis > cThat) {
                            return 1;
                        }
                    }
                    return hashCompare;
                } else {//传入的CaptionStyleEntity对象id更短
                    return -1;
                }
            }
        } else {
            // Different hashes decide the order on their own, so "b" (hash 98) sorts before "ab"
            // (hash 3105) even though it comes later alphabetically.
            return hashCompare;
        }
    }
}
