/*
 * Describes one overseas caption style: subtitle id and name, icon and English icon URLs, style
 * URL, local zip and unpacked directory paths, sort position, download state, progress and
 * subtitle type. Download state is a bit set; setDownloadState replaces it, while
 * updateDownloadState only adds bits. compareTo orders entities by the hash of mSubtitleId. It
 * falls back to length and then to characters only when two different ids share a hash.
 */
package com.coloros.videoeditor.resource.room.entity;

import android.text.TextUtils;

/**
 * 海外字幕样式的数据bean类
 *
 */
public class OverseaCaptionStyleEntity implements Comparable<OverseaCaptionStyleEntity>{
    private int mId = 0;
    private String mSubtitleId;
    private String mSubtitleName;
    private String mIconUrl;
    private String mEnIconUrl;
    private String mStyleUrl;
    private String mZipFilePath;
    private String mDirFilePath;
    private int mSortPosition;
    private String mRelatedFunction;
    private int mDownloadState = 0;
    private String mUpdateTime;
    /**
     * Starts at -1 rather than 0, so an unset progress differs from a real 0.
     */
    private int mProgress = -1;
    private int mSubtitleType;

    public int getSubtitleType() {
        return mSubtitleType;
    }

    public void setSubtitleType(int mSubtitleType) {
        this.mSubtitleType = mSubtitleType;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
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

    public void updateDownloadState(int downloadState) {
        // ORs the new bits in and never clears any: state 1 updated with 2 becomes 3, and updating
        // 3 with 1 leaves 3. setDownloadState is the way to reset it.
        this.mDownloadState |= downloadState;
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
    public int compareTo(OverseaCaptionStyleEntity o) {
        // Both mSubtitleId values must be non-null, because hashCode is called before the
        // null-tolerant TextUtils.equals. The order follows hash values, not alphabetical order.
        int hash1 = Integer.compare(mSubtitleId.hashCode(), o.mSubtitleId.hashCode());
        if(hash1 != 0){
            return hash1;
        }
        // Runs only on a hash collision between different ids, so that two distinct ids never
        // compare as equal. For example, "Aa" and "BB" share a hash and both have length 2; 'A' <
        // 'B' then gives -1.
        if(!TextUtils.equals(mSubtitleId,o.mSubtitleId)){
            int hashLength1 = mSubtitleId.length();
            int hashLength2 = o.mSubtitleId.length();
            // The longer id sorts first: lengths 3 against 2 give -1, and lengths 2 against 3 give
            // 1.
            if(hashLength1 < hashLength2){
                return 1;
            }else if(hashLength1 != hashLength2){
                return -1;
            }
            for (int i = 0; i < hashLength1; i++) {
                char c1 = mSubtitleId.charAt(i);
                char c2 = o.mSubtitleId.charAt(i);
                if(c1 < c2){
                    return -1;
                }else if(c1 > c2){
                    return 1;
                }
            }
        }
        // hash1 is 0 here, so equal ids compare as equal.
        return hash1;
    }
}
