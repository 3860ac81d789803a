/*
 * Pairs the tone list screen's view and presenter: loadToneList ends either in showToneList with
 * the loaded tones or in removeBottomViews when loading fails.
 */
package com.coloros.videoeditor.textRead;

import com.coloros.videoeditor.BaseView;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;

import java.util.List;

public interface ITextReadContract {
    /**
     * 音色列表页面的View
     */
    interface View extends BaseView<Presenter> {
        /**
         * 展示声音列表
         *
         * @param toneDbEntityList 声音列表信息
         */
        void showToneList(List<ToneDbEntity> toneDbEntityList);

        /**
         * 获取音色列表失败时调用
         */
        void removeBottomViews();
    }

    /**
     * 音色列表页面的Presenter
     */
    interface Presenter {
        /**
         * 加载音色列表
         */
        void loadToneList();
    }
}
