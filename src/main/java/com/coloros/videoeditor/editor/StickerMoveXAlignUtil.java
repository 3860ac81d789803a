/*
 * Snapping helper for a sticker's x movement that moves nothing itself. It stores its result in
 * the shared StickerRectListener fields stickerEdited, accumulatedScale and rotationChanged.
 * StickerMoveYAlignUtil reads these to apply both axes in one translation, so this helper must run
 * before the y helper on each move.
 */
package com.coloros.videoeditor.editor;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.utils.AbstractAutoAlignUtil;

class StickerMoveXAlignUtil extends AbstractAutoAlignUtil{
    final StickerRectListener rectListener;

    StickerMoveXAlignUtil(StickerRectListener rectListener, float autoAlignDistance, float slopDistance){
        super(autoAlignDistance, slopDistance);
        this.rectListener = rectListener;
    }

    @Override
    public void onAutoAlign(boolean isNeedMove, float finalDelta, boolean isAutoAlign) {
        Debugger.d("EditorActivity_TAG", "doAction,X isNeedMove："  +  isNeedMove + ",finalDel:" + finalDelta + ",isAutoAlign:" + isAutoAlign);
        StickerRectListener listener = rectListener;
        listener.stickerEdited = isNeedMove;
        listener.accumulatedScale = finalDelta;
        listener.rotationChanged = isAutoAlign;
    }
}
