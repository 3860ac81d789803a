package com.coloros.videoeditor.mediatype.bean;

import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.MediaSet;
import com.coloros.videoeditor.gallery.data.Path;

import java.util.Objects;

/**
 * The type Media type bean.
 */
public class MediaTypeBean {
    /**
     * Besides the defaults fromMediaSet assigns, subtitle and mediaSet take no part in equals or
     * hashCode.
     */
    private MediaItem mediaItem;
    private MediaSet mediaSet;
    private String title;
    private String subtitle;
    private int mediaType;
    private boolean checked;
    private Path path;

    /**
     * Instantiates a new Media type bean.
     *
     * @param mediaSet the media set
     */
    public MediaTypeBean(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    /**
     * Sets media item.
     *
     * @param mediaItems the media items
     */
    public void setMediaItem(MediaItem mediaItems) {
        mediaItem = mediaItems;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets media type.
     *
     * @return the media type
     */
    public int getMediaType() {
        return mediaType;
    }

    /**
     * Sets media type.
     *
     * @param mediaType the media type
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Sets checked.
     *
     * @param checked the checked
     */
    public void setChecked(boolean checked) {
        // checked takes part in equals and hashCode, so changing it while the bean sits in a
        // hash-based collection leaves it in the wrong bucket; the same holds for title, type and
        // path.
        this.checked = checked;
    }

    /**
     * Sets path.
     *
     * @param path the path
     */
    public void setPath(Path path) {
        this.path = path;
    }

    /**
     * Sets subtitle.
     *
     * @param subtitle the subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Creates a media type bean from a media set.
     *
     * @param mediaSet the media set
     * @return the media type bean
     */
    public static MediaTypeBean fromMediaSet(MediaSet mediaSet) {
        MediaTypeBean mediaBucketBean = new MediaTypeBean(mediaSet);
        mediaBucketBean.setPath(mediaSet.getPath());
        mediaBucketBean.setTitle(mediaSet.getFullName());
        mediaBucketBean.setMediaType(mediaSet.getMediaType());
        mediaBucketBean.setChecked(false);
        mediaBucketBean.setMediaItem(mediaSet.getCoverItem());
        mediaBucketBean.setSubtitle(mediaSet.getSubtitle());
        return mediaBucketBean;
    }

    /**
     * Overrides equals.
     *
     * @param o the object
     * @return equals
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaTypeBean that = (MediaTypeBean) o;
        // Media items match when both item paths exist and have equal string forms, or when the
        // items are Objects.equals.
        boolean is = (mediaItem != null
                && that.mediaItem != null
                && mediaItem.getItemPath() != null
                && that.mediaItem.getItemPath() != null
                && mediaItem.getItemPath().toString().equals(that.mediaItem.getItemPath().toString()))
                || Objects.equals(mediaItem, that.mediaItem);
        return mediaType == that.mediaType
                && checked == that.checked
                && is
                && Objects.equals(title, that.title)
                && Objects.equals(path, that.path);
    }

    /**
     * Override hashCode function.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // Hashes the item path string, or the fixed text "path" when the item or its path is null,
        // so beans without a path share that part of the hash.
        return Objects.hash((mediaItem != null && mediaItem.getItemPath() != null) ? mediaItem.getItemPath().toString() : "path", title, mediaType, checked, path);
    }
}
