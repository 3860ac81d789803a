/*
 * Carries one media Path together with a mutable selected flag, an index and a count. The path is
 * fixed at construction, and the other values stay false or zero until their setters run.
 */
package com.coloros.videoeditor.gallery.dataloader.param;

import com.coloros.videoeditor.gallery.data.Path;

public class MediaLoadParam extends BaseLoadParam {
    private Path path;
    private boolean selected;
    private int index;
    private int count;

    public MediaLoadParam(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
