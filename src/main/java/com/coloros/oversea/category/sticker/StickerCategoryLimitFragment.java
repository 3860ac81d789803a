/*
 * Shows only the sticker categories tied to an overseas task, dropping every item whose overseas
 * task id is 0 before the base fragment updates its list.
 */
package com.coloros.oversea.category.sticker;

import com.coloros.videoeditor.sticker.data.StickerCategoryBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerCategoryLimitFragment extends StickerCategoryFragment {

    @Override
    @SuppressWarnings("unchecked")
    protected void updateCategoryList(List items) {
        // Filtering works on a copy, so the caller's list is not changed.
        List<StickerCategoryBean> limitItems = new ArrayList<>(items);
        Iterator<StickerCategoryBean> iterator = limitItems.iterator();
        while (iterator.hasNext()) {
            StickerCategoryBean categoryBean = iterator.next();
            if (categoryBean.getOverseasTaskId() == 0) {
                iterator.remove();
            }
        }
        super.updateCategoryList(limitItems);
    }

}
