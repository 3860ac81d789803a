/*
 * Date-divider item with a Long payload; its constructor fixes null data and type 0.
 */
package com.coloros.videoeditor.drafts.entity;

/**
 *
 * description 日期分割item
 */
public class DraftDateItem extends BaseDraftItem<Long> {
    protected DraftDateItem() {
        super(null, 0);
    }
}
