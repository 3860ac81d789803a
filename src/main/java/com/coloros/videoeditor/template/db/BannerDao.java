/*
 * Data access contract for banner rows grouped by tab: query, bulk insert, delete.
 */
package com.coloros.videoeditor.template.db;

import com.coloros.videoeditor.template.db.entity.BannerEntity;

import java.util.List;

public interface BannerDao {
    List<BannerEntity> queryByTabId(final String tabId);

    List<Long> insertAll(List<BannerEntity> banners);

    void deleteByTabId(String tabId);
}
