/*
 * Font category whose sync identity and category id are both the inherited id, so database syncing
 * matches rows by that id.
 */
package com.coloros.oversea.category.font;

import com.coloros.common.utils.DbSyncUtils;
import com.coloros.oversea.category.base.data.EffectCategoryBean;

public class FontCategoryBean extends EffectCategoryBean implements DbSyncUtils.DataIdentity {

    @Override
    public Object getIdentity() {
        return getCategoryId();
    }

    /**
     *get categoryId
     * @return categoryId 主键
     */
    public Integer getCategoryId() {
        return getId();
    }

}
