/*
 * Stores statistics records of several kinds in local SQLite tables, reads them back in groups or
 * pages for upload, and deletes them by row id once uploaded. Each add method copies a bean into
 * ContentValues and hands them to insertRecord, while user action and exception records are merged
 * into an existing matching row by raising a count. Every write goes through insertRecord,
 * deleteRecords or updateRecords, which hold the lock object of the target table and wrap the call
 * in a transaction; queryRecords takes no lock. Reading goes through app-id and type grouping
 * queries and two paging iterators, where hasNext loads a page of up to 100 rows, next returns it,
 * and remove deletes it. Most methods catch and log their exceptions, returning null, an empty
 * list, -1 or 0 instead.
 */
package com.heytap.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.heytap.statistics.config.BaseSettingConfig;
import com.heytap.statistics.data.AppLogBean;
import com.heytap.statistics.data.AppStartBean;
import com.heytap.statistics.data.BalanceCountBean;
import com.heytap.statistics.data.BaseEventBean;
import com.heytap.statistics.data.CommonBean;
import com.heytap.statistics.data.DownloadActionBean;
import com.heytap.statistics.data.ExceptionBean;
import com.heytap.statistics.data.PageVisitBean;
import com.heytap.statistics.data.SpecialAppStartBean;
import com.heytap.statistics.data.StatisticBean;
import com.heytap.statistics.upload.StrategyManager;
import com.heytap.statistics.util.ApkInfoUtil;
import com.heytap.statistics.util.Base64Util;
import com.heytap.statistics.util.CollectionUtils;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.MD5Util;
import com.heytap.statistics.util.StatTimeUtil;
import com.heytap.statistics.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StatisticsDBHandler {
    /**
     * Each table has its own lock object, so writes to one table run one at a time while writes to
     * different tables may overlap. Each add, update and clear method passes the lock that belongs
     * to its table; a new table needs its own lock used the same way.
     */
    private static final Object appLockAppLog = new Object();
    private static final Object appLockAppStart = new Object();
    private static final Object appLockBalanceAccount = new Object();
    private static final Object appLockBaseEvent = new Object();
    private static final Object appLockCommon = new Object();
    private static final Object appLockDownloadAction = new Object();
    private static final Object appLockException = new Object();
    private static final Object appLockNotVerifyCommon = new Object();
    private static final Object appLockPageVisit = new Object();
    private static final Object appLockSpecialAppStart = new Object();
    private static final Object appLockUserAction = new Object();
    /**
     * Used only by delAllInfoOfTable. It is a separate object from the per-table locks, so a
     * full-table wipe does not wait on an insert, update or delete that holds that table's own
     * lock.
     */
    private static final Object cpLock = new Object();

    /**
     * Pages through base event rows for one app id and realtime flag. It keeps no position: each
     * hasNext reruns the query for the first 100 rows by ascending _id, so the caller has to call
     * remove after handling a page, or the next hasNext returns the same rows again.
     */
    public static class BaseEventBeanIterator implements Iterator {
        private final int appId;
        private List<BaseEventBean> cachedList;
        private final Context context;
        private final boolean isRealtime;

        /**
         * Returns the whole page loaded by the last hasNext call, not a single bean. Called before
         * any hasNext, it returns null.
         */
        @Override
        public Object next() {
            return getCachedList();
        }

        /**
         * Package-private; callers get an instance through getBaseEventIterator.
         */
        BaseEventBeanIterator(Context context, int appId, boolean isRealtime) {
            this.context = context;
            this.appId = appId;
            this.isRealtime = isRealtime;
        }

        /**
         * Has a side effect: it runs the query and replaces the cached page. It returns false both
         * when the query failed and returned a null cursor and when no rows matched.
         */
        @Override
        public boolean hasNext() {
            this.cachedList = queryPage();
            return !CollectionUtils.isEmpty(this.cachedList);
        }

        public List<BaseEventBean> getCachedList() {
            return this.cachedList;
        }

        private List<BaseEventBean> queryPage() {
            List<BaseEventBean> beanList = null;
            // addBaseEvent stores is_realtime as the text "1" or "0", and the first argument is
            // bound in that same form; the second binds the app id.
            String[] selectionArgs = {String.valueOf(this.isRealtime ? 1 : 0), String.valueOf(this.appId)};
            // Ascending _id with a limit of 100 means that, with remove deleting each handled
            // page, pages come out oldest row first.
            Cursor cursor = StatisticsDBHandler.queryRecords(this.context, "table_base_event", null, "is_realtime =? AND app_id =?", selectionArgs, "_id asc", String.valueOf(100));
            // A null cursor comes from queryRecords when the context was null or the query threw.
            if (cursor == null) {
                return null;
            }
            // An empty result leaves beanList null rather than an empty list; hasNext treats both
            // the same way.
            if (cursor.moveToFirst()) {
                beanList = new ArrayList<>();
                do {
                    BaseEventBean bean = new BaseEventBean();
                    bean.readCursor(cursor);
                    beanList.add(bean);
                } while (cursor.moveToNext());
            }
            StatisticsDBHandler.closeCursor(cursor);
            return beanList;
        }

        @Override
        public void remove() {
            if (this.cachedList != null) {
                StatisticsDBHandler.clearUploadedBaseEvent(this.context, this.cachedList);
            }
        }
    }

    /**
     * Generic pager for any table whose bean class can be built with a no-argument constructor and
     * filled by readCursor. It advances by itself through lastId, but only when selectionArgs has
     * at least four entries and the fourth binds a lower row-id bound in the selection; without
     * that, each hasNext queries the same first page again.
     */
    public static class EventBeanIterator<T extends StatisticBean> implements Iterator {
        private final Class beanClass;
        private LinkedList<T> cachedList;
        private final Context context;
        /**
         * Page size of 100 rows, passed as the query limit. It is a package-private field, so code
         * in the same package can change it before paging.
         */
        String limit = String.valueOf(100);
        /**
         * Starts at -1 so the first query begins before any real row id. It moves forward to the
         * row id of the last row of each page.
         */
        private long lastId = -1;
        private final String orderBy;
        private final String selection;
        /**
         * Held by reference: queryPage overwrites its fourth entry on each page, so the array the
         * caller passed in changes too.
         */
        private final String[] selectionArgs;
        private final String tableName;

        @Override
        public Object next() {
            return getCachedList();
        }

        /**
         * beanClazz must have a no-argument constructor that newInstance can call; otherwise every
         * row of a page becomes a null entry.
         */
        public EventBeanIterator(Context context, String tableName, String selection, String[] selectionArgs, String orderBy, Class<T> beanClazz) {
            this.context = context;
            this.tableName = tableName;
            this.beanClass = beanClazz;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.orderBy = orderBy;
        }

        @Override
        public boolean hasNext() {
            // Same side effect as in BaseEventBeanIterator: each call moves to the next page, so
            // calling hasNext twice without using the first page skips it.
            this.cachedList = queryPage();
            return !CollectionUtils.isEmpty(this.cachedList);
        }

        public LinkedList<T> getCachedList() {
            return this.cachedList;
        }

        @SuppressWarnings("unchecked")
        private LinkedList<T> queryPage() {
            // Stays null when the cursor has no rows, which makes hasNext return false and ends
            // the paging.
            LinkedList<T> beanList = null;
            String[] args = this.selectionArgs;
            // The fourth selection argument carries the last read row id, so each query continues after it.
            if (args != null && args.length >= 4) {
                args[3] = String.valueOf(this.lastId);
            }
            Cursor cursor = StatisticsDBHandler.queryRecords(this.context, this.tableName, null, this.selection, this.selectionArgs, this.orderBy, this.limit);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                beanList = new LinkedList<>();
                do {
                    T bean = null;
                    try {
                        // If creating or filling the bean throws, the error is logged and the bean
                        // held at that point (null if creation failed) is still added, so a page
                        // keeps one entry per row even when some entries are null or partly
                        // filled.
                        bean = (T) this.beanClass.newInstance();
                        bean.readCursor(cursor);
                    } catch (Exception e) {
                        LogUtil.logError(e);
                    }
                    beanList.add(bean);
                } while (cursor.moveToNext());
                // The next start point is taken from the last row of the page, so orderBy must
                // return rows in the same order the selection bound advances over. If the last
                // entry is null, the row id is read from the last cursor row instead.
                if (beanList.getLast() != null) {
                    this.lastId = ((StatisticBean) beanList.getLast()).getRowId();
                } else if (cursor.moveToLast()) {
                    // getColumnIndex returns -1 when the table has no _id column; lastId then
                    // stays unchanged and the next query returns the same page.
                    int idIndex = cursor.getColumnIndex("_id");
                    if (idIndex >= 0) {
                        this.lastId = cursor.getLong(idIndex);
                    }
                }
            }
            StatisticsDBHandler.closeCursor(cursor);
            return beanList;
        }
    }

    /**
     * Writes one common_info row tagged with its type, realtime flag and app id. The bean body is
     * Base64 encoded only when it is valid JSON and stored as is otherwise, so anything reading
     * common_body has to handle both forms. Any exception, including a failure to get the body, is
     * logged and no row is written; the caller is not told.
     */
    public static void addCommonInfo(Context context, CommonBean bean, boolean isRealtime) {
        LogUtil.logDebug("StatisticsDBHandler", "addCommonInfo start-bean: %s", bean.getBody());
        try {
            ContentValues values = new ContentValues();
            if (StatisticsUtil.isValidJson(bean.getBody())) {
                values.put("common_body", Base64Util.encodeBase64(bean.getBody()));
            } else {
                values.put("common_body", bean.getBody());
            }
            values.put("record_time", Long.valueOf(System.currentTimeMillis()));
            values.put("common_type", bean.getCommonType());
            // Stored as the text "1" or "0"; the grouping queries below compare against these same
            // values.
            values.put("is_realtime", String.valueOf(isRealtime ? 1 : 0));
            int appId = bean.getSourceCode();
            // A source code of Integer.MAX_VALUE is replaced by the code ApkInfoUtil.getAppCode
            // gives for this context, so rows are always stored under a concrete app id.
            if (appId == Integer.MAX_VALUE) {
                appId = ApkInfoUtil.getAppCode(context);
            }
            values.put("app_id", Integer.valueOf(appId));
            insertRecord(context, "common_info", values, appLockCommon, bean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addCommonInfo error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addCommonInfo finish.");
    }

    /**
     * Returns the distinct app ids of common_info rows with the given realtime flag. The cursor is
     * walked from last to first, so the list is in the reverse of the order the database returns
     * the groups. On error or no rows it returns an empty list, never null.
     */
    public static List<Integer> getCommonAppIdList(Context context, boolean isRealtime) {
        LogUtil.logDebug("StatisticsDBHandler", "getCommonTypeList begin");
        List<Integer> appIdList = new LinkedList<>();
        Cursor cursor = null;
        try {
            // queryRecords passes null for groupBy, so GROUP BY is appended to the selection text
            // instead. The flag is concatenated rather than bound; it can only be 1 or 0 here.
            cursor = queryRecords(context, "common_info", new String[]{"app_id"}, "is_realtime = " + (isRealtime ? "1" : "0") + " GROUP BY (" + "app_id" + ")", null, null);
            // moveToLast returns false for an empty cursor, which leaves the list empty.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    appIdList.add(Integer.valueOf(cursor.getInt(0)));
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsDBHandler", e);
        } finally {
            closeCursor(cursor);
            LogUtil.logDebug("StatisticsDBHandler", "getCommonAppIdList finish. appIdList: %s", appIdList);
        }
        return appIdList;
    }

    /**
     * Returns the distinct common_type values stored for one app id and realtime flag, read from
     * last group to first. Together with getCommonAppIdList it lets callers walk common_info by
     * app id and then by type.
     */
    public static List<String> getCommonTypeList(Context context, int appId, boolean isRealtime) {
        LogUtil.logDebug("StatisticsDBHandler", "getCommonTypeList begin");
        List<String> typeList = new LinkedList<>();
        Cursor cursor = null;
        try {
            // The int app id is concatenated into the SQL text; being an int, it cannot add other
            // SQL.
            cursor = queryRecords(context, "common_info", new String[]{"common_type"}, "is_realtime = " + (isRealtime ? "1" : "0") + " AND " + "app_id" + " = " + appId + " GROUP BY (" + "common_type" + ")", null, null);
            if (cursor != null && cursor.moveToLast()) {
                do {
                    typeList.add(cursor.getString(0));
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsDBHandler", e);
        } finally {
            closeCursor(cursor);
            LogUtil.logDebug("StatisticsDBHandler", "getCommonTypeList finish. typeList: %s", typeList);
        }
        return typeList;
    }

    /**
     * Same encoding and app-id rules as addCommonInfo, but writes to common_info_not_verify under
     * its own lock and without an is_realtime column. Rows leave that table only through
     * deleteNotVerifyCommonInfo, by row id, or deleteOverDueNotVerifyCommonInfo, by age.
     */
    public static void addNotVerifyCommonInfo(Context context, CommonBean bean) {
        LogUtil.logDebug("StatisticsDBHandler", "addNotVerifyCommonInfo start-bean: %s", bean.getBody());
        try {
            ContentValues values = new ContentValues();
            if (StatisticsUtil.isValidJson(bean.getBody())) {
                values.put("common_body", Base64Util.encodeBase64(bean.getBody()));
            } else {
                values.put("common_body", bean.getBody());
            }
            values.put("record_time", Long.valueOf(System.currentTimeMillis()));
            values.put("common_type", bean.getCommonType());
            int appId = bean.getSourceCode();
            if (appId == Integer.MAX_VALUE) {
                appId = ApkInfoUtil.getAppCode(context);
            }
            values.put("app_id", Integer.valueOf(appId));
            insertRecord(context, "common_info_not_verify", values, appLockNotVerifyCommon, bean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addNotVerifyCommonInfo error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addNotVerifyCommonInfo finish.");
    }

    /**
     * Deletes unverified rows whose record_time is older than now minus the keep duration from
     * StrategyManager. The cutoff is taken from System.currentTimeMillis, the same clock
     * addNotVerifyCommonInfo uses for record_time. Example: a duration of 604800000 and a current
     * time of 1000000000000 give a cutoff of 999395200000, and every row with a smaller
     * record_time is removed.
     */
    public static void deleteOverDueNotVerifyCommonInfo(Context context) {
        long keepTime = StrategyManager.getInstance(context).getKeepDataDuration();
        String[] selectionArgs = {String.valueOf(System.currentTimeMillis() - keepTime)};
        try {
            deleteRecords(context, "common_info_not_verify", "record_time <? ", selectionArgs, appLockNotVerifyCommon);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "deleteOverDueNotVerifyCommonInfo error " + error);
        }
    }

    /**
     * Deletes the single row whose _id equals the bean's row id; a bean whose row id matches no
     * stored row deletes nothing.
     */
    public static void deleteNotVerifyCommonInfo(Context context, CommonBean bean) {
        String[] selectionArgs = {String.valueOf(bean.getRowId())};
        try {
            deleteRecords(context, "common_info_not_verify", "_id =? ", selectionArgs, appLockNotVerifyCommon);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "deleteNotVerifyCommonInfo error " + error);
        }
    }

    /**
     * Keeps one table_action row per action id and date. If a row exists, its amount is raised by
     * actionAmount and its record time refreshed; otherwise a new row starts with actionAmount.
     * Example: a stored amount of 3 and a call with 2 leave 5. The lookup and the write are
     * separate steps, and only the write holds appLockUserAction.
     */
    public static void addUserAction(Context context, int actionId, String actionDate, int actionAmount, StatisticBean bean) {
        LogUtil.logDebug("StatisticsDBHandler", "addUserAction start.");
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("action_id", Integer.valueOf(actionId));
            values.put("action_date", actionDate);
            values.put("action_record_time", Long.valueOf(StatTimeUtil.getCurrentTime()));
            String[] selectionArgs = {String.valueOf(actionId), String.valueOf(actionDate)};
            cursor = queryRecords(context, "table_action", null, "action_id = ? AND action_date = ? ", selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                values.put("action_amount", Integer.valueOf(actionAmount));
                insertRecord(context, "table_action", values, appLockUserAction, bean);
            } else {
                // Reads the amount from the first matching row; the update then applies the new
                // total and record time to every row matching the same id and date.
                values.put("action_amount", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("action_amount")) + actionAmount));
                updateRecords(context, "table_action", values, "action_id = ? AND action_date = ? ", selectionArgs, appLockUserAction);
            }
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addUserAction error " + error);
        } finally {
            closeCursor(cursor);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addUserAction finish.");
    }

    /**
     * Always inserts a new table_app_start row; the record time comes from
     * StatTimeUtil.getCurrentTime, not from the bean.
     */
    public static void addAppStart(Context context, AppStartBean bean) {
        LogUtil.logDebug("StatisticsDBHandler", "addAppStart start.");
        try {
            String ssoid = bean.getSsoid();
            String regId = bean.getRegId();
            String time = bean.getTime();
            ContentValues values = new ContentValues();
            values.put("app_start_ssoid", ssoid);
            values.put("app_start_time", time);
            values.put("app_start_regid", regId);
            values.put("app_start_record_time", Long.valueOf(StatTimeUtil.getCurrentTime()));
            insertRecord(context, "table_app_start", values, appLockAppStart, bean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addAppStart error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addAppStart finish.");
    }

    /**
     * The bean getters run before the try block, so a null bean throws to the caller instead of
     * being logged like the later insert errors.
     */
    public static void addSpecialAppStart(Context context, SpecialAppStartBean bean) {
        String ssoid = bean.getSsoid();
        String regId = bean.getRegId();
        String time = bean.getTime();
        int appId = bean.getSourceCode();
        LogUtil.logDebug("StatisticsDBHandler", "addSpecialAppStart start.");
        try {
            ContentValues values = new ContentValues();
            values.put("special_app_start_ssoid", ssoid);
            values.put("special_app_start_regid", regId);
            values.put("special_app_start_time", time);
            values.put("special_app_start_record_time", Long.valueOf(StatTimeUtil.getCurrentTime()));
            // Unlike the common and base event tables, the source code is stored as given;
            // Integer.MAX_VALUE is not replaced here.
            values.put("special_app_start_appId", Integer.valueOf(appId));
            insertRecord(context, "table_special_app_start", values, appLockSpecialAppStart, bean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addSpecialAppStart error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addSpecialAppStart finish.");
    }

    /**
     * Stores the body through toString; a null body throws inside the try, which is logged and
     * leaves no row.
     */
    public static void addAppLog(Context context, AppLogBean bean) {
        LogUtil.logDebug("StatisticsDBHandler", "addAppLog begin");
        try {
            ContentValues values = new ContentValues();
            values.put("app_log_type", bean.getLogType());
            values.put("app_log_event_time", Long.valueOf(bean.getEventTime()));
            values.put("app_log_body", bean.getBody().toString());
            insertRecord(context, "table_app_log", values, appLockAppLog, bean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addAppLog error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addAppLog finish.");
    }

    /**
     * Writes one table_base_event row with the same realtime text form and app-id replacement as
     * addCommonInfo. These rows are read back by BaseEventBeanIterator, which filters on exactly
     * app_id and is_realtime.
     */
    public static void addBaseEvent(Context context, BaseEventBean bean, boolean isRealtime) {
        LogUtil.logDebug("StatisticsDBHandler", "addBaseEvent begin");
        try {
            ContentValues values = new ContentValues();
            values.put("base_event_type", bean.getEventType());
            values.put("base_event_event_time", Long.valueOf(bean.getTime()));
            values.put("base_event_body", bean.getBody().toString());
            values.put("is_realtime", String.valueOf(isRealtime ? 1 : 0));
            int appId = bean.getSourceCode();
            if (appId == Integer.MAX_VALUE) {
                appId = ApkInfoUtil.getAppCode(context);
            }
            values.put("app_id", Integer.valueOf(appId));
            insertRecord(context, "table_base_event", values, appLockBaseEvent, bean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addBaseEvent error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addBaseEvent finish.");
    }

    /**
     * Returns the distinct app ids of base event rows for the realtime flag, read from last group
     * to first; each id can be passed to getBaseEventIterator. Empty list on error.
     */
    public static List<Integer> getBaseEventAppIdList(Context context, boolean isRealtime) {
        LogUtil.logDebug("StatisticsDBHandler", "getCommonTypeList begin");
        List<Integer> appIdList = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = queryRecords(context, "table_base_event", new String[]{"app_id"}, "is_realtime = " + (isRealtime ? "1" : "0") + " GROUP BY (" + "app_id" + ")", null, null);
            if (cursor != null && cursor.moveToLast()) {
                do {
                    appIdList.add(Integer.valueOf(cursor.getInt(0)));
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsDBHandler", e);
        } finally {
            closeCursor(cursor);
            LogUtil.logDebug("StatisticsDBHandler", "getCommonAppIdList finish. appIdList: %s", appIdList);
        }
        return appIdList;
    }

    /**
     * Builds a new iterator each time; iterators share no state except the table they read and
     * delete from.
     */
    public static BaseEventBeanIterator getBaseEventIterator(Context context, int appId, boolean isRealtime) {
        return new BaseEventBeanIterator(context, appId, isRealtime);
    }

    /**
     * Always inserts one table_page_visit row; the body is stored through toString.
     */
    public static void addPageVisit(Context context, PageVisitBean bean) {
        LogUtil.logDebug("StatisticsDBHandler", "addPageVisit start type,body is: \n %s  %s", bean.getVisitType(), bean.getBody());
        try {
            ContentValues values = new ContentValues();
            values.put("page_visit_type", bean.getVisitType());
            values.put("page_visit_event_time", Long.valueOf(bean.getTime()));
            values.put("page_visit_body", bean.getBody().toString());
            insertRecord(context, "table_page_visit", values, appLockPageVisit, bean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addPageVisit error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addPageVisit finish.");
    }

    /**
     * Merges repeats of the same exception: rows are keyed by the MD5 of the body plus the app
     * version. A new key inserts count 1; an existing key raises the count by one and overwrites
     * the other columns, event time included, with this event's values. Example: the same body
     * reported three times under one version leaves one row with count 3 and the time of the last
     * report.
     */
    public static void addException(Context context, ExceptionBean excepitonBean) {
        LogUtil.logDebug("StatisticsDBHandler", "addExcepiton begin");
        LogUtil.logInfo("StatisticsDBHandler", "exception is: \n%s", excepitonBean.getBody());
        Cursor cursor = null;
        try {
            String body = excepitonBean.getBody();
            String md5 = MD5Util.md5(body);
            long time = excepitonBean.getEventTime();
            String version = excepitonBean.getAppVersion();
            ContentValues values = new ContentValues();
            values.put("exception_body", body);
            values.put("exception_event_time", Long.valueOf(time));
            values.put("exception_md5", md5);
            values.put("exception_app_version", version);
            String[] selectionArgs = {md5, version};
            cursor = queryRecords(context, "table_exception", null, "exception_md5 =? AND exception_app_version =? ", selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                values.put("exception_count", Integer.valueOf(1));
                insertRecord(context, "table_exception", values, appLockException, excepitonBean);
            } else {
                values.put("exception_count", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("exception_count")) + 1));
                updateRecords(context, "table_exception", values, "exception_md5 =? AND exception_app_version =? ", selectionArgs, appLockException);
            }
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addExcepiton error " + error);
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
        closeCursor(cursor);
        LogUtil.logDebug("StatisticsDBHandler", "addExcepiton finish.");
    }

    /**
     * Always inserts a new table_download_action_app row, one column per bean field. All getters
     * run before the try block, so a null bean throws to the caller rather than being logged.
     */
    public static void addDownloadAction(Context context, DownloadActionBean downloadActionBean) {
        LogUtil.logDebug("StatisticsDBHandler", "addDownloadAction start");
        String network = downloadActionBean.getNetwork();
        int appVersion = downloadActionBean.getAppVersion();
        int eventId = downloadActionBean.getEventId();
        long eventTime = downloadActionBean.getEventTime();
        String downSeqId = downloadActionBean.getDownSeqId();
        int downStatus = downloadActionBean.getDownStatus();
        int preDownStatus = downloadActionBean.getPreDownStatus();
        int downType = downloadActionBean.getDownType();
        int vipOpen = downloadActionBean.getVipOpen();
        String sourcename = downloadActionBean.getSourceName();
        int sourceVersion = downloadActionBean.getSourceVersion();
        String fileUrl = downloadActionBean.getFileUrl();
        long fileSize = downloadActionBean.getFileSize();
        String fileType = downloadActionBean.getFileType();
        long downTime = downloadActionBean.getDownTime();
        long downSize = downloadActionBean.getDownSize();
        long duration = downloadActionBean.getDuration();
        int reason = downloadActionBean.getReason();
        String fileName = downloadActionBean.getFileName();
        int isStart = downloadActionBean.getIsStart();
        try {
            ContentValues values = new ContentValues();
            values.put("download_action_network", network);
            values.put("download_action_appversion", Integer.valueOf(appVersion));
            values.put("download_action_eventid", Integer.valueOf(eventId));
            values.put("download_action_eventtime", Long.valueOf(eventTime));
            values.put("download_action_downseqid", downSeqId);
            values.put("download_action_downstatus", Integer.valueOf(downStatus));
            values.put("download_action_predownstatus", Integer.valueOf(preDownStatus));
            values.put("download_action_downtype", Integer.valueOf(downType));
            values.put("download_action_vipopen", Integer.valueOf(vipOpen));
            values.put("download_action_sourcename", sourcename);
            values.put("download_action_sourceversion", Integer.valueOf(sourceVersion));
            values.put("download_action_fileurl", fileUrl);
            values.put("download_action_filesize", Long.valueOf(fileSize));
            values.put("download_action_filetype", fileType);
            values.put("download_action_downtime", Long.valueOf(downTime));
            values.put("download_action_downsize", Long.valueOf(downSize));
            values.put("download_action_duration", Long.valueOf(duration));
            values.put("download_action_reason", Integer.valueOf(reason));
            values.put("download_action_filename", fileName);
            values.put("download_action_isstart", Integer.valueOf(isStart));
            insertRecord(context, "table_download_action_app", values, appLockDownloadAction, downloadActionBean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addDownloadAction error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addDownloadAction finish.");
    }

    /**
     * Always inserts a new table_balance_of_account row, even if one with the same start time, end
     * time and channel exists. Changing the counts of an existing row is done through
     * updateBalanceCount.
     */
    public static void addBalanceCount(Context context, BalanceCountBean bean) {
        LogUtil.logDebug("StatisticsDBHandler", "addBalanceCount begin");
        try {
            ContentValues values = new ContentValues();
            values.put("start_time", Long.valueOf(bean.getStartTime()));
            values.put("end_time", Long.valueOf(bean.getEndTime()));
            values.put("post_count", Long.valueOf(bean.getPostCount()));
            values.put("success_count", Long.valueOf(bean.getSuccessCount()));
            values.put("fail_count", Long.valueOf(bean.getFailCount()));
            values.put("channel", bean.getChannel());
            insertRecord(context, "table_balance_of_account", values, appLockBalanceAccount, bean);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", "addBalanceCount error " + error);
        }
        LogUtil.logDebug("StatisticsDBHandler", "addBalanceCount finish.");
    }

    /**
     * Returns the first row matching start time, end time and channel, or null when none match or
     * the query fails. A null channel cannot be bound as a selection argument, so the query fails
     * in queryRecords and the result is null.
     */
    public static BalanceCountBean getBalanceCount(Context context, long startTime, long endTime, String channel) {
        LogUtil.logDebug("StatisticsDBHandler", "getBalanceCount start. startTime: %s, endTime: %s", Long.valueOf(startTime), Long.valueOf(endTime));
        Cursor cursor = null;
        BalanceCountBean bean = null;
        try {
            cursor = queryRecords(context, "table_balance_of_account", null, "start_time =? AND end_time =? AND channel=?", new String[]{String.valueOf(startTime), String.valueOf(endTime), channel}, null);
            if (cursor != null && cursor.moveToFirst()) {
                bean = new BalanceCountBean();
                bean.readCursor(cursor);
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsDBHandler", String.valueOf(e));
        } finally {
            closeCursor(cursor);
            LogUtil.logDebug("StatisticsDBHandler", "getBalanceCount finish. bean: %s", bean);
        }
        return bean;
    }

    /**
     * Returns every balance row whose end_time is before currentTime. The query sorts by end_time
     * descending and the loop reads from last to first, so the list comes out ascending. Example:
     * stored end times 30, 20, 10 return beans in the order 10, 20, 30. Empty list on error.
     */
    public static List<BalanceCountBean> getBalanceCountList(Context context, long currentTime) {
        LogUtil.logDebug("StatisticsDBHandler", "getBalanceCountList start. currentTime: %s", Long.valueOf(currentTime));
        List<BalanceCountBean> beanList = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = queryRecords(context, "table_balance_of_account", null, "end_time < ?", new String[]{String.valueOf(currentTime)}, "end_time desc");
            if (cursor != null && cursor.moveToLast()) {
                do {
                    BalanceCountBean bean = new BalanceCountBean();
                    bean.readCursor(cursor);
                    beanList.add(bean);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsDBHandler", String.valueOf(e));
        } finally {
            closeCursor(cursor);
            LogUtil.logDebug("StatisticsDBHandler", "getTypeList finish. typeList: %s", beanList);
        }
        return beanList;
    }

    /**
     * Deletes the given balance rows by row id under the balance table lock; a null or empty list
     * does nothing.
     */
    public static <T extends StatisticBean> void clearUploadedBalanceCount(Context context, List<T> balanceCountList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of Balance. start");
        deleteByIds(context, "table_balance_of_account", balanceCountList, appLockBalanceAccount);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of Balance. end");
    }

    /**
     * Overwrites, rather than adds to, the post, success and fail counts of the rows matching the
     * bean's start time, end time and channel. When no row matches, nothing is written and no row
     * is created.
     */
    public static void updateBalanceCount(Context context, BalanceCountBean updateBean) {
        LogUtil.logDebug("StatisticsDBHandler", "updateBalanceCount begin.");
        if (updateBean == null) {
            LogUtil.logDebug("StatisticsDBHandler", "updateBalanceCount updateBean is null");
            return;
        }
        try {
            String[] selectionArgs = {String.valueOf(updateBean.getStartTime()), String.valueOf(updateBean.getEndTime()), updateBean.getChannel()};
            ContentValues values = new ContentValues();
            values.put("post_count", Long.valueOf(updateBean.getPostCount()));
            values.put("success_count", Long.valueOf(updateBean.getSuccessCount()));
            values.put("fail_count", Long.valueOf(updateBean.getFailCount()));
            updateRecords(context, "table_balance_of_account", values, "start_time =? AND end_time =? AND channel =?", selectionArgs, appLockBalanceAccount);
        } catch (Exception error) {
            LogUtil.logError("StatisticsDBHandler", String.valueOf(error));
        } finally {
            LogUtil.logDebug("StatisticsDBHandler", "updateBalanceCount: finish.");
        }
    }

    /**
     * Each clearUploaded method removes the listed rows of one table by their row ids under that
     * table's own lock, typically after a successful upload; null or empty lists do nothing.
     */
    public static <T extends StatisticBean> void clearUploadedAppStart(Context context, List<T> appStartList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of AppStart. start");
        deleteByIds(context, "table_app_start", appStartList, appLockAppStart);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of AppStart. end");
    }

    public static <T extends StatisticBean> void clearUploadedUserAction(Context context, List<T> userActionList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of UserAction. start");
        deleteByIds(context, "table_action", userActionList, appLockUserAction);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of UserAction. end");
    }

    public static <T extends StatisticBean> void clearUploadedDownloadAction(Context context, List<T> downloadActionList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of DownloadAction. start");
        deleteByIds(context, "table_download_action_app", downloadActionList, appLockDownloadAction);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of DownloadAction. end");
    }

    public static <T extends StatisticBean> void clearUploadedAppLog(Context context, List<T> appLogList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of AppLog. start");
        deleteByIds(context, "table_app_log", appLogList, appLockAppLog);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of AppLog. end");
    }

    public static <T extends StatisticBean> void clearUploadedBaseEvent(Context context, List<T> baseEventList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of BaseEvent. start");
        deleteByIds(context, "table_base_event", baseEventList, appLockBaseEvent);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of BaseEvent. end");
    }

    public static <T extends StatisticBean> void clearUploadedPageVisit(Context context, List<T> pageVisitList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of PageVisit. start");
        deleteByIds(context, "table_page_visit", pageVisitList, appLockPageVisit);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of PageVisit. end");
    }

    public static <T extends StatisticBean> void clearUploadedException(Context context, List<T> exceptionList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of Exception. start");
        deleteByIds(context, "table_exception", exceptionList, appLockException);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of Exception. end");
    }

    /**
     * Takes one bean instead of a list and wraps it; a null bean makes getRowId throw inside
     * deleteByIds, which is caught and logged there.
     */
    public static <T extends StatisticBean> void clearUploadedSpecialAppStart(Context context, T uploadedBean) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of SpecialAppStart. start");
        List<T> uploadList = new LinkedList<>();
        uploadList.add(uploadedBean);
        deleteByIds(context, "table_special_app_start", uploadList, appLockSpecialAppStart);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of SpecialAppStart. end");
    }

    public static <T extends StatisticBean> void clearUploadedCommonInfo(Context context, List<T> commonInfoList) {
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of CommonInfo. start");
        deleteByIds(context, "common_info", commonInfoList, appLockCommon);
        LogUtil.logDebug("StatisticsDBHandler", "clear uploaded info of CommonInfo. end");
    }

    /**
     * Builds one "_id IN (...)" statement from the row ids and runs it as a single delete.
     * Example: row ids 4 and 9 first build "_id IN (4,9," and the last comma is then replaced,
     * giving "_id IN (4,9)". The ids are numbers, so they are appended directly without bind args,
     * and duplicates do no harm. The empty check matters: with no ids, the replace would turn "("
     * into ")" and give an invalid statement.
     */
    private static <T extends StatisticBean> void deleteByIds(Context context, String tableName, List<T> infoList, Object appLock) {
        if (infoList != null && infoList.size() != 0) {
            try {
                StringBuilder selectionBuilder = new StringBuilder("_id");
                selectionBuilder.append(" IN (");
                for (T info : infoList) {
                    selectionBuilder.append(info.getRowId());
                    selectionBuilder.append(",");
                }
                // Replace the trailing comma with the closing parenthesis.
                deleteRecords(context, tableName, selectionBuilder.replace(selectionBuilder.length() - 1, selectionBuilder.length(), ")").toString(), (String[]) null, appLock);
            } catch (Exception error) {
                LogUtil.logError("StatisticsDBHandler", String.valueOf(error));
            } finally {
                LogUtil.logDebug("StatisticsDBHandler", "updateBalanceCount: finish.");
            }
        }
    }

    /**
     * Accepts null and already closed cursors, and logs rather than throws on failure, so it can
     * run from finally blocks.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsDBHandler", "closeCursor error " + e);
        }
    }

    /**
     * Empties every table named in DBConstants.tableNames, one at a time. Errors for one table are
     * logged inside delAllInfoOfTable, so the loop goes on to the next table.
     */
    public static void delCpTables(Context context) {
        LogUtil.logDebug("StatisticsDBHandler", "delCpTables start.");
        try {
            for (String tableName : DBConstants.tableNames) {
                delAllInfoOfTable(context, tableName);
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsDBHandler", "delCpTables: " + e);
        }
        LogUtil.logDebug("StatisticsDBHandler", "delCpTables end.");
    }

    /**
     * Deletes all rows of the table under cpLock. Unlike insertRecord, deleteRecords,
     * updateRecords and queryRecords, it closes the database object it got from DatabaseHelper
     * afterwards.
     */
    private static void delAllInfoOfTable(Context context, String tableName) {
        synchronized (cpLock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getDatabase(context);
                db.delete(tableName, null, null);
            } catch (Exception e) {
                LogUtil.logError("StatisticsDBHandler", "delAllInfoOfTable: " + e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Returns the new row id, or -1 when the context is null or the insert throws;
     * SQLiteDatabase.insert itself also returns -1 when it fails without throwing. The caller's
     * lock object serializes writes to that table.
     */
    static long insertRecord(Context context, String tableName, ContentValues values, Object appLock, StatisticBean bean) {
        boolean timeSwitchOn = BaseSettingConfig.sIsTimeSwitchOn;
        long rowId = -1;
        if (context == null) {
            LogUtil.logError("StatisticsDBHandler", "the context is null !!!");
            return -1;
        }
        LogUtil.logDebug("StatisticsDBHandler", "%s insert start.", tableName);
        synchronized (appLock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getDatabase(context);
                // setTransactionSuccessful is only reached if the insert did not throw, so
                // endTransaction commits on success and rolls back otherwise.
                db.beginTransaction();
                rowId = db.insert(tableName, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.logError("StatisticsDBHandler", "%s insert error, %s", tableName, Log.getStackTraceString(e));
            } finally {
                // endTransaction runs in finally so the transaction is never left open; its own
                // failure is printed instead of thrown, so the method still returns normally.
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.logDebug("StatisticsDBHandler", "%s insert finish.", tableName);
            }
        }
        return rowId;
    }

    /**
     * Returns the number of rows deleted, or 0 when the context is null or the delete throws. A
     * null selection deletes every row of the table; the callers here always pass one.
     */
    static int deleteRecords(Context context, String tableName, String selection, String[] selectionArgs, Object appLock) {
        int rows = 0;
        if (context == null) {
            LogUtil.logError("StatisticsDBHandler", "the context is null !!!");
            return 0;
        }
        LogUtil.logDebug("StatisticsDBHandler", "%s delete start.", tableName);
        synchronized (appLock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getDatabase(context);
                db.beginTransaction();
                rows = db.delete(tableName, selection, selectionArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.logError("StatisticsDBHandler", "%s delete error, %s", tableName, Log.getStackTraceString(e));
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.logDebug("StatisticsDBHandler", "%s delete finish.", tableName);
            }
        }
        return rows;
    }

    /**
     * Returns the number of rows changed, or 0 when the context is null or the update throws. It
     * uses the same lock and transaction steps as insertRecord and deleteRecords.
     */
    static int updateRecords(Context context, String tableName, ContentValues values, String whereClause, String[] whereArgs, Object appLock) {
        int rows = 0;
        if (context == null) {
            LogUtil.logError("StatisticsDBHandler", "the context is null !!!");
            return 0;
        }
        LogUtil.logDebug("StatisticsDBHandler", "%s update start.", tableName);
        synchronized (appLock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getDatabase(context);
                db.beginTransaction();
                rows = db.update(tableName, values, whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.logError("StatisticsDBHandler", "%s update error, %s", tableName, Log.getStackTraceString(e));
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.logDebug("StatisticsDBHandler", "%s update finish.", tableName);
            }
        }
        return rows;
    }

    /**
     * Same query with no row limit.
     */
    static Cursor queryRecords(Context context, String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return queryRecords(context, tableName, columns, selection, selectionArgs, orderBy, null);
    }

    /**
     * Unlike the write helpers, it takes no lock. The transaction ends before the method returns,
     * so it does not cover the caller's reading of the cursor. The returned cursor is open and may
     * be null; every caller in this class closes it with closeCursor.
     */
    static Cursor queryRecords(Context context, String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = null;
        if (context == null) {
            LogUtil.logError("StatisticsDBHandler", "the context is null !!!");
            return null;
        }
        LogUtil.logDebug("StatisticsDBHandler", "%s query start.", tableName);
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getDatabase(context);
            db.beginTransaction();
            // groupBy and having are always null here, which is why callers that need grouping
            // write GROUP BY into the selection text.
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, orderBy, limit);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logError("StatisticsDBHandler", "%s query error, %s", tableName, Log.getStackTraceString(e));
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtil.logDebug("StatisticsDBHandler", "%s query finish.", tableName);
        }
        return cursor;
    }
}
