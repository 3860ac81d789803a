/*
 * The font category row adds a list position to the shared category columns and exposes the
 * inherited category id as the identity that DbSyncUtils matches rows by.
 */
package com.coloros.videoeditor.resource.room.entity;

import com.coloros.common.utils.DbSyncUtils;

/**
 * A row of fontCategoryEntity: a font category and its place in the list.
 */
public class FontCategoryEntity extends EffectCategoryEntity implements DbSyncUtils.DataIdentity<Integer> {

    /**
     * New rows sit at position 0 until setPosition is called.
     */
    private int mPosition = 0;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * The identity is the category id, as for the other category tables.
     */
    @Override
    public Integer getIdentity() {
        // The inherited int is boxed into an Integer here.
        return this.mCategoryId;
    }

    @Override
    public String toString() {
        return "FontCategoryEntity{" + super.toString() + ", mPosition=" + mPosition + '}';
    }
}
