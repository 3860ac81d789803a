package com.coloros.videoeditor.engine.ui.fx;

import android.graphics.Canvas;

import com.coloros.videoeditor.engine.ui.ClipModel;

/**
 * This interface is {@code IAttachDraw}
 */
public interface IAttachDraw {

    /**
     * This method is to Draw on Video Track.
     *
     * @param model the clip model of the track.
     * @param canvas the canvas to draw on.
     */
    void drawCover(ClipModel model, Canvas canvas);
}
