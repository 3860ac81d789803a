/*
 * Turns gestures on the preview's sticker edit rectangle into sticker edits, reference-line
 * changes, statistics and undo entries, working directly on fields of the owning EditorActivity.
 * Scale/rotate and translate events act on the current sticker, feed the rotation and drag
 * aligners, and set currentStateName to a pending undo label. onRectMoved then reports the
 * matching statistic, saves that label with the sticker's index and clears it. The aligners are
 * created on first use and reset at every press and move, which also hides both reference lines. A
 * press stores the touch-down point that the drag statistic later compares against; the other
 * handlers copy, delete or deselect stickers.
 */
package com.coloros.videoeditor.editor;

import android.graphics.PointF;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.utils.AbstractAutoAlignUtil;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;

/**
 * Listener for gestures on the sticker edit rectangle. Each handler returns early while the
 * sticker track is being edited, and per-gesture alignment state is cleared by resetAligners.
 */
class StickerRectListener implements EditorPreviewView.OnEditStickerRectViewClickListener {
    /**
     * Canonical-coordinate anchor of the latest scale or rotate event; null until the first mapped
     * point of a gesture.
     */
    PointF assetAnchor;
    /**
     * The handlers read and write this activity's fields directly (currentStateName,
     * stickerTouchDownPoint, zoomScale, stickerScale), so these fields are the state shared with
     * it.
     */
    final EditorActivity editorActivity;
    /**
     * Each aligner stays null until its first event and is then kept; its callbacks show or hide a
     * reference line.
     */
    AbstractAutoAlignUtil rotationAligner;
    AbstractAutoAlignUtil dragXAligner;
    AbstractAutoAlignUtil dragYAligner;
    boolean stickerEdited;
    float accumulatedScale;
    /**
     * Keeps the rotation statistic "6" raised by the rotation aligner to one report until the next
     * resetAligners call.
     */
    boolean rotationChanged;

     StickerRectListener(EditorActivity activity) {
        super();
        this.editorActivity = activity;
    }

    /**
     * Hook for the activity's listener when a sticker is clicked; nothing by default.
     */
    public void onStickerClick(BaseSticker sticker) {
    }

    /**
     * Called at the start of onRectPressed and onRectMoved. Aligners are kept and reset, not
     * recreated, and both reference lines are hidden whichever aligner showed them.
     */
    private void resetAligners() {
        if(this.rotationAligner != null) {
            // reset is called only on aligners that exist; one that was never created stays null
            // until its kind of gesture first happens.
            this.rotationAligner.reset();
        }

        if(this.dragXAligner != null) {
            this.dragXAligner.reset();
        }

        if(this.dragYAligner != null) {
            this.dragYAligner.reset();
        }

        this.assetAnchor = null;
        this.stickerEdited = false;
        this.accumulatedScale = 0f;
        this.rotationChanged = false;
        this.editorActivity.setHorizontalReferenceLineVisible(false);
        this.editorActivity.setVerticalReferenceLineVisible(false);
    }

    @Override
    public void onRectPressed(PointF point) {
        Debugger.logDebug("EditorActivity_TAG", "EditStickerRectView,onTouchDown");
        // Runs before the track-editing check, so lines hidden by the previous gesture stay hidden
        // even when the press is ignored.
        this.resetAligners();
        // An ignored press has still cleared rotationChanged, so rotation statistic "6" can be
        // reported again by the next gesture.
        if(this.editorActivity.isStickerTrackEditing()) {
            Debugger.logDebug("EditorActivity_TAG", "touch down,sticker track is editing");
            return;
        }

        // Stored for onRectMoved, which takes the drag direction from this point to the point it
        // receives.
        this.editorActivity.stickerTouchDownPoint = point;
        this.editorActivity.selectCaptionOrStickerByHandClick(point, false);
    }

    @Override
    public void onRectMoved(PointF point) {
        // This handler has no track-editing check; since scale/rotate and drag return early while
        // the track is edited, no new entry can become pending then.
        this.resetAligners();
        // currentStateName is set only by a scale/rotate or drag event, so with no such event
        // since the last save there is nothing to record.
        if(TextUtil.isEmpty(this.editorActivity.currentStateName)) {
            return;
        }

        // Compared against localized resource strings, matching the values assigned in
        // onRectScaleRotate and onRectTranslate.
        if(this.editorActivity.currentStateName.equalsIgnoreCase(this.editorActivity.getString(R.string.sticker_undo_drag))) {
            // Drag statistic "3" takes its direction from the point stored by onRectPressed; a
            // press ignored during track editing leaves the older stored point in place.
            this.editorActivity.reportStickerOperation("3", StatisticsHelper.getStickerDirection(this.editorActivity.stickerTouchDownPoint, point));
        }
        else if(this.editorActivity.currentStateName.equalsIgnoreCase(this.editorActivity.getString(R.string.sticker_undo_rotate_scale))) {
            // With no current sticker, the last scale stored by onRectScaleRotate in zoomScale is
            // used and rotation stays 0.
            float scale = 0.0f;
            float rotation = 0f;
            // Reads the sticker as it is now, after every scale and rotate event since the entry
            // was marked.
            if(this.editorActivity.previewView.getCurrSticker() != null) {
                scale = this.editorActivity.previewView.getCurrSticker().getScale();
                rotation = this.editorActivity.previewView.getCurrSticker().getRotation();
            }
            else {
                scale = this.editorActivity.zoomScale;
            }

            // Tests the sticker's absolute rotation, not a change made during this gesture.
            if(rotation != 0.0f) {
                this.editorActivity.reportStickerOperation("6", null);
            }

            Debugger.logDebug("EditorActivity_TAG", "onTouchUp:editor sticker scaleTouchUp: " + scale + ", mStickerScaleTouchDown: " + this.editorActivity.stickerScale);
            // stickerScale is the value recorded elsewhere; an equal scale reports neither "1" nor
            // "2".
            if(scale > this.editorActivity.stickerScale) {
                // Example: with stickerScale 1.0, a final scale of 1.5 reports "1" with both
                // values, and 0.8 would report "2".
                this.editorActivity.reportStickerOperationDetail("1", null, this.editorActivity.stickerScale, scale);
            }
            else if(scale < this.editorActivity.stickerScale) {
                this.editorActivity.reportStickerOperationDetail("2", null, this.editorActivity.stickerScale, scale);
            }
        }

        if(this.editorActivity.previewView.getCurrSticker() != null) {
            // The undo entry carries the sticker's index as text, or an empty string when no
            // sticker is current.
            this.editorActivity.operationSaveHelper.save(this.editorActivity.currentStateName, String.valueOf(this.editorActivity.previewView.findAnimatedStickerIndex(this.editorActivity.previewView.getCurrSticker())));
        }
        else {
            this.editorActivity.operationSaveHelper.save(this.editorActivity.currentStateName, "");
        }

        // Cleared so a later call without a new scale or drag event saves nothing.
        this.editorActivity.currentStateName = null;
    }

    @Override
    public void onRectScaleRotate(float scaleFactor, PointF point, float rotationDegree) {
        Debugger.logDebug("EditorActivity_TAG", "onScaleAndRotate,");
        // Checked first, so no anchor is mapped and no sticker is changed while the track is
        // edited.
        if(this.editorActivity.isStickerTrackEditing()) {
            Debugger.logDebug("EditorActivity_TAG", "ScaleAndRotate,sticker track is editing");
            return;
        }

        // These checks must precede any getCurrSticker() use below, which is called repeatedly
        // without further null checks.
        if(this.editorActivity.editorEngine == null) {
            // Each failed check logs and returns without touching currentStateName, so an older
            // pending entry can still be saved.
            Debugger.logError("EditorActivity_TAG", "onScaleAndRotate:editor engine is null");
            return;
        }

        if(this.editorActivity.previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onScaleAndRotate:live window is null");
            return;
        }

        if(this.editorActivity.previewView.getCurrSticker() == null) {
            Debugger.logError("EditorActivity_TAG", "onScaleAndRotate:current sticker is null");
            return;
        }

        // A point that cannot be mapped aborts the event before the sticker is touched. The anchor
        // is stored even if the state check below then returns.
        this.assetAnchor = this.editorActivity.editorEngine.mapViewToCanonical(point);
        if(this.assetAnchor == null) {
            Debugger.logError("EditorActivity_TAG", "assetAnchor is null");
            return;
        }

        EditorBaseState editorState = this.editorActivity.getEditorState();
        // Other editor states still get assetAnchor updated above but receive no scaling, no
        // aligner call and no undo label.
        if(!(editorState instanceof EditorStickerLibraryState) && !(editorState instanceof ICaptionStickerEditor)) {
            return;
        }
        // Only scale while the sticker stays within the allowed scale range
        if((((double)scaleFactor) > 1. && ((double)this.editorActivity.previewView.getCurrSticker().getScale()) < 15.) || (((double)scaleFactor) < 1. && ((double)this.editorActivity.previewView.getCurrSticker().getScale()) > 0.25)) {
            // The bound is checked before scaling, so a sticker at 14.9 scaled by 1.2 ends at
            // 17.88, above 15.
            this.editorActivity.previewView.getCurrSticker().scaleSticker(scaleFactor, this.assetAnchor);
        }

        if(this.rotationAligner == null) {
            // Created once on first use and reused across gestures; resetAligners only resets it.
            this.rotationAligner = new StickerRotateAlignUtil(this, 5.0f, 0.1f) {
                // This reports "6" once per gesture through rotationChanged, independently of the
                // absolute-rotation check in onRectMoved, so a single gesture can report "6" from
                // both places.
                protected void onAutoAlignStart() {
                    if(!StickerRectListener.this.rotationChanged) {
                        StickerRectListener.this.editorActivity.reportStickerOperation("6", null);
                        StickerRectListener.this.rotationChanged = true;
                    }

                    // Rotation alignment uses the horizontal line, the same one that dragYAligner
                    // toggles.
                    StickerRectListener.this.editorActivity.setHorizontalReferenceLineVisible(true);
                }

                protected void onAutoAlignEnd() {
                    StickerRectListener.this.editorActivity.setHorizontalReferenceLineVisible(false);
                }
            };
        }

        // Read after scaleSticker but before the aligner runs, so it is the rotation from before
        // this event's delta.
        float rotationValue = this.editorActivity.previewView.getCurrSticker().getRotation();
        // Receives the current rotation, this event's rotation delta and the target angle chosen
        // for the current rotation.
        this.rotationAligner.onValueChange(rotationValue, rotationDegree, this.editorActivity.getNearestAutoAlignRotateDegree(rotationValue));
        // Runs after scaling and rotation so the reported midpoint is that of the changed bounding
        // rectangle.
        this.editorActivity.refreshReferenceLineVisibility(this.editorActivity.calculateMidPoint(this.editorActivity.previewView.getCurrSticker().getBoundingRectangleVertices()));
        // Marks a pending undo entry that onRectMoved saves and clears.
        this.editorActivity.currentStateName = this.editorActivity.getString(R.string.sticker_undo_rotate_scale);
        // Seeks the control view to the position the engine already reports, after the sticker has
        // changed.
        this.editorActivity.editorControlView.seekTo(this.editorActivity.editorEngine.getCurrentPosition(), 4, true);
        // Kept so onRectMoved has a scale to compare when no sticker is current.
        this.editorActivity.zoomScale = this.editorActivity.previewView.getCurrSticker().getScale();
    }

    @Override
    public void onRectEmptyTap() {
        // Unlike scale and drag, this handler needs no mapped point and no aligner.
        if(this.editorActivity.isStickerTrackEditing()) {
            Debugger.logDebug("EditorActivity_TAG", "StickerCopy,sticker track is editing");
            return;
        }

        // Same guard order as onRectScaleRotate: engine, preview view, then current sticker.
        if(this.editorActivity.editorEngine == null) {
            Debugger.logError("EditorActivity_TAG", "onStickerCopy:editor engine is null");
            return;
        }

        if(this.editorActivity.previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onStickerCopy:live window is null");
            return;
        }

        if(this.editorActivity.previewView.getCurrSticker() == null) {
            Debugger.logError("EditorActivity_TAG", "on:current sticker is null");
            return;
        }

        // Performs a copy: caption editors copy through onCopyCaption, other sticker library
        // states send COPY to the preview's listener. Statistic "4" is reported in both cases,
        // even when no listener is set.
        EditorBaseState state = this.editorActivity.getEditorState();
        if(state instanceof ICaptionStickerEditor || state instanceof EditorStickerLibraryState) {
            if(state instanceof ICaptionStickerEditor) {
                ((ICaptionStickerEditor)state).onCopyClicked(true);
            }
            else if(this.editorActivity.previewView.getEffectChangeListener() != null) {
                this.editorActivity.previewView.getEffectChangeListener().onStateEffectAction(this.editorActivity.previewView.getCurrSticker(), IEditorInteractionListener.Action.COPY);
            }

            this.editorActivity.reportStickerOperation("4", null);
        }
    }

    @Override
    public void onStickerCountChanged(boolean simpleRenderRestore, int num, boolean doSelectCurrentSticker) {
        // Returning here skips both the deletion and the state exits.
        if(this.editorActivity.isStickerTrackEditing()) {
            Debugger.logDebug("EditorActivity_TAG", "Delete,sticker track is editing");
            return;
        }

        // Runs before the library exit check, whatever num is.
        this.editorActivity.deleteSticker(simpleRenderRestore, doSelectCurrentSticker);
        // Example: a restore with num 0 exits a sticker library state that is on top of the state
        // manager; num 2, or simpleRenderRestore false, leaves that state in place.
        if(simpleRenderRestore) {
            // Only a restore that leaves zero or fewer stickers leaves the sticker library state.
            if(num <= 0) {
                // This check reads the state manager's top state; the caption check below asks
                // getEditorState again, after any exitState.
                EditorBaseState editorState = this.editorActivity.editorControlView.getEditorStateManager().getTopState();
                if(editorState instanceof EditorStickerLibraryState) {
                    editorState.exitState();
                }
            }
        }

        // Any caption editor state is finished after every count change not blocked by track
        // editing.
        EditorBaseState editorState = this.editorActivity.getEditorState();
        if(editorState instanceof ICaptionStickerEditor) {
            ((ICaptionStickerEditor)editorState).onDone();
        }
    }

    @Override
    public void onRectTranslate(PointF start, PointF end) {
        // Same chain of early returns as onRectScaleRotate, except that here the state check comes
        // before any point is mapped.
        if(this.editorActivity.isStickerTrackEditing()) {
            Debugger.logDebug("EditorActivity_TAG", "Drag,sticker track is editing");
            return;
        }

        if(this.editorActivity.editorEngine == null) {
            Debugger.logError("EditorActivity_TAG", "onDrag:editor engine is null");
            return;
        }

        if(this.editorActivity.previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onDrag:live window is null");
            return;
        }

        if(this.editorActivity.previewView.getCurrSticker() == null) {
            Debugger.logError("EditorActivity_TAG", "onDrag:current sticker is null");
            return;
        }

        EditorBaseState editorState = this.editorActivity.getEditorState();
        // Because this check comes before mapping, other states leave no trace, not even an
        // anchor.
        if(!(editorState instanceof EditorStickerLibraryState) && !(editorState instanceof ICaptionStickerEditor)) {
            return;
        }
        // Both endpoints are mapped separately; if either cannot be mapped, the drag event is
        // dropped with nothing changed.
        PointF previousPoint = this.editorActivity.editorEngine.mapViewToCanonical(start);
        PointF currentPoint = this.editorActivity.editorEngine.mapViewToCanonical(end);
        // Example: canonical points (0, 0) and (4, -3) give the raw delta (4, -3), which
        // calculateBoundsOffset may then reduce.
        if(previousPoint != null && currentPoint != null) {
            // Read once for the bounds and for the first midpoint; the later midpoint calls
            // getCurrSticker again.
            BaseSticker sticker = this.editorActivity.previewView.getCurrSticker();
            // The raw canonical delta is clamped against the sticker's current bounding rectangle
            // before use.
            PointF timeLinePointF = this.editorActivity.calculateBoundsOffset(new PointF(currentPoint.x - previousPoint.x, currentPoint.y - previousPoint.y), sticker.getBoundingRectangleVertices());
            // Midpoint from before this event's alignment calls. It is recomputed for the position
            // update below, not reused.
            PointF pre = this.editorActivity.calculateMidPoint(sticker.getBoundingRectangleVertices());
            // A null offset or midpoint from the activity drops the event with no aligner call and
            // no undo label.
            if(timeLinePointF != null && pre != null) {
                Debugger.logDebug("EditorActivity_TAG", "onDrag,timeLinePointF：" + timeLinePointF);
                Debugger.logDebug("EditorActivity_TAG", "onDrag,before：" + pre);
                // The X aligner toggles the vertical reference line and the Y aligner the
                // horizontal one. Both align toward 0.
                if(this.dragXAligner == null) {
                    // Built on the first drag that gets this far and then kept, like the rotation
                    // aligner.
                    this.dragXAligner = new StickerMoveXAlignUtil(this, 20.0f, 0.1f) {
                        protected void onAutoAlignStart() {
                            StickerRectListener.this.editorActivity.setVerticalReferenceLineVisible(true);
                        }

                        protected void onAutoAlignEnd() {
                            StickerRectListener.this.editorActivity.setVerticalReferenceLineVisible(false);
                        }
                    };
                }

                // Receives the midpoint x from before this event, the clamped x offset, and target
                // 0; dragYAligner below gets the matching y values.
                this.dragXAligner.onValueChange(pre.x, timeLinePointF.x, 0f);
                if(this.dragYAligner == null) {
                    // Built on first use like dragXAligner; it drives the horizontal line that the
                    // rotation aligner also uses, so either aligner may hide it.
                    this.dragYAligner = new StickerMoveYAlignUtil(this, 20.0f, 0.1f) {
                        protected void onAutoAlignStart() {
                            StickerRectListener.this.editorActivity.setHorizontalReferenceLineVisible(true);
                        }

                        protected void onAutoAlignEnd() {
                            StickerRectListener.this.editorActivity.setHorizontalReferenceLineVisible(false);
                        }
                    };
                }

                this.dragYAligner.onValueChange(pre.y, timeLinePointF.y, 0f);
                // Reads the midpoint after both aligners have run, unlike pre, which was read
                // before them.
                this.editorActivity.refreshReferenceLineVisibility(this.editorActivity.calculateMidPoint(this.editorActivity.previewView.getCurrSticker().getBoundingRectangleVertices()));
                // Marks a pending drag undo entry that onRectMoved saves and clears.
                this.editorActivity.currentStateName = this.editorActivity.getString(R.string.sticker_undo_drag);
                // As in onRectScaleRotate, seeks to the engine's current position after the
                // change.
                this.editorActivity.editorControlView.seekTo(this.editorActivity.editorEngine.getCurrentPosition(), 4, true);
            }
        }
    }

    @Override
    public void onRectReleased() {
        // Release only asks the activity to clear a selection; no aligner reset or undo save
        // happens here.
        this.editorActivity.clearStickerSelectionIfMissed();
    }
}
