/*
 * Snapping helper for a sticker's y movement that applies the combined move. It pairs its own y
 * delta with the x result that StickerMoveXAlignUtil left in the shared StickerRectListener
 * fields. The current sticker is translated when either axis needs a move, and the preview
 * vibrates when either axis snapped.
 */
package com.coloros.videoeditor.editor;

import android.graphics.PointF;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.utils.AbstractAutoAlignUtil;

class StickerMoveYAlignUtil extends AbstractAutoAlignUtil{
    final StickerRectListener rectListener;

    StickerMoveYAlignUtil(StickerRectListener rectListener, float autoAlignDistance, float slopDistance){
        super(autoAlignDistance, slopDistance);
        this.rectListener = rectListener;
    }

    @Override
    public void onAutoAlign(boolean isNeedMove, float finalDelta, boolean isAutoAlign) {
        Debugger.d("EditorActivity_TAG", "doAction,Y isNeedMove："  +  isNeedMove + ",finalDel:" + finalDelta + ",isAutoAlign:" + isAutoAlign);
        if(isNeedMove||rectListener.stickerEdited){
            PointF finalPointF = new PointF(rectListener.accumulatedScale, finalDelta);
            Debugger.d("EditorActivity_TAG", "doAction,finalPointF：" + finalPointF);
            // With no current sticker nothing moves, though the vibration below can still run.
            if(rectListener.editorActivity.previewView.getCurrSticker() != null){
                rectListener.editorActivity.previewView.getCurrSticker().translateStcker(finalPointF);
            }
            if(isAutoAlign||rectListener.rotationChanged) {
                rectListener.editorActivity.previewView.vibrate();
            }
        }
    }
}
