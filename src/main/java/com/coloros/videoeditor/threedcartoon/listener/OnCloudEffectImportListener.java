package com.coloros.videoeditor.threedcartoon.listener;

import com.coloros.videoeditor.editor.pojo.template.TemplateCloudEffectInfo;
import com.coloros.videoeditor.gallery.data.MediaItem;

import java.util.List;

/**
 * Receives progress and the final result of importing cloud effect files into the editor's media
 * lists.
 */
public interface OnCloudEffectImportListener {
    /**
     * 云端效果文件导入进度回调
     *
     * @param progress 导入进度
     */
    void onImportProgress(int progress);

    /**
     * 云端效果文件导入结束回调
     *
     * @param mediaIdList 导入的效果信息集合
     * @param mediaList 导入的媒体集合
     */
    void onEffectsImported(List<TemplateCloudEffectInfo> mediaIdList, List<MediaItem> mediaList);
}
