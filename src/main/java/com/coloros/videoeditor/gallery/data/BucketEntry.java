/*
 * Holds one media-store folder row: its bucket id and name, folder path, last-modified time, and
 * the id and data path of a representative item. Entries hash by bucketId, while equality compares
 * their bucketIds lists.
 */
package com.coloros.videoeditor.gallery.data;

import com.coloros.common.utils.Utils;

import java.util.ArrayList;

/**
 * 对应于文件夹，包含id等信息
 */
public class BucketEntry {
    /**
     * Starts with the entry's own bucketId, which the constructor adds.
     */
    public ArrayList<Integer> bucketIds = new ArrayList();
    public String bucketName;
    public int bucketId;
    public String bucketPath;
    public long dateModified;
    public int imageId = -1;
    /**
     * 对应媒体数据库中的数据路径
     */
    public String dataPath;

    public BucketEntry(int bucketId, String bucketName, String path, long dateModified, int imageId, String dataPath) {
        this.bucketId = bucketId;
        this.bucketName = Utils.nullToEmpty(bucketName);
        this.bucketPath = path;
        this.bucketIds.add(bucketId);
        this.dateModified = dateModified;
        this.imageId = imageId;
        this.dataPath = dataPath;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BucketEntry)) {
            return false;
        }

        BucketEntry entry = (BucketEntry) object;

        for (int i = 0; i < entry.bucketIds.size(); i++) {
            if (i < bucketIds.size() && entry.bucketIds.get(i) != null) {
                if (!entry.bucketIds.get(i).equals(bucketIds.get(i))) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" bucketId:");
        sb.append(bucketId);
        sb.append("\t");
        sb.append(" bucketName:");
        sb.append(bucketName);
        sb.append("\t");
        sb.append(" bucketPath:");
        sb.append(bucketPath);
        sb.append("\t");
        sb.append(" bucketIds:");
        if (bucketIds != null && !bucketIds.isEmpty()) {
            for (int rootBucketId : bucketIds) {
                sb.append(rootBucketId);
                sb.append(",\t");
            }
        }
        return sb.toString();
    }

}
