/*
 * Snapping helper for sticker rotation. When the base class reports that a move is needed, it
 * rotates the preview's current sticker by finalDelta around the listener's assetAnchor. It
 * vibrates the preview when the base reports a snap.
 */
package com.coloros.videoeditor.editor;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.utils.AbstractAutoAlignUtil;

class StickerRotateAlignUtil extends AbstractAutoAlignUtil{
    final StickerRectListener rectListener;

    StickerRotateAlignUtil(StickerRectListener rectListener, float autoAlignDistance, float slopDistance){
        super(autoAlignDistance, slopDistance);
        this.rectListener = rectListener;
    }

    @Override
    public void onAutoAlign(boolean isNeedMove, float finalDelta, boolean isAutoAlign) {
        Debugger.d("EditorActivity_TAG", "doAction,rotate isNeedMove："  +  isNeedMove + ",finalDet:" + finalDelta + ",isAutoAlign:" + isAutoAlign);
        if(isNeedMove){
            rectListener.editorActivity.previewView.getCurrSticker().rotateSticker(finalDelta, rectListener.assetAnchor);
            if(isAutoAlign){
                rectListener.editorActivity.previewView.vibrate();
            }
        }
    }
}
