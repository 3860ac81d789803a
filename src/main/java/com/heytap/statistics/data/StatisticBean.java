/*
 * Base for records loaded from a database cursor. Subclasses fill themselves in readCursor and
 * name their record kind through getType, while this class keeps the row id and a source code
 * shared by all of them.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

public abstract class StatisticBean {
    private long rowId;
    /**
     * Stays Integer.MAX_VALUE for any subclass whose readCursor never calls setSourceCode.
     */
    private int sourceCode = Integer.MAX_VALUE;

    public abstract void readCursor(Cursor cursor);

    public abstract int getType();

    public long getRowId() {
        return this.rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Returns null unless a subclass overrides it; the same holds for getExtraInfo.
     */
    public String getKey() {
        return null;
    }

    public String getExtraInfo() {
        return null;
    }

    public int getSourceCode() {
        return this.sourceCode;
    }

    public void setSourceCode(int sourceCode) {
        this.sourceCode = sourceCode;
    }
}
