/*
 * List item that wraps a DraftInfo and carries a selection flag, which starts false and can be
 * changed after the item is built.
 */
package com.coloros.videoeditor.drafts.entity;

import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;

/**
 *
 * description 草稿item
 */
public class DraftItem extends BaseDraftItem<DraftInfo> {

    private boolean selected = false;


    public DraftItem(DraftInfo data, int type) {
        super(data, type);
    }

    public DraftItem(DraftInfo data) {
        // Without an explicit type, the item gets type 2.
        this(data, 2);
    }

    public boolean isSelected() {
        return selected;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
