/*
 * Defines caption editing operations: adding, selecting, updating, removing and restyling
 * captions, setting their text and time range, committing or undoing edits, and showing or hiding
 * the caption panel. Because it extends the caption UI controller's thumbnail listener, any
 * implementer must also handle that controller's thumbnail callbacks.
 */
package com.coloros.videoeditor.editor;

import com.coloros.videoeditor.editor.ui.uicontroller.EditorCaptionUIController;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;

public interface ICaptionStickerEditor extends EditorCaptionUIController.OnThumbnailListener {
    void addCaption(BaseCaption caption);

    /**
     * Start and end are long values, while setCaptionTextAt below takes its time as an int.
     */
    void setCaptionTimeRange(long startTime, long endTime);

    void updateCaptionAt(BaseCaption caption, int position);

    void applyCaptionChange(BaseCaption caption, boolean finished, boolean showPanel);

    void setCaptionSelected(BaseCaption caption, boolean selected);

    void setCaptionTextAt(String text, int time);

    void applyTimelineEffect(boolean visible, BaseVideoTimelineEffect effect);

    void setCaptionStyle(int style);

    void removeCaption(BaseCaption caption);

    void selectCaption(BaseCaption caption);

    void setCaptionText(String text);

    void onDone();

    void refreshCaptions();

    void hideCaptionPanel();

    boolean isCaptionEditing();

    boolean isCaptionVisible();

    boolean isCaptionLocked();

    void commitCaptionEdit();

    boolean hasCaptionChanges();

    boolean canUndoCaption();

    void undoCaption();

    int getCaptionCount();

    void onCaptionStart();

    boolean isCaptionPanelShown();

    void onCaptionEnd();

    void onCaptionReset();
}
