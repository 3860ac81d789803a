/*
 * Handles touch gestures on a caption template's frame in the editor preview. It finds the
 * template under a touch by testing sticker quads at the playhead, then moves, scales, rotates or
 * deletes it and redraws its outline. Each gesture maps screen points into timeline space with
 * unscalePoint, changes the sticker and every caption in the template together, and sets a pending
 * undo text that onMoved saves once. Snapping runs through three lazily built
 * AbstractAutoAlignUtil instances, whose callbacks apply the final change using the shared
 * captionTemplate, dragAnchorPoint and horizontal-align fields. Most handlers act only when the
 * top editor state implements ICaptionStickerEditor.
 */
package com.coloros.videoeditor.editor.listener;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.utils.AbstractAutoAlignUtil;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.PointFUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every gesture callback reads the selection from captionTemplate, so dragging, scaling or
 * deleting does nothing until setCaptionTemplate has been given a non-null template.
 */
public class CaptionTemplateRectListener implements EditorPreviewView.OnCaptionTemplateRectViewClickListener {
    /**
     * Cast to EditorActivity for hit testing, hand selection and the delete dialog, so it must be
     * that activity at runtime.
     */
    private Context context = null;
    private EditorEngine editorEngine = null;
    private OperationSaveHelper operationSaveHelper = null;
    private EditorPreviewView previewView = null;
    private EditorControlView controlView = null;
    /**
     * Undo text for the gesture in progress. Scale, rotate and drag handlers set it, and
     * removeCaptionTemplate sets it on an undoable delete. onMoved saves it and then nulls it, so
     * at most one undo entry is saved per gesture.
     */
    private String undoMessage = null;

    /**
     * The selected template, or null when nothing is selected; most handlers return early on null.
     */
    private BaseCaptionTemplate captionTemplate = null;

    /**
     * The X drag aligner is built with 20 and this value, the Y drag aligner with 20 and the value
     * below, and the rotate aligner with 5 and the value below.
     */
    private static final float DRAG_STICKER_OFFSET_AUTO_ALIGN = 0.1F;
    private static final float DRAG_STICKER_OFFSET_RANGE_AUTO_ALIGN = 20.0F;
    private static final float DRAG_STICKER_OFFSET_NEED_AUTO_ALIGN = 0.1F;
    private static final float ROTATE_OFFSET_RANGE_AUTO_ALIGN = 5.0F;
    private static final String TAG = "CaptionTemplateRectListener";
    /**
     * Built on the first scale/rotate event and reused afterwards; resetDragState only resets it.
     */
    private AbstractAutoAlignUtil rotateAligner;
    /**
     * Written by the X aligner callback and read by the Y aligner callback, so one translate event
     * moves both axes in a single step; all three fields are cleared in resetDragState.
     */
    private boolean isHorizontalMoveNeeded;
    private float horizontalAlignOffset;
    private boolean isHorizontalAutoAligned;
    private AbstractAutoAlignUtil horizontalMoveAligner;
    private AbstractAutoAlignUtil verticalMoveAligner;
    /**
     * Pivot in timeline coordinates for the current scale/rotate step. The rotate callback reads
     * it, so it must be assigned before rotateAligner.onValueChange is called.
     */
    private PointF dragAnchorPoint;

    public CaptionTemplateRectListener(
            Context context, EditorEngine editorEngine,
            OperationSaveHelper operationSaveHelper,
            EditorPreviewView previewView, EditorControlView controlView) {
        this.context = context;
        this.editorEngine = editorEngine;
        this.operationSaveHelper = operationSaveHelper;
        this.previewView = previewView;
        this.controlView = controlView;
    }

    /**
     * A non-null template brings the outline to the front; null clears the drawn outline by
     * passing null vertex lists to the preview.
     */
    public void setCaptionTemplate(BaseCaptionTemplate captionTemplate) {
        this.captionTemplate = captionTemplate;
        if (this.captionTemplate != null) {
            previewView.bringCaptionTemplateRectToFront();
        } else {
            previewView.updateCaptionTemplateRect((List<PointF>) null, (List<PointF>) null);
        }
    }

    public void clearSelection() {
        setCaptionTemplate((BaseCaptionTemplate) null);
    }

    /**
     * Picks which caption inside an already selected template is under the touch, and acts only
     * when the top state implements ICaptionStickerEditor.
     */
    public void selectCaptionAtPoint(BaseCaptionTemplate selectedCaptionTemplate, PointF screenPointF) {
        EditorBaseState currentEditorState = getCurrentEditorState();
        if (!(currentEditorState instanceof ICaptionStickerEditor)) {
            return;
        }

        if (selectedCaptionTemplate.getCaptionList().isEmpty()) {
            return;
        }

        // Captions are tried in list order and the first whose quad contains the point wins. Its
        // list index goes to setCaptionStyle, and the search stops there.
        for (int i = 0; i < selectedCaptionTemplate.getCaptionList().size(); i++) {
            BaseCaption singleCaption = selectedCaptionTemplate.getCaptionList().get(i);
            List<PointF> captionPointList = singleCaption.getBoundingRectangleVertices();
            if (captionPointList == null || captionPointList.isEmpty()) {
                continue;
            }

            List<PointF> normalizedCaptionPoints = new ArrayList<>();
            for (int j = 0; j < captionPointList.size(); j++) {
                // Vertices are in timeline coordinates. scalePoint maps them to screen space so
                // they can be compared with screenPointF, and points it cannot map are dropped.
                PointF normalizedPoint = editorEngine.scalePoint(captionPointList.get(j));
                if (normalizedPoint != null) {
                    normalizedCaptionPoints.add(normalizedPoint);
                }
            }

            if (((EditorActivity) context).isPointInQuad(screenPointF, normalizedCaptionPoints)) {
                ((ICaptionStickerEditor) currentEditorState).setCaptionStyle(i);
                break;
            }
        }
    }

    public BaseCaptionTemplate getCaptionTemplate() {
        return captionTemplate;
    }

    /**
     * Returns null when there is no control view; callers then fail their instanceof
     * ICaptionStickerEditor check and return.
     */
    private EditorBaseState getCurrentEditorState() {
        EditorBaseState currentState = null;
        if (controlView != null) {
            currentState = controlView.getEditorStateManager().getTopState();
        }
        return currentState;
    }

    /**
     * Clears per-gesture snapping state and hides both guide lines. It is called at the start
     * (onPressed) and the end (onMoved) of a gesture, so a snap from one gesture cannot affect the
     * next.
     */
    private void resetDragState() {
        if (rotateAligner != null) {
            rotateAligner.reset();
        }

        if (horizontalMoveAligner != null) {
            horizontalMoveAligner.reset();
        }

        if (verticalMoveAligner != null) {
            verticalMoveAligner.reset();
        }

        // Cleared so the rotate callback never sees the pivot from an earlier gesture.
        dragAnchorPoint = null;

        isHorizontalMoveNeeded = false;
        horizontalAlignOffset = 0;
        isHorizontalAutoAligned = false;

        setHorizontalReferenceLineVisible(false);
        setVerticalReferenceLineVisible(false);
    }

    @Override
    public void onPressed(final PointF screenPointF) {
        // Reset comes before selection, so the aligners start fresh for whatever the activity
        // selects at this point.
        resetDragState();
        ((EditorActivity) context).selectCaptionOrStickerByHandClick(screenPointF, false);
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void onMoved(final PointF screenPointF) {
        // Runs when the gesture finishes. Snapping state is cleared even when there is nothing to
        // save.
        resetDragState();

        if (TextUtil.isEmpty(undoMessage)) {
            return;
        }
        // Saves one undo step under the "caption" tag with whichever text the last gesture event
        // chose. Nulling the message afterwards stops a repeated call from saving the same step
        // twice.
        operationSaveHelper.save(undoMessage, "caption");
        undoMessage = null;
    }


    @Override
    public void onScaleRotate(float scaleDiff, PointF anchorPointF, float rotateDiff) {
        Debugger.logDebug(TAG, "onScaleAndRotate,");

        if (editorEngine == null) {
            Debugger.logError(TAG, "onScaleAndRotate:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError(TAG, "onScaleAndRotate:live window is null");
            return;
        }

        if (captionTemplate == null) {
            Debugger.logError(TAG, "onScaleAndRotate:current captionTemplate is null");
            return;
        }

        BaseSticker sticker = captionTemplate.getSticker();
        if (sticker == null) {
            return;
        }

        // The anchor arrives in screen space; converting it gives the pivot that both scaling and
        // the rotate callback use.
        dragAnchorPoint = editorEngine.unscalePoint(anchorPointF);
        if (dragAnchorPoint == null) {
            Debugger.logError(TAG, "assetAnchor is null");
            return;
        }

        EditorBaseState currentState = getCurrentEditorState();
        if (!(currentState instanceof ICaptionStickerEditor)) {
            return;
        }

        // A scale step runs only if it moves toward the allowed band: growing needs current scale
        // below 15, shrinking needs it above 0.25. The bound is checked before the step, not
        // clamped after it, and a diff of exactly 1.0 does nothing.
        if ((scaleDiff > 1.0F && sticker.getScale() < 15.0F)
                || (scaleDiff < 1.0F && sticker.getScale() > 0.25F)) {

            // Sticker and captions get the same factor and pivot, so the text stays placed inside
            // its frame.
            sticker.scaleSticker(scaleDiff, dragAnchorPoint);

            List<BaseCaption> captionList = captionTemplate.getCaptionList();
            for (BaseCaption caption : captionList) {
                caption.scaleCaption(scaleDiff, dragAnchorPoint);
            }
        }

        if (rotateAligner == null) {
            // Unlike the drag aligners, this callback applies rotation itself: the sticker and
            // every caption turn by finalDet around dragAnchorPoint. It vibrates only when the
            // aligner reports a snap.
            rotateAligner = new AbstractAutoAlignUtil(ROTATE_OFFSET_RANGE_AUTO_ALIGN, DRAG_STICKER_OFFSET_NEED_AUTO_ALIGN) {
                @Override
                public void onAutoAlign(boolean isNeedMove, float finalDet, boolean isAutoAlign) {
                    Debugger.logDebug(TAG, "doAction,rotate isNeedMove：" + isNeedMove + ",finalDet:" + finalDet + ",isAutoAlign:" + isAutoAlign);
                    if (isNeedMove) {
                        BaseSticker tempSticker = captionTemplate.getSticker();
                        if (tempSticker != null) {
                            tempSticker.rotateSticker(finalDet, dragAnchorPoint);
                        }

                        List<BaseCaption> captionList = captionTemplate.getCaptionList();
                        for (BaseCaption caption : captionList) {
                            caption.rotateCaption(finalDet, dragAnchorPoint);
                        }
                        if (isAutoAlign) {
                            previewView.vibrate();
                        }
                    }
                }
            };
        }

        float orgRote = sticker.getRotation();
        // The aligner gets the current rotation, the requested change and the nearest snap angle
        // from PointFUtils; the actual rotation happens in the callback above.
        rotateAligner.onValueChange(orgRote, rotateDiff, PointFUtils.getNearestAutoAlignRotateDegree(orgRote));

        // Guide lines are based on the sticker centre after this step has been applied.
        PointF centerPoint = PointFUtils.getCenter(sticker.getBoundingRectangleVertices());
        updateReferenceLines(centerPoint);

        ICaptionStickerEditor captionStickerEditor = (ICaptionStickerEditor) currentState;
        // With caption changes pending, the text-modify undo message is used only if
        // canUndoCaption is true; otherwise any earlier message is kept. Without changes, the
        // rotate message is used.
        if (captionStickerEditor.hasCaptionChanges()) {
            if (captionStickerEditor.canUndoCaption()) {
                undoMessage = context.getString(R.string.editor_text_modify_caption_text_undo);
            }
        } else {
            undoMessage = context.getString(R.string.editor_text_update_caption_rotate_undo);
        }

        // Seeks to the current position so the preview redraws the changed template.
        controlView.seekTo(editorEngine.getCurrentPosition(), 6, true);

    }

    /**
     * Returns the topmost template whose sticker quad contains the screen point at the current
     * playhead, or null when there is no timeline, no template or no hit.
     */
    public BaseCaptionTemplate findCaptionTemplateAt(final PointF screenPointF) {
        long editorPosition = editorEngine.getCurrentPosition();
        ITimeline timeLine = editorEngine.getTimeline();
        if (timeLine == null) {
            return null;
        }

        List<BaseCaptionTemplate> allCaptionTemplateList = timeLine.getCaptionTemplateList();
        if (allCaptionTemplateList.size() == 0) {
            return null;
        }

        List<BaseCaptionTemplate> candidateList = new ArrayList<>();

        // The loop walks the list backwards, and List.sort is stable. So when two hits share a z
        // value, the one with the lower list index ends up last and is returned.
        for (int i = allCaptionTemplateList.size() - 1; i >= 0; i--) {
            BaseCaptionTemplate currentCaptionTemplate = allCaptionTemplateList.get(i);
            if (!isInTimeRange(editorPosition, currentCaptionTemplate)) {
                continue;
            }

            BaseSticker sticker = currentCaptionTemplate.getSticker();
            if (sticker == null) {
                continue;
            }

            List<PointF> originStickerPointF = sticker.getBoundingRectangleVertices();
            // A quad needs four corners; stickers with fewer vertices can never be hit.
            if (originStickerPointF == null || originStickerPointF.size() < 4) {
                continue;
            }

            List<PointF> actualPointFList = new ArrayList<>();
            for (int j = 0; j < originStickerPointF.size(); j++) {
                PointF originPointF = originStickerPointF.get(j);
                PointF scaledPointF = editorEngine.scalePoint(originPointF);

                if (scaledPointF != null) {
                    actualPointFList.add(scaledPointF);
                }
            }

            // Skips the template if scaling lost points and fewer than four remain.
            if (actualPointFList.size() < 4) {
                continue;
            }

            if (((EditorActivity) context).isPointInQuad(screenPointF, actualPointFList)) {
                candidateList.add(currentCaptionTemplate);
            }
        }

        if (!candidateList.isEmpty()) {
            // The topmost template (highest z value) wins
            candidateList.sort((
                    BaseCaptionTemplate captionTemplate1, BaseCaptionTemplate captionTemplate2) -> compareZValue(
                    captionTemplate1, captionTemplate2));
            return candidateList.get(candidateList.size() - 1);
        }
        return null;
    }

    /**
     * Orders templates by sticker z value for the sort above; nulls compare as equal. The
     * difference is cast to int, so z values 2.5 and 2.0 give 0 and keep their incoming order.
     */
    private static int compareZValue(BaseCaptionTemplate o1, BaseCaptionTemplate o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }

        if (o1.getSticker() == null || o2.getSticker() == null) {
            return 0;
        }

        return (int) (o1.getSticker().getZValue() - o2.getSticker().getZValue());
    }

    /**
     * Limits a drag offset so the sticker centre stays inside the timeline, whose origin is at its
     * centre. It changes and returns the same offset object, or returns null for missing input or
     * fewer than four points.
     */
    private PointF clampToTimelineBounds(PointF offset, List<PointF> points) {
        if (offset == null || points == null) {
            return null;
        }

        if (points.size() < 4) {
            return null;
        }

        PointF center = new PointF();
        ITimeline timeline = editorEngine.getTimeline();
        int halfWidth = timeline.getWidth() / 2;
        int halfHeight = timeline.getHeight() / 2;

        // The centre is the midpoint of vertices 0 and 2, which assumes they are opposite corners
        // of the quad.
        center.set((points.get(0).x + points.get(2).x) / 2, (points.get(0).y + points.get(2).y) / 2);

        PointF newPosition = new PointF(center.x + offset.x, center.y + offset.y);

        // Example: timeline width 1280 gives halfWidth 640. With centre x 600 and offset x 100,
        // the new x is 700, so offset x becomes 40 and the centre stops exactly at the edge.
        if (newPosition.x > halfWidth) {
            offset.x = halfWidth - center.x;
        } else if (newPosition.x < -halfWidth) {
            offset.x = -halfWidth - center.x;
        }

        if (newPosition.y > halfHeight) {
            offset.y = halfHeight - center.y;
        } else if (newPosition.y < -halfHeight) {
            offset.y = -halfHeight - center.y;
        }

        return offset;
    }

    /**
     * Guide lines mark the timeline's centre axes. A centre x within 0.1 of 0 shows the vertical
     * line, and a centre y within 0.1 of 0 shows the horizontal one; each is hidden otherwise.
     */
    private void updateReferenceLines(PointF centerPoint) {
        Debugger.logDebug(TAG, "refreshReferenceLineVisibility,centerPoint：" + centerPoint);
        if (centerPoint == null) {
            return;
        }

        if (Math.abs(centerPoint.x) < 0.1F) {
            setVerticalReferenceLineVisible(true);
        } else {
            setVerticalReferenceLineVisible(false);
        }

        if (Math.abs(centerPoint.y) < 0.1F) {
            setHorizontalReferenceLineVisible(true);
        } else {
            setHorizontalReferenceLineVisible(false);
        }
    }

    private void setHorizontalReferenceLineVisible(boolean visible) {
        Debugger.logDebug(TAG, "setHorizontalReferenceLineVisibility, visible:" + visible);
        if (previewView != null) {
            previewView.setHorizontalReferenceLineVisibility(visible);
        }
    }

    /**
     * Does nothing without a preview view, so resetDragState can run safely during teardown.
     */
    public void setVerticalReferenceLineVisible(boolean visible) {
        Debugger.logDebug(TAG, "setVerticalReferenceLineVisibility, visible:" + visible);
        if (previewView != null) {
            previewView.setVerticalReferenceLineVisibility(visible);
        }
    }

    @Override
    public void onReleased() {
        // Reports the current selection, possibly null, to the top editor state, unless that state
        // is not an ICaptionStickerEditor or has its captions locked.
        if (editorEngine == null) {
            Debugger.logError(TAG, "onCaptionEdit:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError(TAG, "onCaptionEdit:live window is null");
            return;
        }

        EditorBaseState currentState = getCurrentEditorState();
        if (!(currentState instanceof ICaptionStickerEditor)) {
            return;
        }

        ICaptionStickerEditor captionStickerEditor = (ICaptionStickerEditor) currentState;
        if (captionStickerEditor.isCaptionLocked()) {
            return;
        }

        currentState.onCaptionTemplateSelected(captionTemplate);
    }

    @Override
    public void onTouchCancel() {
        // Deletes the selected template. The undo flag stays false unless the state has caption
        // changes and can undo them.
        if (editorEngine == null) {
            Debugger.logError(TAG, "onDelete:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError(TAG, "onDelete:live window is null");
            return;
        }

        if (captionTemplate == null) {
            Debugger.logError(TAG, "onDelete:current caption is null");
            return;
        }

        boolean isUndoCaption = false;
        EditorBaseState currentState = getCurrentEditorState();
        if (!(currentState instanceof ICaptionStickerEditor)) {
            // Outside a caption editor state, deletion still goes ahead, with no undo.
            deleteCaptionTemplate(isUndoCaption);
            return;
        }

        ICaptionStickerEditor captionStickerEditor = (ICaptionStickerEditor) currentState;
        if (captionStickerEditor.hasCaptionChanges()) {
            isUndoCaption = captionStickerEditor.canUndoCaption();
        }
        deleteCaptionTemplate(isUndoCaption);
    }

    /**
     * If the first caption has a textReadId above 0, a confirmation dialog is shown and nothing is
     * removed here. Otherwise the template is removed at once.
     */
    public void deleteCaptionTemplate(boolean isUndoCaption) {
        if (captionTemplate == null) {
            Debugger.logError(TAG, "onDelete:current caption is null");
            return;
        }

        if (!captionTemplate.getCaptionList().isEmpty()) {
            BaseCaption baseCaption = captionTemplate.getCaptionList().get(0);
            if (baseCaption != null && baseCaption.getTextReadId() > 0) {
                ((EditorActivity) context).showDeleteCaptionDialog(false, isUndoCaption, true);
                return;
            }
        }

        removeCaptionTemplate(isUndoCaption);
    }

    /**
     * Removes the selected template from the timeline and clears the selection, but only when the
     * state reports caption changes.
     */
    public void removeCaptionTemplate(boolean isUndoCaption) {
        EditorBaseState currentState = getCurrentEditorState();
        if (!(currentState instanceof ICaptionStickerEditor)) {
            return;
        }

        ICaptionStickerEditor captionStickerEditor = (ICaptionStickerEditor) currentState;
        // With no pending changes the edit is just committed: the template stays in the timeline
        // and stays selected.
        if (!captionStickerEditor.hasCaptionChanges()) {
            captionStickerEditor.commitCaptionEdit();
            return;
        }

        ITimeline timeLine = editorEngine.getTimeline();
        if (timeLine != null) {
            timeLine.removeCaptionTemplate(captionTemplate);
        }

        // On the undoable path the delete text becomes the pending undo message, and onDone runs
        // before undoCaption.
        if (isUndoCaption) {
            undoMessage = context.getString(R.string.editor_text_delete_caption_undo);

            captionStickerEditor.onDone();
        }
        captionStickerEditor.undoCaption();

        // The selection is dropped before seeking, so the redraw no longer treats this template as
        // selected.
        captionTemplate = null;
        controlView.seekTo(editorEngine.getCurrentPosition(), 2, true);
    }

    @Override
    public void onTranslate(PointF beginPointF, PointF movePointF) {
        if (editorEngine == null) {
            Debugger.logError(TAG, "onDrag:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError(TAG, "onDrag:live window is null");
            return;
        }

        if (captionTemplate == null) {
            return;
        }

        EditorBaseState currentState = getCurrentEditorState();
        if (!(currentState instanceof ICaptionStickerEditor)) {
            return;
        }

        // Both points are unscaled, so the difference is in timeline units. For example, timeline
        // points (10,5) and (30,-5) give an offset of (20,-10).
        PointF dragBeginPointF = editorEngine.unscalePoint(beginPointF);
        PointF dragEndPointF = editorEngine.unscalePoint(movePointF);
        if (dragBeginPointF == null || dragEndPointF == null) {
            return;
        }

        BaseSticker sticker = captionTemplate.getSticker();
        if (sticker == null) {
            return;
        }

        PointF translatePointF = new PointF(dragEndPointF.x - dragBeginPointF.x, dragEndPointF.y - dragBeginPointF.y);

        // Clamping keeps the centre inside the timeline before snapping sees the offset.
        PointF timeLinePointF = clampToTimelineBounds(translatePointF, sticker.getBoundingRectangleVertices());

        PointF before = PointFUtils.getCenter(sticker.getBoundingRectangleVertices());
        if (timeLinePointF == null || before == null) {
            return;
        }

        Debugger.logDebug(TAG, "onDrag,timeLinePointF：" + timeLinePointF);
        Debugger.logDebug(TAG, "onDrag,before：" + before);

        // The X aligner only records its result; the Y aligner applies both axes at once
        if (horizontalMoveAligner == null) {
            horizontalMoveAligner = new AbstractAutoAlignUtil(DRAG_STICKER_OFFSET_RANGE_AUTO_ALIGN, DRAG_STICKER_OFFSET_AUTO_ALIGN) {
                @Override
                public void onAutoAlign(boolean isNeedMove, float finalDel, boolean isAutoAlign) {
                    Debugger.logDebug(TAG, "doAction,X isNeedMove：" + isNeedMove + ",finalDel:" + finalDel + ",isAutoAlign:" + isAutoAlign);
                    isHorizontalMoveNeeded = isNeedMove;
                    horizontalAlignOffset = finalDel;
                    isHorizontalAutoAligned = isAutoAlign;
                }
            };
        }
        // Centre x, clamped offset x and target 0 go to the X aligner. Its callback only stores
        // the result, so this call must come before the Y call, which reads it.
        horizontalMoveAligner.onValueChange(before.x, timeLinePointF.x, 0);

        if (verticalMoveAligner == null) {
            verticalMoveAligner = new AbstractAutoAlignUtil(DRAG_STICKER_OFFSET_RANGE_AUTO_ALIGN, DRAG_STICKER_OFFSET_NEED_AUTO_ALIGN) {
                @Override
                public void onAutoAlign(boolean isNeedMove, float finalDel, boolean isAutoAlign) {
                    Debugger.logDebug(TAG, "doAction,Y isNeedMove：" + isNeedMove + ",finalDel:" + finalDel + ",isAutoAlign:" + isAutoAlign);
                    if (isNeedMove || isHorizontalMoveNeeded) {
                        PointF finalPointF = new PointF(horizontalAlignOffset, finalDel);
                        Debugger.logDebug(TAG, "doAction,finalPointF：" + finalPointF);
                        BaseSticker tempSticker = captionTemplate.getSticker();
                        if (tempSticker != null) {
                            tempSticker.translateStcker(finalPointF);
                        }

                        List<BaseCaption> captionList = captionTemplate.getCaptionList();
                        for (BaseCaption caption : captionList) {
                            caption.translateCaption(finalPointF);
                        }
                        if (isAutoAlign || isHorizontalAutoAligned) {
                            previewView.vibrate();
                        }
                    }
                }
            };
        }
        // The Y callback applies (stored X offset, its own Y offset) to the sticker and all
        // captions when either axis needs a move. It vibrates if either axis snapped.
        verticalMoveAligner.onValueChange(before.y, timeLinePointF.y, 0);
        PointF centerPoint = PointFUtils.getCenter(sticker.getBoundingRectangleVertices());
        updateReferenceLines(centerPoint);

        // Same undo-text rules as in onScaleRotate, but with the drag message when nothing has
        // changed.
        ICaptionStickerEditor captionStickerEditor = (ICaptionStickerEditor) currentState;
        if (captionStickerEditor.hasCaptionChanges()) {
            if (captionStickerEditor.canUndoCaption()) {
                undoMessage = context.getString(R.string.editor_text_modify_caption_text_undo);
            }
        } else {
            undoMessage = context.getString(R.string.editor_text_update_caption_drag_undo);
        }

        controlView.seekTo(editorEngine.getCurrentPosition(), 6, true);
    }

    @Override
    public void onDragEnd() {
        // If the state has caption changes, the selection and outline are kept and nothing else
        // happens.
        boolean isUndoCaption = false;
        EditorBaseState currentState = getCurrentEditorState();
        if (currentState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor captionStickerEditor = (ICaptionStickerEditor) currentState;
            if (captionStickerEditor.hasCaptionChanges()) {
                isUndoCaption = true;
            }
        }

        if (isUndoCaption) {
            return;
        }

        // Clearing the selection first makes refreshRectVertices draw empty outlines.
        captionTemplate = null;
        refreshRectVertices();

        if (!(currentState instanceof ICaptionStickerEditor)) {
            return;
        }

        ICaptionStickerEditor captionStickerEditor = (ICaptionStickerEditor) currentState;
        // Caption state methods run next; hasCaptionChanges is checked again afterwards, since
        // these calls come in between.
        captionStickerEditor.applyTimelineEffect(false, null);
        captionStickerEditor.onCaptionEnd();

        if (captionStickerEditor.hasCaptionChanges()) {
            currentState.onCaptionTemplateSelected((BaseCaptionTemplate) null);
        }
    }

    @Override
    public void onDragMove(PointF pointF) {
    }

    /**
     * The template outline is shown only when engine rotation is 0 or 4 and at least one template
     * exists at this position. It then picks the draw flag.
     */
    public void updateRectVisibility(long position) {

        int visibility = View.VISIBLE;
        if (editorEngine.getRotation() != 0
                && editorEngine.getRotation() != 4) {
            visibility = View.GONE;
        }
        if (visibility != View.GONE && !hasCaptionTemplatesAt(position)) {
            visibility = View.GONE;
        }

        if (visibility == View.VISIBLE) {
            previewView.setCaptionTemplateRectVisible(View.VISIBLE);
        } else {
            previewView.setCaptionTemplateRectVisible(View.GONE);
        }

        EditorBaseState currentState = getCurrentEditorState();
        // A non-zero flag needs the selected template to cover the position and an unlocked
        // caption state; pending caption changes pick 13, and no changes pick 15. Outside that
        // case, pending changes still give 13, and anything else gives 0.
        if (isInTimeRange(position, captionTemplate)
                && isCaptionTemplateInTimeRange(position) && currentState instanceof ICaptionStickerEditor
                && !((ICaptionStickerEditor) currentState).isCaptionLocked()) {
            if (captionTemplate != null) {
                if (((ICaptionStickerEditor) currentState).hasCaptionChanges()) {
                    previewView.setCaptionTemplateDrawFlag(13);
                } else {
                    previewView.setCaptionTemplateDrawFlag(15);
                }
            }
        } else {
            if (currentState instanceof ICaptionStickerEditor && ((ICaptionStickerEditor) currentState).hasCaptionChanges()) {
                previewView.setCaptionTemplateDrawFlag(13);
            } else {
                previewView.setCaptionTemplateDrawFlag(0);
            }
        }
    }

    /**
     * Assumes the timeline exists; unlike other lookups here, there is no null check.
     */
    private boolean hasCaptionTemplatesAt(long editorPosition) {
        List<BaseCaptionTemplate> captionTemplateList = editorEngine.getTimeline()
                .getCaptionTemplatesByTimelinePosition(editorPosition);
        return captionTemplateList.size() > 0;
    }

    /**
     * Pushes the selected template's outlines to the preview in screen coordinates: the sticker
     * quad, plus one caption's quad when the caption panel is open.
     */
    public void refreshRectVertices() {
        if (captionTemplate == null) {
            // Empty lists clear the outline. When the template is out of range or has no usable
            // sticker, the method returns and the previous outline stays.
            List<PointF> pointFList = new ArrayList<>();
            previewView.updateCaptionTemplateRect(pointFList, pointFList);
            return;
        }

        long editorPosition = editorEngine.getCurrentPosition();
        if (editorEngine.getTimeline() == null) {
            return;
        }

        if (!isInTimeRange(editorPosition, captionTemplate)) {
            return;
        }

        BaseSticker sticker = captionTemplate.getSticker();
        if (sticker == null) {
            return;
        }

        List<PointF> originStickerPointF = sticker.getBoundingRectangleVertices();
        if (originStickerPointF == null || originStickerPointF.size() < 4) {
            return;
        }

        List<PointF> stickerPointFList = new ArrayList<>();
        for (int i = 0; i < originStickerPointF.size(); i++) {
            PointF originPointF = originStickerPointF.get(i);
            PointF scaledPointF = editorEngine.scalePoint(originPointF);
            stickerPointFList.add(scaledPointF);
        }

        // The second list stays empty unless the panel is shown. It also stays empty unless
        // getCaptionCount is a valid index into the caption list and that caption yields at least
        // four vertices for style 1.
        List<PointF> style2PointFList = new ArrayList<>();
        EditorBaseState currentState = getCurrentEditorState();
        if (currentState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor captionStickerEditor = (ICaptionStickerEditor) currentState;
            if (captionStickerEditor.isCaptionPanelShown()) {
                int captionIndex = captionStickerEditor.getCaptionCount();
                if (captionIndex >= 0 && captionIndex < captionTemplate.getCaptionList().size()) {
                    BaseCaption caption = captionTemplate.getCaptionList().get(captionIndex);
                    if (caption != null) {
                        List<PointF> style2TextPointF = caption.getCaptionBoundingVertices(1);
                        if (style2TextPointF != null && style2TextPointF.size() >= 4) {
                            for (int i = 0; i < style2TextPointF.size(); i++) {
                                PointF originPointF = style2TextPointF.get(i);
                                PointF scaledPointF = editorEngine.scalePoint(originPointF);
                                style2PointFList.add(scaledPointF);
                            }
                        }
                    }
                }
            }
        }

        previewView.updateCaptionTemplateRect(stickerPointFList, style2PointFList);
    }

    /**
     * Recomputes each caption's untransformed rectangle and copies the template sticker's
     * translation, scale and rotation onto it. Captions then sit in the sticker's frame.
     */
    public void updateCaptionLayouts() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        List<BaseCaptionTemplate> captionTemplateList = timeline.getCaptionTemplateList();
        if (captionTemplateList == null || captionTemplateList.isEmpty()) {
            return;
        }

        for (BaseCaptionTemplate template : captionTemplateList) {
            BaseSticker sticker = template.getSticker();
            if (sticker != null) {
                PointF translation = sticker.getTranslation();
                float scale = sticker.getScale();
                float rotation = sticker.getRotation();
                // Undoes the sticker transform: move by minus translation divided by scale, scale
                // by 1/scale, rotate by minus rotation. Vertex 0 of the result is the anchor point
                // that caption offsets are measured from.
                List<PointF> translatePoints = PointFUtils.transformPoints(sticker.getBoundingRectangleVertices(), new PointF((0f - translation.x) / scale, (0f - translation.y) / scale), 1f / scale, 0f - rotation);
                if (translatePoints != null && !translatePoints.isEmpty()) {
                    PointF left = translatePoints.get(0);
                    // Text layout scale relative to the 1280x720 reference resolution
                    float textLayoutScale = (float) Math.max(timeline.getWidth() / 1280.0, timeline.getHeight() / 720.0)
                            / (float) Math.max(0.78125, 1.3888888888888888);
                    for (BaseCaption caption : template.getCaptionList()) {
                        RectF captionRect = caption.getBoundingRect();
                        if (captionRect == null) {
                            continue;
                        }
                        float rectStartX = captionRect.left * textLayoutScale;
                        float rectStartY = captionRect.top * textLayoutScale;
                        float rectEndX = captionRect.right * textLayoutScale;
                        float rectEndY = captionRect.bottom * textLayoutScale;
                        // Caption offsets move right and downward from the anchor, so y is
                        // subtracted.
                        PointF start = new PointF(left.x + rectStartX, left.y - rectStartY);
                        RectF originRect = new RectF(start.x, start.y,
                                start.x + rectEndX, start.y - rectEndY);
                        caption.setOriginRect(originRect);
                        // All captions get the same transform as the sticker, so they move with
                        // their frame.
                        caption.setRotation(rotation);
                        caption.setTranslation(translation);
                        caption.setScaleX(scale);
                        caption.setScaleY(scale);
                    }
                }
            }
        }
    }

    /**
     * The range is half-open: with in 1000 and out 2000, position 1000 counts and 2000 does not. A
     * null template never counts.
     */
    private boolean isInTimeRange(long editorPosition, BaseCaptionTemplate captionTemplate) {
        if (captionTemplate == null) {
            return false;
        }

        long inTime = captionTemplate.getInTime();
        long outTime = captionTemplate.getOutTime();
        return editorPosition >= inTime && editorPosition < outTime;
    }

    /**
     * Same half-open test, but always applied to the selected template.
     */
    private boolean isCaptionTemplateInTimeRange(long editorPosition) {
        if (captionTemplate == null) {
            return false;
        }

        long inTime = captionTemplate.getInTime();
        long outTime = captionTemplate.getOutTime();
        return editorPosition >= inTime && editorPosition < outTime;
    }
}
