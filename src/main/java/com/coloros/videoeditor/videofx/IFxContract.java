/*
 * Pairs the effect screen's View with its Presenter: the presenter starts loads and answers
 * through the View's four callbacks.
 */
package com.coloros.videoeditor.videofx;

import com.coloros.videoeditor.BaseView;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.coloros.videoeditor.videofx.data.FxResponseData;

import java.util.List;

public interface IFxContract {
    interface View extends BaseView<Presenter> {

        void showCategories(List<FxCategoryBean> categoryList);

        /**
         * Receives the failure code when categories fail to load: either the server's code or 1281
         * for an empty response.
         */
        void loadIconDrawable(int errorCode);

        void showFxs(List<FxEntity> fxList, FxResponseData fxResponseData);

        void onFxError(int errorCode);

    }

    interface Presenter {
        void loadFxsByCategory(int categoryId, int number, int offset);

        void loadCategories();
    }
}
