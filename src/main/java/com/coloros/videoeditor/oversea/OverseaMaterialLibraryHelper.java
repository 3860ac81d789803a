/*
 * Holds a process-wide pair of material selections, a primary and a secondary item, each stored as
 * a plain Object alongside a separate flag recording that a selection was made. Setters store an
 * item and raise its flag. Typed getters return the stored item only when it is of the requested
 * entity type, so one slot can carry a sticker, effect, caption style or caption animation. reset
 * empties both slots, while the flag accessors let callers lower or set the flags without touching
 * the items.
 */
package com.coloros.videoeditor.oversea;

import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

/**
 * oversea模块，存储素材库相关涉及状态
 *
 */
public class OverseaMaterialLibraryHelper {
    private boolean primarySet = false;
    private Object primaryItem;
    private boolean secondarySet;
    private Object secondaryItem;


    private OverseaMaterialLibraryHelper() {
    }

    /**
     * Nested holder class: the JVM initialises it, and so creates the single instance, only when
     * getInstance first reads INSTANCE.
     */
    private static class Holder {
        private static final OverseaMaterialLibraryHelper INSTANCE = new OverseaMaterialLibraryHelper();
    }

    public static OverseaMaterialLibraryHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void setPrimaryItem(Object primaryItem) {
        this.primaryItem = primaryItem;
        primarySet = true;
    }

    public void setSecondaryItem(Object secondaryItem) {
        this.secondaryItem = secondaryItem;
        secondarySet = true;
    }

    public Object getPrimaryItem() {
        return primaryItem;
    }

    /**
     * Each typed getter returns null both when the slot is empty and when it holds another type;
     * for example a stored FxEntity makes getPrimarySticker return null but getPrimaryFx return
     * it.
     */
    public StickerEntity getPrimarySticker() {
        if (primaryItem == null) {
            return null;
        }

        if (primaryItem instanceof StickerEntity) {
            return (StickerEntity) primaryItem;
        }
        return null;
    }

    public StickerEntity getSecondarySticker() {
        if (secondaryItem == null) {
            return null;
        }

        if (secondaryItem instanceof StickerEntity) {
            return (StickerEntity) secondaryItem;
        }
        return null;
    }

    public FxEntity getPrimaryFx() {
        if (primaryItem == null) {
            return null;
        }

        if (primaryItem instanceof FxEntity) {
            return (FxEntity) primaryItem;
        }
        return null;
    }

    public FxEntity getSecondaryFx() {
        if (secondaryItem == null) {
            return null;
        }

        if (secondaryItem instanceof FxEntity) {
            return (FxEntity) secondaryItem;
        }
        return null;
    }

    public CaptionStyleBean getPrimaryCaptionStyle() {
        if (primaryItem == null) {
            return null;
        }

        if (primaryItem instanceof CaptionStyleBean) {
            return (CaptionStyleBean) primaryItem;
        }
        return null;
    }

    public CaptionCartoonEntity getPrimaryCaptionCartoon() {
        if (primaryItem == null) {
            return null;
        }

        if (primaryItem instanceof CaptionCartoonEntity) {
            return (CaptionCartoonEntity) primaryItem;
        }
        return null;
    }

    /**
     * 清除选择状态
     */
    public void clearPrimarySet() {
        // Only the flag is lowered; primaryItem keeps its value, so getPrimaryItem and the typed
        // getters still return it until reset or a new setPrimaryItem.
        primarySet = false;
    }

    public boolean isPrimarySet() {
        return primarySet;
    }

    public void setSecondarySet(boolean secondarySet) {
        this.secondarySet = secondarySet;
    }

    public boolean isSecondarySet() {
        return secondarySet;
    }

    public void reset() {
        primaryItem = null;
        primarySet = false;
        secondaryItem = null;
        secondarySet = false;
    }
}
