package com.coloros.oversea.category.base.viewmodel;

import com.coloros.common.base.BaseViewModel;
import com.coloros.oversea.category.base.data.EffectCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  oversea effect category ViewModel container .
 *
 *  @param <T> {@link EffectCategoryBean} and type of data .
 */
public abstract class EffectCategoryViewModel<T extends EffectCategoryBean> extends BaseViewModel<List<T>> {
    /**
     * The page of the category list last asked for.
     */
    protected int pageNum;

    public boolean isFirstPage() {
        // Page 0 counts as the first page.
        return pageNum == 0;
    }

    public void setPage(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * Subclasses override this to narrow which beans are kept.
     */
    protected boolean acceptBean(T bean) {
        return EffectCategoryBean.isValid(bean);
    }

    /**
     * A null input returns null, so callers can tell a missing list from one emptied by filtering.
     * Kept items stay in their original order.
     */
    protected List<T> filterList(List<T> originalList) {
        if (originalList == null) {
            return null;
        }

        List<T> filteredList = new ArrayList<>();

        for (T item : originalList) {
            if (!acceptBean(item)) {
                continue;
            }

            filteredList.add(item);
        }

        return filteredList;
    }
}
