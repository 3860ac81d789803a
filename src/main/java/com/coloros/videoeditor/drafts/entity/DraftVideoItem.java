/*
 * Video-divider item with a DraftInfo payload; its constructor fixes null data and type 0.
 */
package com.coloros.videoeditor.drafts.entity;

import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;

/**
 *
 * description 视频分割item
 */
public class DraftVideoItem extends BaseDraftItem<DraftInfo> {

    protected DraftVideoItem() {
        super(null, 0);
    }
}
