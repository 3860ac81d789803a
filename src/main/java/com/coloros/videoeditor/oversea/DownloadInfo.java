/*
 * Holds the download state of one entity: the entity, its position in a list, a progress value and
 * a file path that is set after construction.
 */
package com.coloros.videoeditor.oversea;

public class DownloadInfo<Entity> {
    private Entity mEntity = null;
    private int mEntityPosition = 0;
    /**
     * Starts as null and changes only through setFilePath; toString leaves it out.
     */
    private String mFilePath = null;
    /**
     * Can be changed but has no getter, so outside code sees it only through toString.
     */
    private int mProgress = 0;

    public DownloadInfo(Entity entity, int entityPosition, int progress) {
        mEntity = entity;
        mEntityPosition = entityPosition;
        mProgress = progress;
    }

    public Entity getEntity() {
        return mEntity;
    }

    public int getEntityPosition() {
        return mEntityPosition;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "mEntity=" + mEntity +
                ", mEntityPosition=" + mEntityPosition +
                ", mProgress=" + mProgress +
                '}';
    }
}
