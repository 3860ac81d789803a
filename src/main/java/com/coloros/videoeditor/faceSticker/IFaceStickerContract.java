package com.coloros.videoeditor.faceSticker;

import com.coloros.videoeditor.BaseView;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;

import java.util.List;

/**
 * Pairs the sticker view with its presenter. View calls come from the presenter's load callbacks
 * and are skipped once the view is gone.
 */
public interface IFaceStickerContract {

    /**
     * interface view to presenter
     */
    interface View extends BaseView<IFaceStickerContract.Presenter> {
        /**
         * refresh view after loadData() success
         */
        void showFaceStickers(List<FaceStickerEntity> faceStickerList);

        /**
         * load drawable for icon
         */
        void loadIconDrawable(final int categoryId);
    }

    /**
     * interface presenter to view
     */
    interface Presenter {
        /**
         * 加载表情数据
         *
         * @param categoryId 类别ID
         * @param number     表示返回结果中表情的个数
         * @param offset     表情下标偏移
         */
        void loadData(int categoryId, int number, int offset);
    }
}
