/*
 * Data access contract for card rows grouped by tab: query, bulk insert, delete.
 */
package com.coloros.videoeditor.template.db;

import com.coloros.videoeditor.template.db.entity.CardEntity;

import java.util.List;

public interface CardDao {
    List<CardEntity> queryByTabId(final String tabId);

    List<Long> insertAll(List<CardEntity> cards);

    void deleteByTabId(String tabId);
}
