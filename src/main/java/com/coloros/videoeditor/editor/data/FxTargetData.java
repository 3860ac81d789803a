/*
 * Plain mutable holder for one selectable target: type, index, sort order, name, label, thumbnail
 * bitmap, video clip and an extra index, each set through its own setter.
 */
package com.coloros.videoeditor.editor.data;

import android.graphics.Bitmap;

import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;

public class FxTargetData {

    private int type;
    private int index;
    private int sortOrder;
    private String name;
    private String label;
    /**
     * The bitmap is kept by reference; this class neither copies nor recycles it.
     */
    private Bitmap bitmap;
    private IVideoClip clip;
    /**
     * Has a setter but no getter in this class.
     */
    private int extraIndex;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public IVideoClip getClip() {
        return clip;
    }

    public void setClip(IVideoClip clip) {
        this.clip = clip;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int order) {
        sortOrder = order;
    }

    public void setExtraIndex(int extraIndex) {
        this.extraIndex = extraIndex;
    }
}
