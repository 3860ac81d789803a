package com.coloros.videoeditor.music;

import com.coloros.videoeditor.BaseView;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.music.data.category.BaseCategoryInfo;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

import java.util.List;

/**
 * Encapsulates music library contract.
 */
public interface MusicLibraryContract {
    /**
     * Encapsulates View information.
     */
    interface View extends BaseView<Presenter> {
        /**
         * Displays categories.
         *
         * @param categories category list
         */
        void showCategories(List<BaseCategoryInfo> categories);

        /**
         * Displays error information.
         *
         * @param error error type
         */
        void showError(int error);
    }

    /**
     * Encapsulates Presenter information.
     */
    interface Presenter {
        /**
         * Requests the list of categories.
         */
        void requestCategory();
    }

    /**
     * Encapsulates list View information.
     */
    interface ListView extends BaseView<ListPresenter> {
        /**
         * Displays items data.
         *
         * @param items    music list
         * @param strategy current category, may be null
         * @param append   Specifies whether to append the data
         */
        void showItemList(List<BaseMusicEntity> items, MusicCategoryStrategyInfo strategy, boolean append);

        /**
         * Returns error information.
         *
         * @param error error code
         */
        void showError(int error);
    }

    /**
     * Encapsulates ListPresenter information.
     */
    interface ListPresenter {
        /**
         * Requests category item list.
         *
         * @param category    category id
         * @param offset      begin offset
         * @param categoryKey category key
         * @param append      Specifies whether to append the data.
         */
        void requestCategoryItemList(int category, int offset, String categoryKey, boolean append);
    }

    /**
     * ItemClickListener is the click listener when you click on a list item.
     *
     * @param <T> A type that describes this listener
     */
    interface ItemClickListener<T> {
        /**
         * onItemClick.
         *
         * @param position position
         * @param item     t
         * @param viewType view type
         */
        void onItemClick(int position, T item, int viewType);

        /**
         * onItemDataClick.
         *
         * @param item     object
         * @param dataType data type
         */
        default void onItemDataClick(MusicData<?> item, String dataType) {
        }
    }
}
