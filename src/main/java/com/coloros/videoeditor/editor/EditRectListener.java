/*
 * Turns gesture callbacks from the preview's edit rectangle into edits on the caption selected in
 * EditorActivity. A press selects by hit test. Translate and scale/rotate move the caption with
 * snapping, a tap or long press opens text editing, and release deletes. All caption state lives
 * on the shared EditorActivity; this listener keeps only the per-gesture snapping state. The
 * translate and scale/rotate handlers set lastCaptionId, which onRectMoved later reads to choose
 * its report and undo entry and then clears, so that pair must run in this order.
 */
package com.coloros.videoeditor.editor;

import android.app.Activity;
import android.graphics.PointF;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.utils.AbstractAutoAlignUtil;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.ui.main.moments.MyMomentUndertakeActivity;

import java.util.List;

/**
 * Receives the preview view's edit-rect callbacks and applies each one to
 * editorActivity.selectedCaption, checking the current editor state before changing anything.
 */
class EditRectListener implements EditorPreviewView.OnEditRectViewClickListener {
    private static final String TAG = "EditorActivity_TAG";

    /**
     * Result of the x-axis snap, written by moveXAlignUtil's callback and read by moveYAlignUtil's
     * callback, which applies both axes in one translateCaption; cleared by resetAutoAlign.
     */
    boolean xNeedMove;// 标识x方向是否需要移动
    float xFinalDelta; // x方向移动距离
    /**
     * Canonical-space anchor for scaling, mapped from the latest scale/rotate touch point; null
     * again after each reset.
     */
    PointF anchorPoint;
    /**
     * Snapping helpers are created lazily on first use and kept across gestures; resetAutoAlign
     * resets them on press and in onRectMoved instead of discarding them.
     */
    AbstractAutoAlignUtil rotateAlignUtil;
    AbstractAutoAlignUtil moveXAlignUtil;
    AbstractAutoAlignUtil moveYAlignUtil;

    boolean xAutoAlign;     //标识从x方向是否吸附

    final EditorActivity editorActivity;
    final Activity mActivity;

    EditRectListener(EditorActivity editorActivity, Activity activity) {
        this.editorActivity = editorActivity;
        this.mActivity = activity;
    }

    /**
     * Hook for the activity's listener when a caption is clicked; nothing by default.
     */
    public void onCaptionClick(BaseCaption caption) {
    }

    /**
     * Clears snapping state so a new gesture does not inherit the previous one's x result or util
     * state, and hides both reference lines that snapping may have shown.
     */
    private void resetAutoAlign() {
        if (rotateAlignUtil != null) {
            rotateAlignUtil.reset();
        }

        if (moveXAlignUtil != null) {
            moveXAlignUtil.reset();
        }

        if (moveYAlignUtil != null) {
            moveYAlignUtil.reset();
        }

        anchorPoint = null;
        xNeedMove = false;
        xFinalDelta = 0;
        xAutoAlign = false;
        editorActivity.setHorizontalReferenceLineVisible(false);
        editorActivity.setVerticalReferenceLineVisible(false);
    }

    /**
     * Starts a gesture. It resets snapping and records touchDownPoint, which is later used for the
     * drag report and for picking a compound-caption track on tap. It reports a click on the
     * caption selected before this press, then selects whatever lies under the finger.
     */
    @Override
    public void onRectPressed(PointF touchPoint) {
        // Only when hosted by MyMomentUndertakeActivity is its work thread initialised here.
        if (mActivity instanceof MyMomentUndertakeActivity) {
            Debugger.d(TAG, "EditRectView be clicked");
            ((MyMomentUndertakeActivity) mActivity).initWorkThread();
        }
        resetAutoAlign();

        editorActivity.touchDownPoint = touchPoint;
        if (editorActivity.selectedCaption != null) {
            editorActivity.reportSubtitleClick(editorActivity.selectedCaption, "video");
        }
        editorActivity.selectCaptionOrStickerByHandClick(touchPoint, editorActivity.isStateLocked());
    }

    /**
     * Closes out a caption change. lastCaptionId holds the undo label set by onRectTranslate or
     * onRectScaleRotate. It is empty when neither ran since the last call, and then nothing is
     * reported or saved. Snapping is reset first either way.
     */
    @Override
    public void onRectMoved(PointF touchPoint) {
        resetAutoAlign();
        if (TextUtil.isEmpty(editorActivity.lastCaptionId)) {
            return;
        }

        // A drag reports code 4 with the press point and the current point.
        if (editorActivity.lastCaptionId.equalsIgnoreCase(editorActivity.getString(R.string.editor_text_update_caption_drag_undo))) {
            editorActivity.reportCaptionAdjust("4", editorActivity.touchDownPoint, touchPoint);
        } else if (editorActivity.lastCaptionId.equalsIgnoreCase(editorActivity.getString(R.string.editor_text_update_caption_rotate_undo))) {
            // For scale/rotate, a missing caption counts as scale 1 and angle 0, so no rotation
            // report is made for it.
            float scaleTouchUp;
            float angleTouchUp;
            if (null != editorActivity.selectedCaption) {
                scaleTouchUp = editorActivity.selectedCaption.getScaleX();
                angleTouchUp = editorActivity.selectedCaption.getRotation();
            } else {
                scaleTouchUp = 1;
                angleTouchUp = 0;
            }

            // Any non-zero final angle reports 5, since this is the caption's absolute rotation,
            // not the change made by this gesture.
            if (angleTouchUp != 0) {
                editorActivity.reportCaptionAdjust("5", null, null);
            }

            Debugger.d(TAG, "onTouchUp:editor scaleTouchUp: " + scaleTouchUp
                    + ", mScaleTouchDown: " + editorActivity.captionScaleX);
            // Compares with the scale stored at the previous finish. With captionScaleX 1.0, a
            // current 1.3 reports 1, a current 0.8 reports 2, and an equal value reports nothing.
            // The current value then becomes the new baseline.
            if (scaleTouchUp > editorActivity.captionScaleX) {
                editorActivity.reportCaptionAdjust("1", null, null);
            } else if (scaleTouchUp < editorActivity.captionScaleX) {
                editorActivity.reportCaptionAdjust("2", null, null);
            }
            editorActivity.captionScaleX = scaleTouchUp;
        }
        // Undo entries are saved only when the state is not locked, but lastCaptionId is cleared
        // regardless, so a repeated call does nothing.
        if (!editorActivity.isStateLocked()) {
            //添加至编辑队列
            editorActivity.operationSaveHelper.save(editorActivity.lastCaptionId, "caption");
        }
        editorActivity.lastCaptionId = null;
    }

    /**
     * Scales and rotates the selected caption. It is ignored without an engine, preview or
     * caption, for caption types 3, 4 and 5, and for compound captions.
     */
    @Override
    public void onRectScaleRotate(float scale, PointF touchPoint, float rotation) {
        if (editorActivity.editorEngine == null) {
            Debugger.e(TAG, "onScaleAndRotate:editor engine is null");
            return;
        }

        if (editorActivity.previewView == null) {
            Debugger.e(TAG, "onScaleAndRotate:live window is null");
            return;
        }

        if (editorActivity.selectedCaption == null) {
            Debugger.e(TAG, "onScaleAndRotate:current caption is null");
            return;
        }

        if (editorActivity.selectedCaption.getCaptionType() == 3
                || editorActivity.selectedCaption.getCaptionType() == 4
                || editorActivity.selectedCaption.getCaptionType() == 5) {
            Debugger.e(TAG, "onScaleAndRotate: Caption can not been scaled and rotated");
            return;
        }

        if(editorActivity.selectedCaption.isCompoundCaption()){
            return;
        }
        // Set before the anchor is mapped, so onRectMoved treats this as a rotate change even if
        // the mapping below fails and nothing moves.
        editorActivity.lastCaptionId = editorActivity.getString(R.string.editor_text_update_caption_rotate_undo);
        anchorPoint = editorActivity.editorEngine.mapViewToCanonical(touchPoint);
        if (anchorPoint == null) {
            Debugger.e(TAG, "assetAnchor is null");
            return;
        }

        EditorBaseState editorState = editorActivity.getEditorState();
        // Only caption/sticker editing states accept the change; other states stop here with
        // lastCaptionId already set.
        if (!(editorState instanceof ICaptionStickerEditor)) {
            return;
        }

        editorState.onPreviewStopped();
        // Gated on the current scale, not the result: growing is allowed while scaleX is under 15
        // and shrinking while it is over 0.5. So one step of 1.2 from 14.9 still applies.
        if (((scale > 1 && editorActivity.selectedCaption.getScaleX() < 15) || (scale < 1 && editorActivity.selectedCaption.getScaleX() > 0.5f))) {
            editorActivity.selectedCaption.scaleCaption(scale, anchorPoint);
        }

        if (rotation != 0) {
            // Built lazily with distances 5.0 and 0.1; its callback performs the actual rotation
            // by finalDelta and vibrates when the util reports a snap.
            if (rotateAlignUtil == null) {
                rotateAlignUtil = new AbstractAutoAlignUtil(5.0f, 0.1f) {
                    @Override
                    public void onAutoAlign(boolean isNeedMove, float finalDelta, boolean isAutoAlign) {
                        Debugger.d(TAG, "doAction,caption rotate isNeedMove："  +  isNeedMove + ",finalDet:" + finalDelta + ",isAutoAlign:" + isAutoAlign);
                        if (isNeedMove) {
                            editorActivity.selectedCaption.rotateCaption(finalDelta);
                            if (isAutoAlign) {
                                editorActivity.previewView.vibrate();
                            }
                        }
                    }
                };
            }
            // The util receives the current rotation, the gesture's rotation and the nearest
            // auto-align angle, and decides through onAutoAlign whether and how far to rotate.
            float beforeDegree = editorActivity.selectedCaption.getRotation();
            float afterDegree = rotation;
            float alignThreshold = editorActivity.getNearestAutoAlignRotateDegree(beforeDegree);
            rotateAlignUtil.onValueChange(beforeDegree, afterDegree, alignThreshold);
            // Reference lines follow the midpoint of the caption's updated bounding box.
            editorActivity.refreshReferenceLineVisibility(editorActivity.calculateMidPoint(editorActivity.selectedCaption
                    .getBoundingRectangleVertices()));
        }

        editorActivity.editorControlView.seekTo(editorActivity.editorEngine.getTimelineCurrentPosition(), 2, true);
    }

    /**
     * Opens text editing for the selected caption. Type 3 is allowed here though not for
     * scale/rotate. Types 4 and 5 are refused, and compound captions are refused only in template
     * mode.
     */
    @Override
    public void onRectEmptyTap() {
        if (editorActivity.editorEngine == null) {
            Debugger.e(TAG, "onCaptionEdit:editor engine is null");
            return;
        }
        if (editorActivity.previewView == null) {
            Debugger.e(TAG, "onCaptionEdit:live window is null");
            return;
        }

        if (editorActivity.selectedCaption == null) {
            Debugger.e(TAG, "onCaptionEdit:current caption is null");
            return;
        }

        if (editorActivity.selectedCaption.isCompoundCaption() && editorActivity.isTemplateMode) {
            return;
        }

        if (editorActivity.selectedCaption.getCaptionType() == 4
                || editorActivity.selectedCaption.getCaptionType() == 5) {
            Debugger.e(TAG, "onCaptionEdit:Narrator Caption can not been edited");
            return;
        }

        EditorBaseState editorState = editorActivity.getEditorState();
        // The preview is stopped only when caption editing is unlocked and export is enabled.
        if (editorState instanceof ICaptionStickerEditor
                && !((ICaptionStickerEditor) editorState).isCaptionLocked()
                && editorState.isExportEnabled()) {
            editorState.onPreviewStopped();
        }

        // Fetched again so the checks below use the state as it is after the possible stop.
        editorState = editorActivity.getEditorState();
        if (editorState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor editor = (ICaptionStickerEditor) editorState;
            if (!editor.isCaptionLocked()) {
                long timelinePosition = editorActivity.editorEngine.getTimelineCurrentPosition();
                List<BaseCaption> captions = editorActivity.editorControlView.getEditorEngine().getCaptionsAt(timelinePosition);
                // With exactly one caption at the playhead, it is removed via the editor and then
                // marked selected; the second argument is false while a sticker is being edited.
                // Zero or several captions skip this step.
                if (captions != null && captions.size() == 1) {
                    editor.removeCaption(captions.get(0));
                    editor.setCaptionSelected(captions.get(0), !editorActivity.isStickerEditing());
                }

                // For compound captions with more than one track, the first track containing the
                // press point wins. For example, with three tracks and a press inside tracks 1 and
                // 2, index 1 is used. No hit, or a single track, keeps index 0.
                int trackIndex = 0;
                if (editorActivity.selectedCaption.isCompoundCaption() && editorActivity.selectedCaption.getCompoundCaptionTrackCount() > 1) {
                    for (int i = 0; i < editorActivity.selectedCaption.getCompoundCaptionTrackCount(); i++) {
                        if (editorActivity.isPointInCaption(editorActivity.selectedCaption, i, editorActivity.touchDownPoint)) {
                            trackIndex = i;
                            break;
                        }
                    }
                }
                editor.setCaptionTextAt(editorActivity.captionSourceType, trackIndex);
                //字幕改字事件上报
                editorActivity.reportCaptionAdjust("7", null, null);
            }
        }


    }

    /**
     * Deletes the selected caption on release; compound captions are ignored. A caption with
     * textReadId above 0 asks through a dialog, while others, including no selection, go straight
     * to deleteCaption. Report 0 is sent in both cases, and caption editing states then reapply
     * the timeline effect.
     */
    @Override
    public void onRectReleased() {
        if(editorActivity.selectedCaption!=null&&editorActivity.selectedCaption.isCompoundCaption()){
            return;
        }
        EditorBaseState editorState = editorActivity.getEditorState();
        if (editorState != null) {
            editorState.onPreviewStopped();
        }

        //判断是否出现删除字幕按钮
        if (editorActivity.selectedCaption != null && editorActivity.selectedCaption.getTextReadId() > 0) {
            editorActivity.showDeleteCaptionDialog(false, editorActivity.isStateEditRectVisible(), false);
        } else {
            editorActivity.deleteCaption(false, editorActivity.isStateEditRectVisible());
        }
        //字幕编辑完成后上报事件
        editorActivity.reportCaptionAdjust("0", null, null);

        if (editorState instanceof ICaptionStickerEditor) {
            ((ICaptionStickerEditor) editorState).applyTimelineEffect(false, null);
        }
    }

    /**
     * Moves the selected caption by the finger's motion in canonical coordinates, with snapping on
     * each axis; types 4 and 5 and compound captions cannot be moved. lastCaptionId is set to the
     * drag label so onRectMoved later reports 4 and saves undo.
     */
    @Override
    public void onRectTranslate(PointF fromPoint, PointF toPoint) {
        if (editorActivity.editorEngine == null) {
            Debugger.e(TAG, "onDrag:editor engine is null");
            return;
        }
        if (editorActivity.previewView == null) {
            Debugger.e(TAG, "onDrag:live window is null");
            return;
        }
        if (editorActivity.selectedCaption == null) {
            Debugger.e(TAG, "onDrag:current caption is null");
            return;
        }

        if (editorActivity.selectedCaption.getCaptionType() == 4
                || editorActivity.selectedCaption.getCaptionType() == 5) {
            Debugger.e(TAG, "onDrag:AI  and narrator caption can not been draged");
            return;
        }

        if (editorActivity.selectedCaption.isCompoundCaption()) {
            Debugger.e(TAG, "onDrag: MeicamCompoundCaption can not been draged");
            return;
        }

        editorActivity.lastCaptionId = editorActivity.getString(R.string.editor_text_update_caption_drag_undo);
        EditorBaseState editorState = editorActivity.getEditorState();
        if (!(editorState instanceof ICaptionStickerEditor)) {
            return;
        }

        editorState.onPreviewStopped();

        // Both points are mapped to canonical space before subtracting, e.g. canonical (100,200)
        // to (110,195) gives delta (10,-5). If either mapping fails, nothing moves.
        PointF fromPointF = editorActivity.editorEngine.mapViewToCanonical(fromPoint);
        PointF toPointF = editorActivity.editorEngine.mapViewToCanonical(toPoint);
        if (fromPointF == null || toPointF == null) {
            return;
        }
        float deltaX = toPointF.x - fromPointF.x;
        float deltaY = toPointF.y - fromPointF.y;

        PointF delta = new PointF(deltaX, deltaY);
        // The position proposed by calculateBoundsOffset and the current midpoint feed the x and y
        // snapping utils; a null from either stops the move.
        PointF timeLinePointF = editorActivity.calculateBoundsOffset(delta, editorActivity.selectedCaption.getBoundingRectangleVertices());
        PointF before = editorActivity.calculateMidPoint(editorActivity.selectedCaption.getBoundingRectangleVertices());
        if (timeLinePointF == null || before == null) {
            return;
        }
        Debugger.d(TAG, "onDrag,timeLinePointF：" + timeLinePointF);
        Debugger.d(TAG, "onDrag,before：" + before);
        // The x util only stores its result in the x fields, so it must run before the y util on
        // every move.
        if (moveXAlignUtil == null) {
            moveXAlignUtil = new AbstractAutoAlignUtil(20.0f, 0.1f) {
                @Override
                public void onAutoAlign(boolean isNeedMove, float finalDelta, boolean isAutoAlign) {
                    Debugger.d(TAG, "doAction,caption X isNeedMove："  +  isNeedMove + ",finalDel:" + finalDelta + ",isAutoAlign:" + isAutoAlign);
                    xNeedMove = isNeedMove;
                    xFinalDelta = finalDelta;
                    xAutoAlign = isAutoAlign;
                }
            };
        }
        moveXAlignUtil.onValueChange(before.x, timeLinePointF.x, 0);
        if (moveYAlignUtil == null) {
            // The y callback does one translateCaption with the stored x delta and its own y
            // delta. It moves when either axis needs it and vibrates when either axis snapped.
            moveYAlignUtil = new AbstractAutoAlignUtil(20.0f, 0.1f) {
                @Override
                public void onAutoAlign(boolean isNeedMove, float finalDelta, boolean isAutoAlign) {
                    Debugger.d(TAG, "doAction,caption Y isNeedMove："  +  isNeedMove + ",finalDel:" + finalDelta + ",isAutoAlign:" + isAutoAlign);
                    if(isNeedMove||xNeedMove){
                        PointF finalPointF = new PointF(xFinalDelta, finalDelta);
                        Debugger.d(TAG, "doAction,finalPointF：" + finalPointF);
                        if (editorActivity.selectedCaption != null) {
                            editorActivity.selectedCaption.translateCaption(finalPointF);
                        }
                        if(isAutoAlign||xAutoAlign){
                            editorActivity.previewView.vibrate();
                        }
                    }
                }
            };
        }
        moveYAlignUtil.onValueChange(before.y, timeLinePointF.y, 0);

        // Reference lines are recomputed from the midpoint after the move.
        editorActivity.refreshReferenceLineVisibility(editorActivity.calculateMidPoint(editorActivity.selectedCaption.getBoundingRectangleVertices()));
        editorActivity.editorControlView.seekTo(editorActivity.editorEngine.getTimelineCurrentPosition(), 2, true);
    }

    /**
     * Hands off to handleDrag unless a caption editing state with export enabled is active.
     */
    @Override
    public void onRectDragEnd() {
        EditorBaseState editorState = editorActivity.getEditorState();
        if (editorState instanceof ICaptionStickerEditor && editorState.isExportEnabled()) {
            return;
        }
        editorActivity.handleDrag();
    }

    /**
     * A long press behaves exactly like an empty tap.
     */
    @Override
    public void onRectLongPress(){
        onRectEmptyTap();
    }

    /**
     * Treated as a tap. In caption-editing or sticker-library states it opens text editing
     * directly. Otherwise it switches to the preview state's caption view and reselects the
     * caption at touchPointer once that state becomes a caption editor.
     */
    @Override
    public void onRectDragMove(final PointF touchPointer) {
        // 状态不存在时直接返回
        EditorBaseState editorState = editorActivity.getEditorState();
        if (editorState == null) {
            Debugger.e(TAG, "onDoubleClick state is null");
            return;
        }
        // 如果当前是字幕编辑状态，点击相当于双击
        if (editorState instanceof ICaptionStickerEditor || editorState instanceof EditorStickerLibraryState) {
            onRectEmptyTap();
        } else {
            // 其他状态点击进入字幕编辑
            editorState.onStateShown();
            // onStateShown runs on the current state and then on the state manager's top state,
            // before the preview state is applied.
            editorState = editorActivity.editorControlView.getEditorStateManager().getTopState();
            if (editorState != null) {
                editorState.onStateShown();
            }

            editorState = editorActivity.editorControlView.getEditorStateManager().getPreviewState();
            if (editorState instanceof EditorPreviewState) {
                EditorPreviewState editorPreviewState = (EditorPreviewState) editorState;
                // The tab is read now and captured, because the listener runs later, when the
                // state's life changes.
                final String tab = editorPreviewState.getCurrentTab();
                // Installed before applyPreviewState so it is already in place when the state
                // changes; touchPointer is captured to redo the hit test then.
                editorPreviewState.setLifeChangeListener(new EditorBaseState.StateLifeChangeListener() {
                    @Override
                    public void onStateLifeChanged() {
                        EditorBaseState editorState = editorActivity.getEditorState();
                        if (editorState instanceof ICaptionStickerEditor) {
                            // 按点击位置重新选中字幕
                            editorActivity.selectCaptionOrStickerByHandClick(touchPointer, false);
                            ICaptionStickerEditor editor = (ICaptionStickerEditor) editorState;
                            editor.setCaptionSelected(editorActivity.selectedCaption, !editorActivity.isStickerEditing());
                            editor.setCaptionText(tab);
                        }
                    }
                });

                editorActivity.applyPreviewState(editorPreviewState, "caption", true);
            }
        }
        // The sticker outline is cleared on every path past the null-state check.
        editorActivity.clearStickerDrawRect();
    }

}
