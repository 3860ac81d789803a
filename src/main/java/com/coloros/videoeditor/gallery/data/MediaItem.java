package com.coloros.videoeditor.gallery.data;

import java.util.ArrayList;

public abstract class MediaItem extends MediaObject {
    private boolean valid = true;
    private int orientation = 0;
    /**
     * getTags returns this list itself and setTags stores the caller's list, so changes made
     * through either are shared.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private String localPath;

    private String caption;

    private int rotation;
    private int flags;

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public MediaItem(Path path, long version) {
        super(path, version);
    }

    /**
     * The array needs at least two slots. NaN in both means no location.
     */
    public void getLatLong(double[] latLong) {
        latLong[0] = Double.NaN;
        latLong[1] = Double.NaN;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * With no duration, a date of 1000 s yields 1,000,000. dateAdded is used only when dateTaken
     * is zero or less. The base getDuration always returns 0, so the base class always falls back.
     */
    public long getDurationMs() {
        if (getDuration() <= 0) {
            // Fall back to the date (in seconds) converted to milliseconds
            return ((getDateTaken() > 0) ? getDateTaken() : getDateAdded()) * 1000;
        } else {
            return getDuration();
        }
    }


    public String getSubtitle() {
        return null;
    }

    public abstract String getMediaTypeName();

    public long getDateTaken() {
        return 0;
    }

    public int getRotationDefault() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public int getIndex() {
        return -1;
    }

    public long getDateAdded() {
        return 0;
    }

    public String getFilePath() {
        return null;
    }
}
