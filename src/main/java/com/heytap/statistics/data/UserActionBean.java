/*
 * Holds one user-action record: an action id, a date string and an amount, read from a database
 * row along with its _id. It reports record type 2. It never sets a source code, so that inherited
 * value keeps its default.
 */
package com.heytap.statistics.data;

import android.database.Cursor;

public class UserActionBean extends StatisticBean {
    /**
     * Before readCursor runs, the id and amount are 0 and the date is "0".
     */
    private int actionId = 0;
    private String actionDate = "0";
    private int amount = 0;

    public int getActionId() {
        return this.actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getActionDate() {
        return this.actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public void readCursor(Cursor cursor) {
        int actionId = cursor.getInt(cursor.getColumnIndex("action_id"));
        String actionDate = cursor.getString(cursor.getColumnIndex("action_date"));
        int amount = cursor.getInt(cursor.getColumnIndex("action_amount"));
        setActionId(actionId);
        setActionDate(actionDate);
        setAmount(amount);
        setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public int getType() {
        return 2;
    }
}
