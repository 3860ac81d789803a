/*
 * Mutable local record of a caption cartoon. It holds the server fields plus the download URLs,
 * the local file path after unpacking, a source type used as a bit set, and a download state. The
 * repository fills filePath and sets downloadState to 2 after a download, then writes the entity
 * back through the table helper. isDownloaded reads that state back. Its DbSyncUtils identity is
 * cartoonId, not the separate id field cartoonEntityId.
 */
package com.coloros.videoeditor.caption.pojo;

import com.coloros.common.utils.DbSyncUtils;

/**
 * Caption cartoon entity
 */
public class CaptionCartoonEntity implements DbSyncUtils.DataIdentity {

    /**
     * Separate id exposed through getId and setId. It is distinct from cartoonId, which is the
     * identity and the key the repository and view model use.
     */
    private int cartoonEntityId;
    private int cartoonId;
    private String iconUrl;
    private String zhName;
    private String chName;
    private String enName;
    private String fileUrl;
    private String filePath;
    private String version;
    private String updateTime;
    private int playType;
    private int position;

    /**
     * Treated as a bit set: addSourceFlags ORs bits in and clearSourceFlags masks them out, so
     * several source flags can be held at once. setSourceType replaces the whole set.
     */
    private int sourceType;
    private int extra;

    private String continuationIconPath;

    /**
     * Caption cartoon download state.
     */
    private int downloadState = 0;

    @Override
    public Object getIdentity() {
        return getBoxedCartoonId();
    }

    public int getId() {
        return cartoonEntityId;
    }

    /**
     * The parameter is named cartoonId, but it assigns cartoonEntityId; cartoonId itself is
     * changed only by setCartoonId.
     */
    public void setId(int cartoonId) {
        this.cartoonEntityId = cartoonId;
    }

    public int getCartoonId() {
        return cartoonId;
    }

    public void setCartoonId(int cartoonId) {
        this.cartoonId = cartoonId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getZhName() {
        return zhName;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void clearSourceFlags(int flags) {
        // Clears just the bits present in flags; for example, sourceType 0b0110 with flags 0b0010
        // becomes 0b0100. Passing 0 changes nothing.
        this.sourceType &= ~flags;
    }

    public void addSourceFlags(int flags) {
        // Sets the bits in flags and leaves the rest; for example, 0b0100 with flags 0b0001
        // becomes 0b0101. Adding a bit that is already set has no effect.
        this.sourceType |= flags;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public String getContinuationIconPath() {
        return continuationIconPath;
    }

    public void setContinuationIconPath(String path) {
        continuationIconPath = path;
    }

    public boolean isDownloaded() {
        // Tests only the bit with value 2, so states 2 and 3 count as downloaded and 0 and 1 do
        // not. The repository stores exactly 2 once the unpacked file is found.
        return ((downloadState & 2) == 2);
    }

    @Override
    public String toString() {
        // extra is not included in this output.
        return "CaptionCartoonEntity{" +
                "mId=" + cartoonEntityId +
                ", mCartoonId=" + cartoonId +
                ", mIconUrl='" + iconUrl + '\'' +
                ", mZhName='" + zhName + '\'' +
                ", mChName='" + chName + '\'' +
                ", mEnName='" + enName + '\'' +
                ", mFileUrl='" + fileUrl + '\'' +
                ", mFilePath='" + filePath + '\'' +
                ", mDownloadState=" + downloadState +
                ", mVersion='" + version + '\'' +
                ", mUpdateTime='" + updateTime + '\'' +
                ", mPlayType=" + playType +
                "', mPosition=" + position +
                ", mSourceType=" + sourceType +
                ", mContinuationIconPath=" + continuationIconPath +
                '}';
    }

    /**
     * Autoboxed from cartoonId; compare identities with equals, since Integer caching only covers
     * small values.
     */
    public Integer getBoxedCartoonId() {
        return cartoonId;
    }
}
