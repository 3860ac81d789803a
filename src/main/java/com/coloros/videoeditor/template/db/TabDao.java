/*
 * Data access contract for tab rows: read all or one by id, bulk insert, update.
 */
package com.coloros.videoeditor.template.db;

import com.coloros.videoeditor.template.db.entity.TabEntity;

import java.util.List;

public interface TabDao {

    List<TabEntity> queryAll();

    TabEntity queryById(final String id);

    List<Long> insertAll(List<TabEntity> tabs);

    int updateAll(List<TabEntity> tabs);

    int updateTab(final TabEntity tab);
}
