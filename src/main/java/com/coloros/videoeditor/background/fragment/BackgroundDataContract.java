package com.coloros.videoeditor.background.fragment;

import com.coloros.videoeditor.BaseView;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;

import java.util.List;

/**
 * Contract interfaces between View and Presenter.
 */
public interface BackgroundDataContract {

    /**
     * Implemented by the screen that load results are reported to. BackgroundPresenter always
     * passes -1 to showError.
     */
    interface View extends BaseView<Presenter> {

        /**
         * Show error.
         *
         * @param errCode int.
         */
        void showError(int errCode);

        /**
         * Show background data.
         *
         * @param data List<BackgroundDataEntity>.
         */
        void showData(List<BackgroundDataEntity> data);
    }

    /**
     * load() returns nothing; results reach the view asynchronously through showData or showError.
     */
    interface Presenter {
        /**
         * Load data.
         */
        void load();
    }
}
