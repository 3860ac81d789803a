package com.coloros.videoeditor.editor;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.view.View;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.listener.CaptionTemplateRectListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.utils.ViewUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.pribelio.consumer.TimeConsumingStatistics;
import java.util.ArrayList;
import java.util.List;

public class EditorActivity extends BaseActivity implements
        View.OnClickListener,
        EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback,
        OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener,
        EditorControlView.OnFaceStickerListener,
        EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener,
        EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener,
        ISeekingListener,
        IStreamingEngineListener,
        IVideoPlayerListener {

    protected EditorPreviewView previewView;

    protected EditorEngine editorEngine;
    protected boolean isTemplateMode;
    protected boolean aiModeEnabled;
    protected boolean isInitialized = false;
    protected boolean isPaused = false;
    protected int pendingIndex = -1;
    protected boolean faceStickerTipShown = false;

    protected TimeConsumingStatistics timeConsumingStatistics;
    protected OperationSaveHelper operationSaveHelper;
    protected ArrayList<Integer> indexList;
    protected ArrayList<List<String>> textSegments;

    public boolean isAspectChanging;

    String currentStateName = null;

    BaseCaption selectedCaption = null;
    private int selectedIndex = -1;
    String captionSourceType;
    PointF touchDownPoint = null;
    PointF stickerTouchDownPoint = null;

    float captionScaleX = 0.0f;
    float stickerScale = 0.0f;
    float zoomScale = 1.0f;
    private float iconPadding;
    private ValueAnimator valueAnimator;

    private CaptionTemplateRectListener captionTemplateRectListener;

    private View guideMask;
    private AnimatorSet animatorSet;
    private boolean misTouched = false;
    public UserSegmentSelector userSegmentSelector;

    /**
     * Caption entries are ignored here. Sticker undo names decide whether the selection is cleared
     * or restored.
     */
    private void undoStickerOperation(SaveInfo save, ICaptionStickerEditor stateCaptionEditor) {
        if (save == null) {
            return;
        }
        String itemName = save.getName();
        if (itemName == null) {
            return;
        }
        String saveInfo = save.getType();

        if ((TextUtils.equals(saveInfo, "caption"))) {
            return;
        }

        if (itemName.compareTo(getString(R.string.sticker_undo_delete)) == 0 &&
                itemName.compareTo(getString(R.string.editor_text_sticker_delete_revert)) == 0) {

            BaseSticker sticker = previewView.findStickerBySaveInfo(save);

            if (sticker != null) {
                selectSticker(sticker);
            }
        } else {
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                return;
            }
            if ((itemName.compareTo(getString(R.string.sticker_undo_add)) == 0) ||
                (itemName.compareTo(getString(R.string.sticker_undo_copy)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_text_sticker_add_revert)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_text_sticker_copy_revert)) == 0) ||
                (itemName.compareTo(getString(R.string.sticker_undo_drag)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_text_sticker_drag_revert)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_face_sticker_add_undo)) == 0) ||
                (itemName.compareTo(getString(R.string.editor_text_read_revocation_add_text)) ==
                        0)) {
                // After these undo actions the edit frame and the face sticker tip are hidden and
                // caption editing ends.
                previewView.setStickerDrawRect(null); // 隐藏drawRect
                previewView.setCurrFaceSticker(null);
                previewView.setFaceStickerTipVisible(false);
                stateCaptionEditor.onCaptionEnd();
            } else {
                List<BaseSticker> normalStickers = timeline.getAnimatedStickers();
                if (normalStickers.size() > 0) {
                    BaseSticker currSticker = previewView.getCurrSticker();
                    for (BaseSticker sticker : normalStickers) {
                        // A sticker counts as the current one only if id, track and in-time all
                        // match.
                        if ((currSticker != null) &&
                                (currSticker.getStickerId() == sticker.getStickerId()) &&
                                (currSticker.getTrackIndex() == sticker.getTrackIndex()) &&
                                (currSticker.getInTime() == sticker.getInTime())) {
                            selectSticker(sticker);
                            break;
                        }
                        BaseSticker stickerById = previewView.findStickerBySaveInfo(save);
                        if (stickerById != null) {
                            selectSticker(stickerById);
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirm continues to the compile screen. Cancel has no action of its own.
     */
    private void showMattingExportDialog() {
        CustomAlertDialog customAlertDialog = CustomAlertDialog.create(this);
        customAlertDialog.setTitle(R.string.image_matting_export_tip);
        customAlertDialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoCompileActivity();
            }
        });
        customAlertDialog.setNegativeButton(R.string.common_cancel,null);
        customAlertDialog.show();
    }

    /**
     * Captions are refreshed and reset before the null checks, so they are rebuilt even when there
     * is no save info.
     */
    private void restoreCaptionUndo(SaveInfo save, ICaptionStickerEditor stateCaptionEditor) {
        stateCaptionEditor.refreshCaptions();
        stateCaptionEditor.onCaptionReset();
        if (save == null) {
            return;
        }
        String itemName = save.getName();
        if (itemName == null) {
            return;
        }
        String saveType = save.getType();

        if ((selectedCaption != null && ((itemName.compareTo(getString(R.string.editor_text_aspect_redo_revert)) != 0) ||
                    (itemName.compareTo(getString(R.string.editor_text_aspect_redo_name)) != 0)) ||
                    !TextUtils.isEmpty(saveType) && TextUtils.equals(saveType, "caption")) &&
                (itemName.compareTo(getString(R.string.editor_text_delete_caption_undo)) != 0 ||
                itemName.compareTo(getString(R.string.editor_text_caption_delete_revert)) != 0 ||
                itemName.compareTo(getString(R.string.editor_text_aspect_redo_revert)) != 0 ||
                itemName.compareTo(getString(R.string.editor_text_aspect_redo_name)) != 0)) {

            // A negative selectedIndex means no caption was selected before the undo.
            if (selectedIndex < 0) {
                selectedCaption = null;
            } else {
                selectedCaption = findCaptionByIndex(selectedIndex);
            }
            if (itemName.compareTo(getString(R.string.editor_text_update_caption_trim_undo)) == 0) {
                stateCaptionEditor.setCaptionSelected(selectedCaption,false);
            } else if ((itemName.compareTo(getString(R.string.editor_text_ai_caption_modify_undo)) == 0) ||
                    (itemName.compareTo(getString(R.string.editor_text_ai_caption_modify_revert)) == 0)) {

                stateCaptionEditor.setCaptionSelected(selectedCaption,false);
            } else if (((itemName.compareTo(getString(R.string.editor_text_add_caption_undo)) == 0) ||
                    (itemName.compareTo(getString(R.string.editor_text_caption_add_revert)) == 0) ||
                    (itemName.compareTo(getString(R.string.editor_caption_undo_recognize_ai_caption)) == 0) ||
                    (itemName.compareTo(getString(R.string.editor_text_ai_caption_recognize_revert)) == 0)) && selectedCaption == null) {

                selectedIndex = -1;
                stateCaptionEditor.setCaptionSelected(null,false);
            }

            // The selection is re-applied after the branches above, using whatever selectedCaption
            // resolved to.
            if (selectedCaption != null) {
                selectCaption(selectedCaption, 0);
            }
            stateCaptionEditor.setCaptionSelected(selectedCaption,false);
        }
    }

    private boolean isTouchInSelectedRect(PointF p, boolean isDoubleClick) {
        if (previewView == null) {
            return false;
        }
        if (selectedCaption != null) {
            BaseCaption matchedCaption = findCaptionAtPoint(p);
            if (matchedCaption != null && selectedCaption.getCaptionId() != matchedCaption.getCaptionId() &&
                    (selectedCaption.getInTime() > matchedCaption.getOutTime() ||
                            selectedCaption.getOutTime() < matchedCaption.getInTime())) {

                // 不同ID的字幕不能完全处于选中字幕的帧内,则可能满足字幕选择条件
                return false;
            }

            // 复合字幕不需要buffer判断
            if (selectedCaption.isCompoundCaption()) {
                return false;
            }

            List<PointF> rectVertices = selectedCaption.getBoundingRectangleVertices();
            if ( (rectVertices == null) || rectVertices.isEmpty()) {
                return false;
            }
            List<PointF> displayedRectVertices = new ArrayList<>();
            for (int i = 0; i < rectVertices.size(); i++) {
                // Vertices the engine cannot map to view coordinates are dropped, so the quad
                // handed on may have fewer points than the caption returned.
                PointF touchPointReversed = editorEngine.scalePoint(rectVertices.get(i));
                if (touchPointReversed != null) {
                    displayedRectVertices.add(touchPointReversed);
                }
            }

            // This tests the stored touchDownPoint rather than p, so the touch handling must
            // record the down point before this runs. The sticker branch does the same with
            // stickerTouchDownPoint.
            boolean isInCaptionRect = isPointInQuad(touchDownPoint, displayedRectVertices);
            previewView.setIsClickedInCaptionRect(isInCaptionRect);

            if (isInCaptionRect) {
                return true;
            }
        } else if (previewView.getCurrSticker() != null && !isDoubleClick) {
            List<PointF> stickerRectVertices = previewView.getCurrSticker().getBoundingRectangleVertices();

            if ( (stickerRectVertices == null) || stickerRectVertices.isEmpty()) {
                return false;
            }
            List<PointF> displayedRectVertices = new ArrayList<>();
            for (int i = 0; i < stickerRectVertices.size(); i++) {
                PointF touchPointReversed = editorEngine.scalePoint(stickerRectVertices.get(i));
                if (touchPointReversed != null) {
                    displayedRectVertices.add(touchPointReversed);
                }
            }

            boolean isInStickerRect =
                    isPointInQuad(stickerTouchDownPoint, displayedRectVertices);
            previewView.setIsClickedInStickerRect(isInStickerRect);

            if (isInStickerRect) {
                return true;
            }
        } else if (captionTemplateRectListener != null && captionTemplateRectListener.getCaptionTemplate() != null && !isDoubleClick) {
            // 判断点击位置是否在动画贴纸范围内
            BaseSticker currDynamicSticker = captionTemplateRectListener.getCaptionTemplate().getSticker();
            if (currDynamicSticker != null) {
                List<PointF> stickerRectVertices = currDynamicSticker.getBoundingRectangleVertices();

                if ( stickerRectVertices == null || stickerRectVertices.isEmpty()) {
                    return false;
                }
                List<PointF> displayedRectVertices = new ArrayList<>();
                for (int i = 0; i < stickerRectVertices.size(); i++) {
                    PointF touchPointReversed = editorEngine.scalePoint(stickerRectVertices.get(i));
                    if (touchPointReversed != null) {
                        displayedRectVertices.add(touchPointReversed);
                    }
                }
                // Unlike the caption and sticker branches, the template branch tests p itself and,
                // on a hit, forwards the point so the listener can pick the template's
                // sub-caption.
                if (isPointInQuad(p, displayedRectVertices)) {
                    if (captionTemplateRectListener != null) {
                        captionTemplateRectListener.selectCaptionAtPoint(captionTemplateRectListener.getCaptionTemplate(), p);
                    }
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } else {
            return false;
        }
        // Reached only when the selected caption's rect was tested and missed.
        return false;
    }

    /**
     * PreviewView事件之点击
     * @param p 点击坐标
     */
    public void selectCaptionOrStickerByHandClick(PointF p, boolean isDoubleClick) {
        BaseSticker selectedSticker = null;
        BaseCaptionTemplate selectedCaptionTemplate = null;
        BaseSticker curSticker = previewView.getCurrSticker();
        // The current sticker's scale is captured before the tap can replace the selection.
        if (curSticker != null) {
            stickerScale = curSticker.getScale();
            zoomScale = stickerScale;
        }
        previewView.setCurrFaceSticker(null);
        previewView.setFaceStickerTipVisible(false);

        /**
         * 第一步，判断当前点击位置是否在选中内容（字幕、贴纸）的区域内
         * 如果是，那么直接进入拖动流程
         * 如果不是，那么，切换点击选中的内容
         */
        if (isTouchInSelectedRect(p, isDoubleClick)) {
            Debugger.d("EditorActivity_TAG","checkCaptionStickerSelectLevel return");
            return;
        }

        /**
         * 第二步，判断当前点击位置是否有字幕
         * 如果双击则再判断是否在字幕区域内
         */
        BaseCaption curCaption = findCaptionAtPoint(p);

        // A double click only targets captions. With none under the point it changes nothing.
        if (isDoubleClick && (curCaption == null)) {
            return;
        }

        /** 第三步，判断当前点击位置是否有静态贴纸
         *  此时菜单是storeSticker这类的界面
         *  点击空白不要切换其他的按钮，（点空白添加贴纸即可）
         */
        EditorBaseState editorBaseState = getEditorState();

        // Stickers and caption templates are looked up only on a single click.
        if (!isDoubleClick) {
            selectedSticker = findStickerAt(p);
            // In the sticker library state, a tap that hits no sticker leaves the selection as it
            // is.
            if (editorBaseState instanceof EditorStickerLibraryState) {
                if (selectedSticker == null) {
                    return;
                }
            }
            // 第4步，判断当前点击位置是否有动画贴纸
            if (captionTemplateRectListener != null) {
                selectedCaptionTemplate = captionTemplateRectListener.findCaptionTemplateAt(p);
                if (editorBaseState instanceof ICaptionStickerEditor) {
                    // While the editor state has unsaved caption changes, a tap that hits no
                    // template is ignored. This holds only when a template listener is set.
                    if (((ICaptionStickerEditor)editorBaseState).hasCaptionChanges()) {
                        if ( selectedCaptionTemplate == null ) {
                            return;
                        }
                    }
                }
            }
        }

        Debugger.d("EditorActivity_TAG", "changeSelectCaptionOrStickerByHandClick: "
                + (curCaption != null) + "," + (selectedSticker != null));

        //编辑界面点击空白，关闭编辑框
        boolean isShowEditRect = false;
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
            isShowEditRect = editorBaseState1.isCaptionLocked();
        }
        // While captions are locked, a tap never changes the selection.
        if (isShowEditRect) {
            Debugger.d("EditorActivity_TAG", "changeSelectCaptionOrStickerByHandClick isShowEditRect true");
            return;
        }

        if (editorBaseState instanceof ICaptionStickerEditor) {
            if ((selectedSticker == null) && (curCaption == null) &&
                    selectedCaptionTemplate == null) {

                // A blank tap closes caption editing only while export is disabled. Otherwise the
                // tap is ignored.
                if (!editorBaseState.isExportEnabled()) {
                    ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
                    editorBaseState1.onCaptionEnd();
                    editorBaseState1.applyTimelineEffect(false, null);
                } else {
                    return;
                }
            } else {
                editorBaseState.onPreviewStopped();
            }

            if (curCaption != null) {
                ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
                editorBaseState1.removeCaption2(curCaption);
                editorBaseState1.setCaptionSelected(curCaption,!isStickerEditing());
            }
        }

        // Track 0 is kept when the caption has a single track or when no sub-caption contains the
        // point.
        int compoundTrackIndex = 0;
        //如果复合字幕，查找选中的子字幕
        if ((curCaption != null) && curCaption.isCompoundCaption() &&
                (curCaption.getCompoundCaptionTrackCount() > 1)) {
            for (int i = 0; i < curCaption.getCompoundCaptionTrackCount(); i++) {
                if (isPointInCaption(curCaption, i, p)) {
                    compoundTrackIndex = i;
                    break;
                }
            }
        }

        if ((curCaption != null) && (selectedSticker == null) && (selectedCaptionTemplate == null)) {
            selectCaption(curCaption, compoundTrackIndex);
        } else if ((curCaption == null) && (selectedSticker != null) && (selectedCaptionTemplate == null)) {
            selectSticker(selectedSticker);
        } else if ((curCaption == null) && (selectedSticker == null) && (selectedCaptionTemplate != null)) {
            //点击选中模板
            selectCaptionTemplate(selectedCaptionTemplate, p);
        } else if ((curCaption != null) && (selectedSticker != null) && (selectedCaptionTemplate != null)) {
            BaseSticker sticker2ndTrack = selectedCaptionTemplate.getSticker();
            if (sticker2ndTrack != null) {
                // The caption wins only if it is strictly above both other layers, and then the
                // sticker only if it is strictly above both. Any tie falls through to the
                // template.
                if (curCaption.getZValue() > selectedSticker.getZValue() && curCaption.getZValue() > sticker2ndTrack.getZValue()) {
                    selectCaption(curCaption, compoundTrackIndex);
                } else if (selectedSticker.getZValue() > curCaption.getZValue() && selectedSticker.getZValue() > sticker2ndTrack.getZValue()) {
                    selectSticker(selectedSticker);
                } else {
                    selectCaptionTemplate(selectedCaptionTemplate, p);
                }
            } else {
                if (curCaption.getZValue() > selectedSticker.getZValue()) {
                    selectCaption(curCaption, compoundTrackIndex);
                } else {
                    selectSticker(selectedSticker);
                }
            }
        } else if ((curCaption != null) && (selectedSticker != null)) {
            // Equal z values go to the sticker, not the caption.
            if (curCaption.getZValue() > selectedSticker.getZValue()) {
                selectCaption(curCaption, compoundTrackIndex);
            } else {
                selectSticker(selectedSticker);
            }
        } else if (curCaption != null) {
            BaseSticker sticker2ndTrack = selectedCaptionTemplate.getSticker();
            if (sticker2ndTrack != null) {
                if (curCaption.getZValue() > sticker2ndTrack.getZValue()) {
                    selectCaption(curCaption, compoundTrackIndex);
                } else {
                    //点击选中模板
                    selectCaptionTemplate(selectedCaptionTemplate, p);
                }
            } else {
                selectCaption(curCaption, compoundTrackIndex);
            }
        } else if (selectedSticker != null) {
            BaseSticker sticker2ndTrack = selectedCaptionTemplate.getSticker();
            if (sticker2ndTrack != null) {
                if (selectedSticker.getZValue() > sticker2ndTrack.getZValue()) {
                    selectSticker(selectedSticker);
                } else {
                    selectCaptionTemplate(selectedCaptionTemplate, p);
                }
            } else {
                selectSticker(selectedSticker);
            }
        }
    }

    /**
     * The sticker and template selections are cleared first, so after this only the caption stays
     * selected.
     */
    private void selectCaption(BaseCaption curCaption, int compoundTrackIndex) {
        previewView.bringCaptionRectToFront();
        previewView.setIsClickedInStickerRect(false);
        //切换字幕时，将正在编辑的sticker置为空
        clearStickerSelectionIfMissed();
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.clearSelection();
        }

        //将选中的caption赋予选中变量
        updateSelectedCaption(curCaption);

        //更新选中通道索引
        EditorBaseState editorBaseState = getEditorState();
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
            editorBaseState1.addCaption(curCaption);
            editorBaseState1.updateCaptionAt(curCaption, compoundTrackIndex);
        }
    }

    /**
     * The caption-rect flag is cleared before handleDrag, so handleDrag always takes its "not in
     * caption rect" path from here and drops the applied timeline effect.
     */
    private void selectSticker(BaseSticker sticker) {
        previewView.bringStickerRectToFront();
        previewView.setIsClickedInCaptionRect(false);

        handleDrag();
        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.clearSelection();
        }

        selectSticker2(sticker);

        //刷新所有旋转角度
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 4);
    }

    private void selectFaceSticker(BaseVideoClipEffect clipFx) {
        EditorBaseState editorBaseState = getEditorState();
        if (editorBaseState != null) {
            editorBaseState.onClipEffectChanged(clipFx);
        }

        //之前第2选择层是否是选中的贴纸
        previewView.setIsClickedInCaptionRect(false);
        previewView.setIsClickedInStickerRect(false);

        // Both flags were just cleared, so this block always runs. The sticker, draw rects and
        // caption selection are dropped before the face sticker is set.
        if (!previewView.getIsClickedInStickerRect())
        {
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
            previewView.setDrawRect(null);
            selectedCaption = null;
        }

        previewView.setCurrFaceSticker(clipFx);

        //刷新所有旋转角度
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 4);
    }

    private void selectCaptionTemplate(BaseCaptionTemplate captionTemplate, PointF p) {
        EditorBaseState editorBaseState = getEditorState();
        if (editorBaseState != null) {
            editorBaseState.onCaptionTemplateSelected(captionTemplate);
        }

        //之前第2选择层是否是选中的贴纸
        previewView.setIsClickedInCaptionRect(false);
        previewView.setIsClickedInStickerRect(false);

        // As in selectFaceSticker, the flag was just cleared, so the previous sticker and caption
        // selection are always dropped here.
        if (!previewView.getIsClickedInStickerRect())
        {
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
            previewView.setDrawRect(null);
            selectedCaption = null;
        }

        if (captionTemplateRectListener != null) {
            captionTemplateRectListener.setCaptionTemplate(captionTemplate);
            captionTemplateRectListener.selectCaptionAtPoint(captionTemplate, p);
        }

        //刷新所有旋转角度
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 6);
    }

    public void refreshPreviewView() {
        previewView.checkFaceStickerTip();
    }

    public void setFaceStickerTipVisibility(boolean isReset) {
        previewView.setFaceStickerTipVisible(isReset);
    }

    /**
     * Returns the top-most caption, by z value, whose expanded rect contains p and which is shown
     * at the current position. Returns null when there is no timeline, no caption or no hit.
     */
    private BaseCaption findCaptionAtPoint(PointF p) {
        BaseCaption captionFound = null;

        long timestamp = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return null;
        }
        List<BaseCaption> captionList = timeline.getCaptionList();
        if (captionList.size() == 0) {
            return null;
        }

        List<BaseCaption> touchableCaptions = new ArrayList<>();
        /** 第一步，过滤字幕，找到所有该时间戳能显示的字幕 **/
        for (int i = (captionList.size()-1); i >= 0; i--) {
            BaseCaption caption = captionList.get(i);
            if (!isCaptionActiveAt(timestamp, caption)) {
                // 时间戳不在该字幕时间范围内
                continue;
            }

            // Only captions that are editable as timeline effects are considered, but compound
            // captions pass regardless.
            if (!isEffectEditable((BaseVideoTimelineEffect) caption) && !caption.isCompoundCaption()) {
                continue;
            }

            // 模板模式不支持复合字幕
            if (caption.isCompoundCaption() && isTemplateMode) {
                continue;
            }

            // 第2步判断点切中字幕
            List<PointF> rectVertices = caption.getBoundingRectangleVertices();
            // Four vertices are the minimum because the path below reads indices 0 to 3.
            if (rectVertices == null || rectVertices.size() < 4) {
                continue;
            }

            List<PointF> displayedRectVertices = new ArrayList<>();
            for (int j = 0; j < rectVertices.size(); j++) {
                PointF touchPointReversed = editorEngine.scalePoint(rectVertices.get(j));
                if (touchPointReversed != null) {
                    displayedRectVertices.add(touchPointReversed);
                }
            }

            // Checked again because scalePoint may have dropped vertices.
            if (displayedRectVertices.size() < 4) {
                continue;
            }

            // The padding is used as both sides of a square, and the distance handed to the
            // expansion is that square's diagonal. For example, a 10 px padding gives sqrt(100 +
            // 100), about 14.14 px. The product is computed in int before widening.
            int offset = getResources().getDimensionPixelSize(R.dimen.editor_caption_timeline_padding);
            double expandRange = Math.sqrt((offset * offset) + (offset * offset));
            ViewUtils.expandPointsOutward(displayedRectVertices, expandRange);

            RectF regionBounds = new RectF();
            Path path = new Path();
            path.moveTo(displayedRectVertices.get(0).x, displayedRectVertices.get(0).y);
            path.lineTo(displayedRectVertices.get(1).x, displayedRectVertices.get(1).y);
            path.lineTo(displayedRectVertices.get(2).x, displayedRectVertices.get(2).y);
            path.lineTo(displayedRectVertices.get(3).x, displayedRectVertices.get(3).y);
            path.close();
            path.computeBounds(regionBounds, true);

            // Region.setPath needs a clip region, so the path's own bounds are used. The int casts
            // truncate, and the touch point is tested in whole pixels.
            Region region = new Region();
            region.setPath(path, new Region((int) regionBounds.left,
                    (int) regionBounds.top,
                    (int) regionBounds.right,
                    (int) regionBounds.bottom));

            // 这种情况需要设置一下type，在当前的选中无字幕时
            if (selectedCaption == null) {
                captionSourceType = "video";
            }

            boolean isClickedOnCaptionRect = region.contains((int) p.x, (int) p.y);
            // The flag is written for every caption that reaches this point, not just for hits.
            // After the loop it holds the result for the last caption tested, which is the
            // lowest-index candidate, whichever caption is finally returned.
            this.previewView.setIsClickedInCaptionRect(isClickedOnCaptionRect);

            if (isClickedOnCaptionRect) {
                touchableCaptions.add(caption);
            }
        }

        if (!touchableCaptions.isEmpty()) {
            // 将touchCaptions里面的字幕按照ｚ值升序排列，取最上方的字幕
            touchableCaptions.sort(
                    (o1, o2) -> compareCaptionZValue(o1, o2));
            captionFound = touchableCaptions.get(touchableCaptions.size()-1);
        }

        return captionFound;
    }

    //升序排列
    private static int compareCaptionZValue(BaseCaption o1, BaseCaption o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }

        return (int)(o1.getZValue() - o2.getZValue());
    }

    /**
     * selectedCaption is assigned before the time and geometry checks, so an early return below
     * leaves it set. It is only cleared at the end, when the full path ran and the state is not a
     * caption/sticker editor.
     */
    private void updateSelectedCaption(BaseCaption selectedCaptionTmp) {
        if (selectedCaptionTmp == null) {
            return;
        }

        long timestamp = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }

        selectedCaption = selectedCaptionTmp;
        captionScaleX = selectedCaption.getScaleX();

        EditorBaseState editorBaseState = getEditorState();
        boolean isStateEditor = false;
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor editorBaseState1 = (ICaptionStickerEditor)editorBaseState;
            isStateEditor = true;
            editorBaseState1.setCaptionSelected(selectedCaption,false);
        }

        // 时间戳不在字幕时间范围内
        if (!isCaptionActiveAt(timestamp, selectedCaptionTmp)) {
            return;
        }

        List<PointF> rectVertices = selectedCaptionTmp.getBoundingRectangleVertices();
        if ( (rectVertices == null) || rectVertices.size() < 4) {
            return;
        }

        List<PointF> displayedRectVertices = new ArrayList<>();
        for (int i = 0; i < rectVertices.size(); i++) {
            PointF touchPointReversed = editorEngine.scalePoint(rectVertices.get(i));
            if (touchPointReversed != null) {
                displayedRectVertices.add(touchPointReversed);
            }
        }

        if (displayedRectVertices.size() < 4) {
            return;
        }

        // This uses the same padding-diagonal expansion as the hit test in findCaptionAtPoint, so
        // the selection rect and the touch area line up. For example, 10 px gives about 14.14 px.
        int offset = getResources().getDimensionPixelSize(R.dimen.editor_caption_timeline_padding);
        double expandRange = Math.sqrt((offset * offset) + (offset * offset));
        ViewUtils.expandPointsOutward(displayedRectVertices, expandRange);

        selectCaptionByHandClick(selectedCaptionTmp, displayedRectVertices);
        if (!isStateEditor) {
            selectedCaption = null;//非store时，selectedCaption要清除
        }
    }

    /**
     * Does nothing while the state reports caption editing. Otherwise it drops the timeline effect
     * when the last tap missed the caption rect, and pauses playback if running.
     */
    public void handleDrag() {
        if (isStateLocked()) {
            return;
        }

        if (editorEngine == null) {
            Debugger.e("EditorActivity_TAG", "onDrag:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.e("EditorActivity_TAG", "onDrag:live window is null");
            return;
        }

        if (!previewView.getIsClickedInCaptionRect()) {
            deleteMusicByCaption(false);
            EditorBaseState editorBaseState = getEditorState();
            if (editorBaseState instanceof ICaptionStickerEditor) {
                ICaptionStickerEditor stateCaptionEditor =
                        (ICaptionStickerEditor) editorBaseState;
                stateCaptionEditor.applyTimelineEffect(false, null);
            }
        }

        if (editorEngine.isPlaying()) {
            pauseEngine();
            updatePlayState(1);
        }
    }

    /**
     * True only when the current state is a caption/sticker editor that is editing a caption.
     */
    final boolean isStateLocked() {
        EditorBaseState editorBaseState = getEditorState();
        boolean isStateLocked = false;
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor stateCaptionEditor =
                    (ICaptionStickerEditor) editorBaseState;
            isStateLocked = stateCaptionEditor.isCaptionEditing();
        }
        return isStateLocked;
    }

    /**
     * False for any state that is not a caption/sticker editor.
     */
    final boolean isStateEditRectVisible() {
        EditorBaseState editorBaseState = getEditorState();
        boolean isStateEditRectVisible = false;
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor stateCaptionEditor =
                    (ICaptionStickerEditor) editorBaseState;
            isStateEditRectVisible = stateCaptionEditor.isCaptionVisible();
        }
        return isStateEditRectVisible;
    }
}
