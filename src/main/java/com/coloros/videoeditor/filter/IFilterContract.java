package com.coloros.videoeditor.filter;

import com.coloros.videoeditor.BaseView;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.List;

/**
 * Pairs the filter view with its presenter. View calls may be skipped if the view is gone.
 */
public interface IFilterContract {
    interface View extends BaseView<IFilterContract.Presenter> {
        /**
         * refresh view after data load over
         */
        void showFilters(List<FilterEntity> filterEntityList);

        /**
         * load drawable for icon
         */
        void loadIconDrawable(final int categoryId);

    }

    interface Presenter {
        /**
         * get data by presenter
         */
        void loadData(int categoryId, int number, int offset);
    }
}
