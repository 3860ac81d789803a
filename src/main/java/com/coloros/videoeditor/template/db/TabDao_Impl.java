/*
 * Maps `TabEntity` objects to rows of the `tabEntity` table and back, using Room's
 * prepared-statement adapters and cursor reads. Inserts and updates bind the entity's fields to
 * numbered placeholders, and each write runs inside its own transaction. Queries read the same
 * fourteen columns by name and build one entity per row. A single `StringMapConverter` is shared
 * by writes and reads: it turns the entity's extra-params map into the text of the `attachment`
 * column, and turns that text back into a map.
 */
package com.coloros.videoeditor.template.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.common.room.converter.StringMapConverter;
import com.coloros.videoeditor.template.db.entity.TabEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TabDao_Impl implements TabDao {
  /**
   * Every transaction, statement and cursor in this DAO goes through this database.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<TabEntity> insertionAdapter;

  /**
   * One converter serves the insert and update binders and both queries, so a map written by
   * either binder is read back by the same `revert` logic.
   */
  private final StringMapConverter stringMapConverter;

  private final EntityDeletionOrUpdateAdapter<TabEntity> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<TabEntity> updateAdapter;

  public TabDao_Impl(RoomDatabase roomDatabase) {
    this.stringMapConverter = new StringMapConverter();
    this.database = roomDatabase;
    // `INSERT OR REPLACE` means that when a row would break a uniqueness constraint, the existing
    // row is deleted and the new one is written instead of the insert failing.
    this.insertionAdapter = new EntityInsertionAdapter<TabEntity>(roomDatabase) {
        @Override
        public String createQuery() {
          // The column order here sets placeholder numbers 1 to 14, and `bind` below must use
          // exactly those indices; adding a column means changing both places in step.
          return "INSERT OR REPLACE INTO `tabEntity` (`tab_id`,`name`,`exp_id`,`exp_param`,`attachment`,`number`,`sum`,`offset`,`default`,`tab_type`,`label_id`,`label_name`,`is_desktopIcon`,`show_label`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        
        @Override
        public void bind(SupportSQLiteStatement statement, TabEntity entity) {
          // Each nullable string is bound as SQL NULL when absent, because `bindString` does not
          // take null.
          if (entity.getTabId() == null) {
            statement.bindNull(1);
          } else {
            statement.bindString(1, entity.getTabId());
          } 
          if (entity.getName() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, entity.getName());
          } 
          if (entity.getExpId() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, entity.getExpId());
          } 
          if (entity.getExpParam() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, entity.getExpParam());
          } 
          // The extra-params map is stored as a string in the `attachment` column; a null result
          // from the converter is written as NULL.
          String str = TabDao_Impl.this.stringMapConverter.convert(entity.getExtraParams());
          if (str == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, str);
          } 
          // The int fields are widened to long for binding. They are read back with `getInt`, so
          // values stay within int range.
          statement.bindLong(6, entity.getNumber());
          statement.bindLong(7, entity.getSum());
          statement.bindLong(8, entity.getOffset());
          statement.bindLong(9, entity.getDefaultValue());
          statement.bindLong(10, entity.getTabType());
          if (entity.getLabelId() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, entity.getLabelId());
          } 
          if (entity.getLabelName() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, entity.getLabelName());
          } 
          // SQLite has no boolean type, so `true` is stored as 1 and `false` as 0; the queries
          // below read any nonzero value as `true`.
          long desktopIcon = entity.getDesktopIcon() ? 1 : 0;
          statement.bindLong(13, desktopIcon);
          statement.bindLong(14, entity.getShowLabel());
        }
      };
    // Deletes match on `tab_id` only, so the entity's other fields play no part in the delete.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TabEntity>(roomDatabase) {
        @Override
        public String createQuery() {
          return "DELETE FROM `tabEntity` WHERE `tab_id` = ?";
        }
        
        @Override
        public void bind(SupportSQLiteStatement statement, TabEntity entity) {
          if (entity.getTabId() == null) {
            statement.bindNull(1);
          } else {
            statement.bindString(1, entity.getTabId());
          } 
        }
      };
    // Fifteen placeholders: 1 to 14 set the columns, and 15 is the `WHERE` key. `OR ABORT` makes a
    // constraint violation fail this statement.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<TabEntity>(roomDatabase) {
        @Override
        public String createQuery() {
          return "UPDATE OR ABORT `tabEntity` SET `tab_id` = ?,`name` = ?,`exp_id` = ?,`exp_param` = ?,`attachment` = ?,`number` = ?,`sum` = ?,`offset` = ?,`default` = ?,`tab_type` = ?,`label_id` = ?,`label_name` = ?,`is_desktopIcon` = ?,`show_label` = ? WHERE `tab_id` = ?";
        }
        
        @Override
        public void bind(SupportSQLiteStatement statement, TabEntity entity) {
          if (entity.getTabId() == null) {
            statement.bindNull(1);
          } else {
            statement.bindString(1, entity.getTabId());
          } 
          if (entity.getName() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, entity.getName());
          } 
          if (entity.getExpId() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, entity.getExpId());
          } 
          if (entity.getExpParam() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, entity.getExpParam());
          } 
          String str = TabDao_Impl.this.stringMapConverter.convert(entity.getExtraParams());
          if (str == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, str);
          } 
          statement.bindLong(6, entity.getNumber());
          statement.bindLong(7, entity.getSum());
          statement.bindLong(8, entity.getOffset());
          statement.bindLong(9, entity.getDefaultValue());
          statement.bindLong(10, entity.getTabType());
          if (entity.getLabelId() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, entity.getLabelId());
          } 
          if (entity.getLabelName() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, entity.getLabelName());
          } 
          long desktopIcon = entity.getDesktopIcon() ? 1 : 0;
          statement.bindLong(13, desktopIcon);
          statement.bindLong(14, entity.getShowLabel());
          // WHERE `tab_id` = ?
          if (entity.getTabId() == null) {
            statement.bindNull(15);
          } else {
            statement.bindString(15, entity.getTabId());
          } 
        }
      };
  }
  
  /**
   * Inserts the whole list in one transaction and returns the new row IDs in list order. If any
   * insert throws, nothing from the list is kept.
   */
  @Override
  public List<Long> insertAll(List<TabEntity> tabs) {
    // Room checks here that this blocking call is not being made while a suspending (coroutine)
    // transaction is active.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      List<Long> list = this.insertionAdapter.insertAndReturnIdsList(tabs);
      // Marking success before `endTransaction` is what commits. If an exception skips this line,
      // `endTransaction` in the `finally` block rolls everything back.
      this.database.setTransactionSuccessful();
      return list;
    } finally {
      this.database.endTransaction();
    } 
  }
  
  @Override
  public int updateAll(List<TabEntity> tabs) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // `handleMultiple` adds up the rows changed by each entity's update. For example, for three
      // tabs of which two ids exist in the table, the count is 2; an entity with no matching row
      // adds 0.
      int count = 0 + this.updateAdapter.handleMultiple(tabs);
      this.database.setTransactionSuccessful();
      return count;
    } finally {
      this.database.endTransaction();
    } 
  }
  
  @Override
  public int updateTab(TabEntity tab) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The result is 1 when a row with the entity's `tab_id` exists, otherwise 0.
      int count = 0 + this.updateAdapter.handle(tab);
      this.database.setTransactionSuccessful();
      return count;
    } finally {
      this.database.endTransaction();
    } 
  }
  
  @Override
  public List<TabEntity> queryAll() {
    // The query takes zero arguments; `acquire` may hand back a pooled query object, which is why
    // `release` in the `finally` block is required.
    RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM tabEntity", 0);
    this.database.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.database, roomSQLiteQuery, false, null);
    try {
      // Column indices are looked up once by name before the loop. A missing column throws here
      // rather than giving wrong reads.
      int tabIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tab_id");
      int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int expIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exp_id");
      int expParamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exp_param");
      int attachmentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment");
      int numberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number");
      int sumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sum");
      int offsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offset");
      int defaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "default");
      int tabTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tab_type");
      int labelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label_id");
      int labelNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label_name");
      int desktopIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_desktopIcon");
      int showLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_label");
      // The list is sized to the row count up front, so it does not grow while rows are added.
      ArrayList<TabEntity> arrayList = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        TabEntity tabEntity = new TabEntity();
        tabEntity.setTabId(cursor.getString(tabIdIndex));
        tabEntity.setName(cursor.getString(nameIndex));
        tabEntity.setExpId(cursor.getString(expIdIndex));
        tabEntity.setExpParam(cursor.getString(expParamIndex));
        String attachment = cursor.getString(attachmentIndex);
        // Turns the stored `attachment` text back into the extra-params map; a NULL column passes
        // null to `revert`.
        tabEntity.setExtraParams((Map) this.stringMapConverter.revert(attachment));
        tabEntity.setNumber(cursor.getInt(numberIndex));
        tabEntity.setSum(cursor.getInt(sumIndex));
        tabEntity.setOffset(cursor.getInt(offsetIndex));
        tabEntity.setDefaultValue(cursor.getInt(defaultIndex));
        tabEntity.setTabType(cursor.getInt(tabTypeIndex));
        tabEntity.setLabelId(cursor.getString(labelIdIndex));
        tabEntity.setLabelName(cursor.getString(labelNameIndex));
        // Any nonzero stored value becomes `true`, which matches the 1/0 written by the binders.
        tabEntity.setDesktopIcon(cursor.getInt(desktopIconIndex) != 0);
        tabEntity.setShowLabel(cursor.getInt(showLabelIndex));
        arrayList.add(tabEntity);
      } 
      return arrayList;
    } finally {
      // The cursor is closed before the query is released, and both run even when reading a row
      // throws.
      cursor.close();
      roomSQLiteQuery.release();
    } 
  }
  
  @Override
  public TabEntity queryById(String tabId) {
    // The table is written `TabEntity` here but `tabEntity` elsewhere; both refer to the same
    // table because SQLite table names ignore case.
    RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM TabEntity WHERE tab_id = ?", 1);
    if (tabId == null) {
      roomSQLiteQuery.bindNull(1);
    } else {
      roomSQLiteQuery.bindString(1, tabId);
    } 
    this.database.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.database, roomSQLiteQuery, false, null);
    try {
      int tabIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tab_id");
      int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int expIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exp_id");
      int expParamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exp_param");
      int attachmentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment");
      int numberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number");
      int sumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sum");
      int offsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offset");
      int defaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "default");
      int tabTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tab_type");
      int labelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label_id");
      int labelNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label_name");
      int desktopIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_desktopIcon");
      int showLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_label");
      TabEntity tabEntity;
      // Only the first row is read; any further rows are ignored. An empty cursor leads to the
      // null result.
      if (cursor.moveToFirst()) {
        tabEntity = new TabEntity();
        tabEntity.setTabId(cursor.getString(tabIdIndex));
        tabEntity.setName(cursor.getString(nameIndex));
        tabEntity.setExpId(cursor.getString(expIdIndex));
        tabEntity.setExpParam(cursor.getString(expParamIndex));
        String attachment = cursor.getString(attachmentIndex);
        tabEntity.setExtraParams((Map) this.stringMapConverter.revert(attachment));
        tabEntity.setNumber(cursor.getInt(numberIndex));
        tabEntity.setSum(cursor.getInt(sumIndex));
        tabEntity.setOffset(cursor.getInt(offsetIndex));
        tabEntity.setDefaultValue(cursor.getInt(defaultIndex));
        tabEntity.setTabType(cursor.getInt(tabTypeIndex));
        tabEntity.setLabelId(cursor.getString(labelIdIndex));
        tabEntity.setLabelName(cursor.getString(labelNameIndex));
        tabEntity.setDesktopIcon(cursor.getInt(desktopIconIndex) != 0);
        tabEntity.setShowLabel(cursor.getInt(showLabelIndex));
      } else {
        tabEntity = null;
      } 
      return tabEntity;
    } finally {
      cursor.close();
      roomSQLiteQuery.release();
    } 
  }
}
