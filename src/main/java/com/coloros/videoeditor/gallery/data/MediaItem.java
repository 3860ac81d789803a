/*
 * Abstract base for a gallery item, combining picker state (state, selectedIndex, dateText) with
 * metadata getters. Most metadata getters return neutral defaults, such as 0, null or -1, for
 * subclasses to override. Several methods only forward to another: getId to getIndex, getItemPath
 * to getPath, getDateInMs to getDurationMs, and the label methods to the tags list.
 */
package com.coloros.videoeditor.gallery.data;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaItem extends MediaObject {
    private boolean valid = true;
    private int orientation = 0;
    /**
     * getTags, getLabels and getLabelList all return this same list object, so a change made
     * through any of them is seen by all; setTags and setLabels replace the reference.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private String localPath;

    private String caption;

    private int rotation;
    private int flags;
    /**
     * Whether the item can be picked: 0 selectable, 1 format not supported, 2 video too short,
     * 4 or 256 too short for the slot, 8 already used (replace), 128 checked.
     */
    private int state;
    /** 1-based position among the picked items, 0 when not picked. */
    private int selectedIndex;
    /** The date as the timeline shows it. */
    private String dateText;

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

    public void getLatLong(double[] latLong) {
        // NaN in both slots marks that there is no location; LocalVideo overrides this and writes
        // only when a location is found.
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
     * A positive duration is returned as is, so 1200 gives 1200. Otherwise, with duration 0,
     * dateTaken 0 and dateAdded 5, the result is 5000.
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
        // With this default, getId also returns -1 unless a subclass overrides getIndex.
        return -1;
    }

    public long getDateAdded() {
        return 0;
    }

    public String getFilePath() {
        return null;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    /** What accessibility reads for the item: its date. */
    public String getContentDescription() {
        return dateText;
    }

    /** The media id. */
    public int getId() {
        return getIndex();
    }

    public Path getItemPath() {
        return getPath();
    }

    /** The item's date in milliseconds. */
    public long getDateInMs() {
        return getDurationMs();
    }

    public long getDateModified() {
        return 0;
    }

    public ArrayList<String> getLabels() {
        return getTags();
    }

    public void setLabels(ArrayList<String> labels) {
        setTags(labels);
    }

    public List<String> getLabelList() {
        return getTags();
    }
}
