/*
 * Crop result passed back: a copy of the rectangle, the inverse flag and the ratio type, which is
 * -1 until set.
 */
package com.coloros.videoeditor.editor.cutting;

import android.graphics.RectF;

class IntentCutData {
    public RectF cutRect;
    public boolean inverseRegion;
    public int ratioType = -1;

    public IntentCutData(final RectF cutRect) {
        this.cutRect = new RectF(cutRect);
    }
}
