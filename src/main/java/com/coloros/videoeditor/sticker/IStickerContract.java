/*
 * Pairs the sticker list view with its presenter: the view receives loaded stickers, categories,
 * errors and tab changes, while the presenter offers cancelling and liking a sticker.
 */
package com.coloros.videoeditor.sticker;

import com.coloros.videoeditor.BaseView;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.sticker.data.StickerLikeStatusBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.pribelio.statistic.impl.StickerStatistics;

import java.util.List;

public interface IStickerContract {
    interface View extends BaseView<Presenter> {
        /**
         * responseData is null when the list comes from the local cache rather than a request.
         */
        void onStickerListLoaded(List list, HttpResponseData<StickerResponseData> responseData);

        void onCategoriesLoaded(List<StickerCategoryBean> categories);

        void onListError(int errorCode, HttpResponseData<StickerResponseData> responseData);

        void onTabSelected(int position);

        void onTabUnselected(int position);
    }

    interface Presenter {
        void cancel();

        void likeSticker(StickerLikeStatusBean data, StickerStatistics statistics, String title,
                    Object object);
    }
}
