/*
 * Hosts the video editor's preview surface and the overlay views used to edit stickers, captions,
 * caption templates, picture-in-picture clips and masks on top of it. Touches on each overlay are
 * forwarded to listeners that callers set, while pip and mask gestures also change clip effects
 * directly through the editor engine and record undo steps through the control bar. The preview's
 * aspect ratio is recomputed from a ratio index and the container size, either at once or through
 * a short size animation, and then captions, stickers and pip clips are laid out again. The engine
 * and control bar must be set before most methods run.
 */
package com.coloros.videoeditor.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.detect.STManagerWrapper;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.editor.state.EditBackgroundState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.MeicamMaskRegionInfo;
import com.coloros.videoeditor.engine.meicam.data.mask.MeicamRegionInfo;
import com.coloros.videoeditor.engine.ui.EditorCaptionEditRectView;
import com.coloros.videoeditor.engine.ui.EditorPipEditRectView;
import com.coloros.videoeditor.engine.utils.MaskHelper;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.TemplateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that inflates the live window and its overlays, then keeps selection state for
 * stickers, pip clips and masks between calls. Much of its state is shared between the public
 * methods and the touch callbacks wired in initViews.
 */
public class EditorPreviewView extends RelativeLayout {

    private static final String TAG = "EditorPreviewView";

    // Display ratio types for which a newly added sticker starts at half scale
    private static final int[] halfScaleRatioTypes = {0, 2, 4, 6};
    /**
     * Container the engine renders into; setupEngine hands it to the engine, and its layout params
     * are resized for each aspect ratio.
     */
    private RelativeLayout liveWindow;
    private EditorCaptionEditRectView captionEditRectView;
    private CaptionTemplateEditRectView captionTemplateEditRectView;
    private EditorStickerEditRectView stickerEditRectView;
    private OnEditRectViewClickListener editRectViewClickListener = null;
    private OnCaptionTemplateRectViewClickListener captionTemplateClickListener = null;
    private OnEditStickerRectViewClickListener stickerRectClickListener = null;
    private OnEditPipVideoClipClickListener pipClipClickListener = null;
    private TextView faceStickerTipView;
    private EditorMaskEditRectView maskEditRectView;
    private EditorPipEditRectView pipEditRectView;
    private ImageView pauseImageView;
    private EditorEngine editorEngine;
    private Vibrator vibrator;
    private Context context;
    /**
     * Sticker the sticker rect currently follows; the next ADD or COPY is offset from it.
     */
    private BaseSticker currSticker = null;
    /**
     * Longest sticker picked by selectLongestSticker; the engine's trim range is set to its in and
     * out times.
     */
    private BaseSticker previewLongTimeSticker;
    private BaseVideoClipEffect currFaceSticker = null;
    /**
     * Read only in a debug log inside the layout listener of setPreviewAspectRatio.
     */
    private boolean needStopPlayer;
    private boolean showCopyButton = true;
    /**
     * Ratio index used by computePreviewSize: 0 is square, 1 is 4:3, 2 is 3:4, 4 is 9:16, 5 and 6
     * follow the timeline size, and any other value gives 16:9.
     */
    private int displayRatio = 4;
    /**
     * Kind of pip gesture in progress: 1 after a translate, 2 after a scale or rotate, 0 when
     * reset; onDragEnd uses it to pick the undo label.
     */
    private int pipOperationType = 0;

    /**
     * When true the next resize animates; animateViewSize resets it, and ignoreAnimation can veto
     * it once.
     */
    private boolean needAnimate = false;
    /**
     * Set by requestPreviewResize and cleared by applyPendingResize, so each burst of resize
     * requests runs the full resize only once.
     */
    private boolean sizeChangePending = false;
    /**
     * Starts true so the first applyTimelineRatio call resizes without animation; that call then
     * clears it.
     */
    private boolean ignoreAnimation = true;
    /**
     * Delayed resize task that is reused so later requests replace the earlier pending one.
     */
    private MyRunnable sizeChangeRunnable;

    /**
     * Step in screen pixels between stacked stickers; positionNewSticker converts it into timeline
     * units through the engine.
     */
    private float probeSize = 120f;
    /**
     * Signs of the next sticker offset on each axis; flipped when a sticker bounces off an edge
     * and reset to (1, -1) by clearStickerSelection.
     */
    private PointF moveDirection = new PointF(1, -1);
    /**
     * Timeline size seen by the last refreshPipClips call; -1 on both axes means none yet.
     */
    private PointF lastTimelineSize = new PointF(-1, -1);
    /**
     * Stickers added or copied through handleStickerAction since the last clearStickerSelection;
     * selectLongestSticker and the delete callbacks work on this list.
     */
    private List<BaseSticker> stickers = new ArrayList<>();
    private boolean stickerRectClicked = false;
    private boolean captionRectClicked = false;
    /**
     * When true, updateStickerRectVisibility looks only at the current sticker's time range;
     * selectLongestSticker turns it on.
     */
    private boolean stickerPreviewBackSeek = false;
    /**
     * While locked, the pip rect is not moved to follow the selected clip.
     */
    private boolean pipRectLocked = false;
    private boolean touchEnabled = true;
    /**
     * Selected pip clip as "track_clip", where the clip part counts only type-0 clips ahead of it
     * in the track; refreshPipClips parses it to find the clip again.
     */
    private String clipTrackIndexInfo;

    public EditorPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public EditorPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EditorPreviewView(Context context) {
        super(context);
        initViews(context);
    }

    public void setNeedStopPlayer(boolean needStopPlayer) {
        this.needStopPlayer = needStopPlayer;
    }

    public void setIsShowCopyBtn(boolean isShowCopyButton) {
        this.showCopyButton = isShowCopyButton;
    }

    public void setEditRectViewClickListener(OnEditRectViewClickListener listener) {
        this.editRectViewClickListener = listener;
    }

    public void setCaptionTemplateListener(OnCaptionTemplateRectViewClickListener listener) {
        this.captionTemplateClickListener = listener;
    }

    public void setEditStickerRectViewClickListener(OnEditStickerRectViewClickListener listener) {
        this.stickerRectClickListener = listener;
    }

    public void setEditPipVideoClipClickListener(OnEditPipVideoClipClickListener listener) {
        this.pipClipClickListener = listener;
    }

    /**
     * Receives gestures from the caption edit rect; the callbacks wired in initViews map that
     * view's events onto these methods under different names.
     */
    @SuppressWarnings("unused")
    public interface OnEditRectViewClickListener {
        void onRectEmptyTap();

        void onRectScaleRotate(float scale, PointF pivot, float rotation);

        void onRectPressed(PointF pointF);

        void onRectTranslate(PointF currentPoint, PointF delta);

        void onRectReleased();

        void onRectMoved(PointF pointF);

        void onRectDragEnd();

        void onRectDragMove(PointF pointF);

        void onRectLongPress();
    }
    /**
     * Receives gestures from the caption template rect, forwarded one to one from that view's
     * touch listener.
     */
    public interface OnCaptionTemplateRectViewClickListener {
        void onScaleRotate(float mCurrentScale, PointF mMidPointF, float mCurrentRotation);

        void onPressed(PointF downPointF);

        void onTranslate(PointF translation, PointF centerPointF);

        void onReleased();

        void onMoved(PointF movePointF);

        void onTouchCancel();

        void onDragEnd();

        void onDragMove(PointF pointF);

        void onTouchEnd();
    }
    /**
     * Receives sticker rect gestures, plus count changes after stickers are deleted through
     * handleStickerAction or the rect's delete button.
     */
    public interface OnEditStickerRectViewClickListener {
        void onRectEmptyTap();

        void onRectScaleRotate(float scale, PointF pivot, float rotation);

        void onRectPressed(PointF pointF);

        void onRectTranslate(PointF currentPoint, PointF delta);

        void onStickerCountChanged(boolean isCopy, int count, boolean isAdd);

        void onRectReleased();

        void onRectMoved(PointF pointF);
    }

    /**
     * Receives pip selection and transform events; onTouchUp also gets the gesture type so the
     * caller can tell a move from a scale or rotate.
     */
    public interface OnEditPipVideoClipClickListener {
        void onClipClicked(IVideoClip pipClip);

        void onNothingSelected();

        void onTouchDown(PointF pointF);

        void onTouchUp(PointF pointF, int pipOperationType, IVideoClip clip);

        void onTranslate(PointF pointF, BaseVideoClipEffect baseVideoClipEffect);

        void onScaleRotate(float scale, float rotation, BaseVideoClipEffect baseVideoClipEffect);
    }

    /**
     * Reports the preview size animation; onAnimationStart is called from the update listener, so
     * it fires on every frame.
     */
    public interface OnAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();
    }

    private OnAnimationListener animationListener;
    public void setAnimationListener(OnAnimationListener animationListener) {
        this.animationListener = animationListener;
    }
    public interface OnPreviewSizeChangedListener {
        void onPreviewSizeChanged();
    }

    private OnPreviewSizeChangedListener previewSizeChangedListener;
    public void setPreviewSizeChangedListener(OnPreviewSizeChangedListener previewSizeChangedListener) {
        this.previewSizeChangedListener = previewSizeChangedListener;
    }


    private IEditorInteractionListener.OnStateEffectChangeListener effectChangeListener;
    public void setEffectChangeListener(IEditorInteractionListener.OnStateEffectChangeListener effectChangeListener) {
        this.effectChangeListener = effectChangeListener;
    }

    public IEditorInteractionListener.OnStateEffectChangeListener getEffectChangeListener() {
        return effectChangeListener;
    }

    public void setMaskOnTouchEventListener(EditorMaskEditRectView.OnTouchEventListener mListener) {
        maskTouchEventListener = mListener;
    }

    /**
     * Puts every edit rect into or out of its do-nothing click mode; with ratio index 2 the mask
     * rect keeps its current mode.
     */
    public void setRectsClickDoNothing(boolean isDoNothing, int displayRatio) {
        captionEditRectView.setClickDoNothing(isDoNothing);
        captionTemplateEditRectView.setClickDoNothing(isDoNothing);
        stickerEditRectView.setClickDoNothing(isDoNothing);
        pipEditRectView.setClickDoNothing(isDoNothing);
        if (displayRatio != 2) {
            maskEditRectView.setClickDoNothing(isDoNothing);
        }
    }

    public void setCurrFaceSticker(BaseVideoClipEffect currFaceSticker) {
        this.currFaceSticker = currFaceSticker;
    }
    private EditorMaskEditRectView.OnTouchEventListener maskTouchEventListener;

    /**
     * Applies a sticker action and updates the selection. The effect is cast to BaseSticker, so it
     * must be one. ADD and COPY append it and place it relative to the previously current sticker;
     * DELETE removes it and reports the new count; SELECT draws its rect and seeks to the current
     * position. After each action except SELECT without an engine, the sticker rect comes to the
     * front, the caption click flag is cleared, onRectDragEnd is sent and the caption template
     * rect is emptied.
     */
    public void handleStickerAction(BaseVideoEffect effect, IEditorInteractionListener.Action action) {
        if (effect == null) {
            Debugger.logDebug(TAG, "effect is null");
            return;
        }

        // Kept before currSticker is replaced so ADD and COPY can offset the new sticker from the
        // one selected before it.
        BaseSticker lastController = currSticker;
        currSticker = (BaseSticker) effect;

        switch (action) {
            case ADD:
            case COPY:
                stickers.add(currSticker);
                positionNewSticker(currSticker, lastController, action);
                break;
            case CLEAR_SELECT:
                if (stickerRectClickListener != null) {
                    stickerRectClicked = false;
                    stickerRectClickListener.onRectReleased();
                }
                break;
            case DELETE:
                if (stickers.size() > 0) {
                    stickers.remove(currSticker);
                }
                if (stickerRectClickListener != null) {
                    stickerRectClickListener.onStickerCountChanged(true, stickers.size(), false);
                }
                break;
            case SELECT:
                if (editorEngine == null) {
                    return;
                }
                showStickerSelection(currSticker);
                // Seeking to the playhead re-renders the frame so the selection shows at once.
                editorEngine.seekTo(editorEngine.getCurrentPosition(), 4);
                break;
            default:
                break;
        }
        if (editRectViewClickListener != null) {
            bringStickerRectToFront();
            setIsClickedInCaptionRect(false);
            editRectViewClickListener.onRectDragEnd();
        }
        updateCaptionTemplateRect(null, null);
    }


    /**
     * Forgets the current sticker and every sticker in the list, and resets the stacking direction
     * so the next added sticker starts moving right and up again.
     */
    public void clearStickerSelection() {
        currSticker = null;
        moveDirection.x = 1;
        moveDirection.y = -1;
        stickers.clear();
        if (stickerRectClickListener != null) {
            stickerRectClickListener.onRectReleased();
        }
    }

    public View getLiveWindow() {
        return liveWindow;
    }

    public BaseSticker getCurrSticker() {
        return currSticker;
    }

    public void setCurrSticker(BaseSticker sticker) {
        this.currSticker = sticker;
    }

    public void setIgnoreAnimat(boolean ignore) {
        this.ignoreAnimation = ignore;
    }

    /**
     * Switches to a new ratio index and starts a resize that will animate; the same ratio is
     * ignored. The timeline size is used only by ratios 5 and 6.
     */
    public void changePreviewAspectRatio(int ratio, Size timelineSize) {
        Debugger.logDebug(TAG,"setPrevewViewAspectRatio:" + ratio);
        if (this.displayRatio == ratio) {
            Debugger.logDebug(TAG,"setPrevewViewAspectRatio mDisplayRatio == ratio");
            return ;
        }
        this.displayRatio = ratio;
        needAnimate = true;

        requestPreviewResize(timelineSize);
    }

    /**
     * Attaches the engine to the live window, sets speed 1 and fits the preview to the timeline
     * without animation.
     */
    public void setupEngine(EditorEngine engine, boolean isPortrait) {
        if (engine == null) {
            return;
        }
        engine.setPreviewView(liveWindow);
        engine.setSpeed(1);
        applyTimelineRatio(engine.getTimeline(), false, isPortrait);
    }

    /**
     * Picks the ratio index from the timeline's width and height and resizes the preview for it.
     * The same index is skipped unless it is 0, so a square ratio is applied again on each call.
     * On the first call ignoreAnimation forces the resize to happen at once, whatever isAnimator
     * says.
     */
    public void applyTimelineRatio(ITimeline timeline, boolean isAnimator, boolean isPortrait) {
        if (timeline == null) {
            return ;
        }
        int newDisplayRatio = VideoUtils.getRatioIndex(timeline.getWidth(), timeline.getHeight(), isPortrait);
        Debugger.logDebug(TAG,"resetRatioByTimeline,newDisplayRatio:" + newDisplayRatio
                + ",mDisplayRatio" + displayRatio);
        if (newDisplayRatio == this.displayRatio && newDisplayRatio != 0) {
            return ;
        }
        this.displayRatio = newDisplayRatio;
        this.needAnimate = isAnimator;

        if (ignoreAnimation) {
            needAnimate = false;
            ignoreAnimation = false;
        }
        setPreviewAspectRatio(this.displayRatio, getWidth(), getHeight(), !needAnimate, new Size(timeline.getWidth(), timeline.getHeight()));

    }

    /**
     * A non-null bitmap is shown over the preview as the paused frame; null hides it.
     */
    public void setOnPauseImage(Bitmap bitmap) {
        if (bitmap != null) {
            pauseImageView.setImageBitmap(bitmap);
            pauseImageView.setVisibility(View.VISIBLE);
        } else {
            pauseImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the rect of an active sticker in screen coordinates; null clears the rect with an
     * empty vertex list. Nothing is drawn when the playhead is outside the sticker's time range or
     * the sticker gives fewer than four vertices. A different draw flag is used when the copy
     * button is hidden.
     */
    public void showStickerRect(BaseSticker sticker) {
        if (sticker == null) {
            List<PointF> rectVertices = new ArrayList<>();
            stickerEditRectView.setDrawRect(rectVertices, false);
            return;
        }
        // The engine must be set here; this line reads it before the timeline check.
        long curPosition = editorEngine.getCurrentPosition();
        if (editorEngine.getTimeline() == null) {
            return;
        }
        if (!isStickerActive(curPosition, sticker)) {
            return;
        }
        List<PointF> rectVertices = sticker.getBoundingRectangleVertices();
        if (rectVertices == null || rectVertices.size() < 4) {
            return;
        }
        List<PointF> scalePointFTrans = new ArrayList<>();
        for (int i = 0; i < rectVertices.size(); i++) {
            scalePointFTrans.add(editorEngine.scalePoint(rectVertices.get(i)));
        }

        int flag = !showCopyButton ? 13 : 15;
        stickerEditRectView.setDrawRectWithFlags(scalePointFTrans, flag, true);
    }

    /**
     * Places a newly added or copied sticker so it does not cover the previous one. On ratios in
     * halfScaleRatioTypes it starts at half scale. With a previous sticker, the new centre is the
     * old centre moved by probeSize pixels, turned into timeline units, along moveDirection. A
     * move that leaves the allowed range is mirrored back in and that axis's direction flips. An
     * undo step is then recorded and the control bar seeks to the sticker's in time.
     */
    private void positionNewSticker(BaseSticker sticker, BaseSticker lastSticker, IEditorInteractionListener.Action action) {
        if (sticker == null) {
            return;
        }

        if (editorEngine == null) {
            Debugger.logDebug(TAG,"set sticker position engine is null");
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logDebug(TAG,"sticker translate timeline is null");
            return;
        }

        // Ratio is taken from the engine size with isPortrait false, unlike applyTimelineRatio
        // which gets it from its caller.
        int curRatio = VideoUtils.getRatioIndex(editorEngine.getWidth(), editorEngine.getHeight(), false);
        for (int ratio : halfScaleRatioTypes) {
            if (ratio == curRatio) {
                sticker.setScale(0.5f);
            }
        }

        if (lastSticker != null) {
            PointF startPos = new PointF(0, 0);
            PointF endPos = new PointF(probeSize, probeSize);
            // Converting (0,0) and (probeSize, probeSize) and taking the difference gives the step
            // in timeline units, whatever the conversion's offset.
            PointF startPosShow = editorEngine.unscalePoint(startPos);
            PointF endPosShow = editorEngine.unscalePoint(endPos);

            if (startPosShow == null || endPosShow == null) {
                return;
            }
            float moveX = Math.abs(endPosShow.x - startPosShow.x);
            float moveY = Math.abs(endPosShow.y - startPosShow.y);
            PointF startPointF = new PointF();
            List<PointF> rectVertices = lastSticker.getBoundingRectangleVertices();

            if (rectVertices == null) {
                return;
            }
            if (rectVertices.size() < 4) {
                return;
            }
            // Width uses vertices 0 and 3 on x and height vertices 1 and 3 on y, so the vertex
            // order from getBoundingRectangleVertices matters here.
            float stickerWidth = rectVertices.get(3).x - rectVertices.get(0).x;
            float stickerHeight = rectVertices.get(3).y - rectVertices.get(1).y;
            // Timeline coordinates are centred on 0, so a centre may move up to half the timeline
            // size minus half the sticker. For example, a 1280x720 timeline and a 200x100 sticker
            // give 540 and 310.
            int maxWidth = timeline.getWidth() / 2 - (int) (stickerWidth / 2);
            int maxHeight = timeline.getHeight() / 2 - (int) (stickerHeight / 2);
            startPointF.set((rectVertices.get(0).x + rectVertices.get(3).x) / 2, (rectVertices.get(0).y + rectVertices.get(1).y) / 2);
            PointF newStartPointF = new PointF(startPointF.x + moveDirection.x * moveX, startPointF.y + moveDirection.y * moveY);

            // Bounce on x: with maxWidth 540, a centre of 500 and a step of 100, the new x of 600
            // overshoots by 60 and is mirrored to 480, and later stickers move left.
            if (newStartPointF.x > maxWidth) {
                float offset = newStartPointF.x - maxWidth;
                float x = maxWidth - offset;
                // If mirroring still lands outside, as with a large step, a random x inside the
                // right half of the range is used instead.
                if (x > maxWidth || x < -maxWidth) {
                    x = maxWidth - (int) (Math.random() * maxWidth);
                }
                newStartPointF.set(x, newStartPointF.y);
                moveDirection.x = moveDirection.x * -1;
            } else if (newStartPointF.x < -maxWidth) {
                float offset = -maxWidth - newStartPointF.x;
                float x = -maxWidth + offset;
                if (x > maxWidth || x < -maxWidth) {
                    x = -maxWidth + (int) (Math.random() * maxWidth);
                }
                newStartPointF.set(x, newStartPointF.y);
                moveDirection.x = moveDirection.x * -1;
            }
            if (newStartPointF.y > maxHeight) {
                float offset = newStartPointF.y - maxHeight;
                float y = maxHeight - offset;
                if (y > maxHeight || y < -maxHeight) {
                    y = maxHeight - (int) (Math.random() * maxHeight);
                }
                newStartPointF.set(newStartPointF.x, y);
                moveDirection.y = moveDirection.y * -1;
            } else if (newStartPointF.y < -maxHeight) {
                float offset = -maxHeight - newStartPointF.y;
                float y = -maxHeight + offset;
                if (y > maxHeight || y < -maxHeight) {
                    y = -maxHeight + (int) (Math.random() * maxHeight);
                }
                newStartPointF.set(newStartPointF.x, y);
                moveDirection.y = moveDirection.y * -1;
            }

            sticker.setTranslation(newStartPointF);
            // A copy also takes the source's scale and rotation, rotated about the new centre, so
            // only its position differs.
            if (action == IEditorInteractionListener.Action.COPY) {
                sticker.setScale(lastSticker.getScale());
                sticker.rotateSticker(lastSticker.getRotation(), newStartPointF);
            }
        }
        if (action == IEditorInteractionListener.Action.ADD) {
            // The undo extra is the previous sticker's index in the timeline's animated sticker
            // list, or -1 without one.
            controlBar.getOperationSaveHelper().addSaveUndo(getResources().getString(R.string.sticker_undo_add), String.valueOf(findAnimatedStickerIndex(lastSticker)));
        } else if (action == IEditorInteractionListener.Action.COPY) {
            controlBar.getOperationSaveHelper().addSaveUndo(getResources().getString(R.string.sticker_undo_copy), String.valueOf(findAnimatedStickerIndex(lastSticker)));
        }
        controlBar.seekTo(sticker.getInTime(), 4, true);
    }

    /**
     * Shows or hides the sticker rect for the playhead and chooses how much of it to draw. In
     * back-seek preview only the current sticker's time range matters. Otherwise the rect is
     * visible when the engine rotation is 0 or 4, some sticker covers the position, and a sticker
     * or caption-sticker editing state is on top. Handles and lines are drawn only when the
     * current sticker is active in such a state; otherwise the flag is 0 and lines are off.
     */
    public void updateStickerRectVisibility(long curPosition) {
        if (stickerPreviewBackSeek) {
            if (isCurrentStickerActive(curPosition)) {
                setStickerDrawRectVisible(View.VISIBLE);
            } else {
                setStickerDrawRectVisible(View.GONE);
            }
            return;
        }

        boolean visibility = editorEngine.getRotation() == 0
                || editorEngine.getRotation() == 4;
        if (visibility && !hasStickersAt(curPosition)) {
            visibility = false;
        }

        // The context must be an EditorStateContext; this cast fails otherwise.
        EditorBaseState state = ((EditorStateContext) context).getEditorState();

        if (visibility && (state instanceof EditorStickerLibraryState
                || state instanceof EditorStickerState
                || state instanceof ICaptionStickerEditor)) {
            setStickerDrawRectVisible(View.VISIBLE);
        } else {
            setStickerDrawRectVisible(View.GONE);
        }

        if (isStickerActive(curPosition, currSticker) && isCurrentStickerActive(curPosition)
                && (state instanceof EditorStickerLibraryState
                || state instanceof EditorStickerState
                || state instanceof ICaptionStickerEditor)) {
            if (currSticker != null) {
                int flag = !showCopyButton ? 13 : 15;

                setStickerDrawFlag(flag);
                setStickerDrawLineFlag(true);
            }
        } else {
            int flag = 0;
            setStickerDrawFlag(flag);
            setStickerDrawLineFlag(false);
        }
    }

    /**
     * Makes the sticker current. In sticker editing states its rect is drawn with handles and made
     * visible; elsewhere only the outline vertices are set.
     */
    public void showStickerRectForSticker(BaseSticker sticker, List<PointF> screenVertices) {
        setCurrSticker(sticker);

        EditorBaseState state = ((EditorStateContext) context).getEditorState();
        if (state instanceof EditorStickerState
                || state instanceof EditorStickerLibraryState
                || state instanceof ICaptionStickerEditor) {
            int flag = !showCopyButton ? 13 : 15;
            drawStickerRect(screenVertices, flag, true);
            setStickerDrawRectVisible(View.VISIBLE);
        } else {
            setStickerDrawRect(screenVertices);
        }
    }

    /**
     * Selects a sticker on screen when the playhead is in its range and all four of its vertices
     * convert to screen points. The vertices are also built into a closed path and a region
     * bounded by that path, but only the click flag and the drawn rect are used afterwards.
     */
    public void showStickerSelection(BaseSticker selectedSticker) {
        long currentTime = editorEngine.getCurrentPosition();
        if (editorEngine.getTimeline() == null) {
            return;
        }
        if (!isStickerActive(currentTime, selectedSticker)) {
            return;
        }
        List<PointF> rectPoints = selectedSticker.getBoundingRectangleVertices();
        if (rectPoints == null || rectPoints.size() < 4) {
            return;
        }
        List<PointF> screenPoints = new ArrayList<>();
        for (int j = 0; j < rectPoints.size(); j++) {
            PointF basePoint = editorEngine.scalePoint(rectPoints.get(j));
            if (basePoint != null) {
                screenPoints.add(basePoint);
            }
        }
        if (screenPoints.size() < 4) {
            return;
        }
        RectF rect = new RectF();
        Path path = new Path();
        path.moveTo(screenPoints.get(0).x, screenPoints.get(0).y);
        path.lineTo(screenPoints.get(1).x, screenPoints.get(1).y);
        path.lineTo(screenPoints.get(2).x, screenPoints.get(2).y);
        path.lineTo(screenPoints.get(3).x, screenPoints.get(3).y);
        path.close();
        path.computeBounds(rect, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        stickerRectClicked = true;
        showStickerRectForSticker(selectedSticker, screenPoints);
    }

    /**
     * The in time is inclusive and the out time exclusive, so a sticker from 1000 to 2000 is
     * active at 1000 and not at 2000.
     */
    public boolean isStickerActive(long time, BaseSticker sticker) {
        return sticker != null && time >= sticker.getInTime() && time < sticker.getOutTime();
    }

    private boolean isCurrentStickerActive(long time) {
        return currSticker != null && time >= currSticker.getInTime() && time < currSticker.getOutTime();
    }

    /**
     * Asks the timeline which stickers cover the position; the engine and timeline must be set.
     */
    private boolean hasStickersAt(long timelinePos) {
        List<BaseSticker> stickerList = editorEngine.getTimeline().getStickersByTimelinePosition(timelinePos);
        return stickerList.size() > 0;
    }

    public void setPipRectTouchable(boolean isTouchable) {
        if (pipEditRectView != null) {
            pipEditRectView.setTouchable(isTouchable);
        }
    }

    /**
     * Selects a pip clip and fits the pip rect to it; null or clip types 1 and 2 clear the
     * selection. The stored index counts only type-0 clips: in a track of types [0, 1, 0] the
     * third clip is stored as index 1. Main-track clips without keyframes have their background
     * effect rebuilt, and the rect follows the clip unless locked.
     */
    public void showPipRect(IVideoClip videoClip) {
        if (videoClip == null || videoClip.getClipType() == 2 || videoClip.getClipType() == 1) {
            hidePipRect();
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "showPipRectByVideoClip, timeline is null");
            return;
        }
        int trackIndex = videoClip.getTrackIndex();
        if (trackIndex < 0) {
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);
        if (videoTrack == null) {
            return;
        }

        int clipIndex = videoTrack.getClipIndex(videoClip);
        int realIndex = clipIndex;
        for (int i = 0; i < clipIndex; i++) {
            IVideoClip subClip = (IVideoClip) videoTrack.getClip(i);
            if (subClip == null || subClip.getClipType() != 0) {
                realIndex = realIndex - 1;
            }
        }

        clipTrackIndexInfo = trackIndex + "_" + realIndex;
        pipClip = videoClip;
        // Live window pixels per timeline unit on the vertical axis, for example 960 / 1920 = 0.5.
        float liveWindowScale = (float) pipEditRectView.getLiveWindowHeight() / (float) timeline.getHeight();
        pipEditRectView.updatePipData(videoClip, liveWindowScale, displayRatio);
        if (videoClip.isInMainTrack() && !videoClip.hasKeyframeEffect()) {
            applyBackgroundEffect(videoClip.getEffectByType(1), videoClip, false);
        }

        if (!pipRectLocked) {
            pipEditRectView.updateFromClip(videoClip);
        }
    }

    /**
     * Clears the pip rect and the remembered clip and index together so refreshPipClips cannot
     * restore an old selection.
     */
    private void hidePipRect() {
        if (pipEditRectView != null) {
            pipEditRectView.clearClip();
        }
        pipClip = null;
        clipTrackIndexInfo = null;
    }

    /**
     * Locking clears the visible pip rect. Unlocking shows it again for the remembered clip,
     * unless the playhead has left that clip's range, in which case the clip is dropped. With no
     * clip, showPipRect(null) clears the selection.
     */
    public void updatePipRectLock(boolean isLock) {
        pipRectLocked = isLock;
        if (pipEditRectView != null && pipEditRectView.getVisibility() == View.VISIBLE) {
            if (isLock) {
                pipEditRectView.clearClip();
            } else {
                if (pipClip != null) {
                    long curPos = editorEngine.getCurrentPosition();
                    long inPoint = pipClip.getInPoint();
                    long outPoint = pipClip.getOutPoint();

                    Debugger.logDebug(TAG, "updatePipRectForPreview: position " + curPos + "  inPoint：" + inPoint + "  outPoint：" + outPoint);
                    // In and out points are both inclusive here, unlike isStickerActive.
                    if (inPoint > curPos || curPos > outPoint) {
                        pipEditRectView.clearClip();
                        pipClip = null;
                        return;
                    }
                }
                showPipRect(pipClip);
            }
        }
    }

    public boolean hasPipClip() {
        return pipClip != null;
    }

    /**
     * While false (a panel is animating), touches on the preview and its edit rects are swallowed.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so neither this view nor its overlays see touches
        // while disabled.
        if (!touchEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The bottom panel was shown or hidden and the preview resized with it: the preview and the
     * picture-in-picture clips are laid out again for the new size.
     */
    public void onPanelVisibleChanged(boolean visible, int panelMode) {
        // The engine must be set, as both refresh steps use it; the arguments are not read.
        if (editorEngine == null) {
            return;
        }
        refreshPipClips();
        refreshPreview();
    }

    /**
     * Updates the alignment guides and gesture state while a pip clip rotates. A guide shows when
     * the last drag point lines up with the clip's snap point on that axis. A new angle marks the
     * gesture as scale or rotate and vibrates at each multiple of 90 degrees, 0 included.
     */
    public void onPipRotationChanged(float rotation) {
        IVideoClip pipClip = this.pipClip;
        if (pipClip == null) {
            return;
        }
        PointF point = pipClip.getPipAdsorbPointF();
        if (point == null) {
            return;
        }

        if (referencePoint.x == point.x) {
            setVerticalReferenceLineVisibility(true);
        } else {
            setVerticalReferenceLineVisibility(false);
        }
        if (referencePoint.y == point.y) {
            setHorizontalReferenceLineVisibility(true);
        } else {
            setHorizontalReferenceLineVisibility(false);
        }


        if (lastRotation != rotation) {
            lastRotation = rotation;
            pipOperationType = 2;

            if (rotation % 90 == 0) {
                vibrate();
            }
        }
    }

    public void setVerticalReferenceLineVisibility(boolean visibility) {
        if (visibility) {
            verticalReferenceLine.setVisibility(VISIBLE);
        } else {
            verticalReferenceLine.setVisibility(GONE);
        }
    }

    public void setHorizontalReferenceLineVisibility(boolean visibility) {
        if (visibility) {
            horizontalReferenceLine.setVisibility(VISIBLE);
        } else {
            horizontalReferenceLine.setVisibility(GONE);
        }
    }

    /**
     * Updates the guides during a pip drag. A repeat of the last point only refreshes the guides.
     * A new point marks the gesture as translate, shows a guide on each axis where the point
     * equals the clip's snap point, and vibrates when a guide turns on for a point that differs
     * from the last. The point is then saved for the next call and for onPipRotationChanged. A pip
     * clip must be selected.
     */
    public void updatePipReferenceLines(PointF point) {
        final IVideoClip pipClip = this.pipClip;
        PointF pointF = pipClip.getPipAdsorbPointF();
        if (pointF == null) {
            return;
        }

        if (point.equals(referencePoint.x, referencePoint.y)) {
            if (referencePoint.x == pointF.x) {
                setVerticalReferenceLineVisibility(true);
            } else {
                setVerticalReferenceLineVisibility(false);
            }
            if (referencePoint.y == pointF.y) {
                setHorizontalReferenceLineVisibility(true);
            } else {
                setHorizontalReferenceLineVisibility(false);
            }
            return;
        }

        pipOperationType = 1;

        boolean isNeedVibrate = false;
        if (pipEditRectView != null) {
            if (point.x == pointF.x) {
                setVerticalReferenceLineVisibility(true);
                if (referencePoint.x != point.x) {
                    isNeedVibrate = true;
                }
            } else {
                setVerticalReferenceLineVisibility(false);
            }
            if (point.y == pointF.y) {
                setHorizontalReferenceLineVisibility(true);
                if (referencePoint.y != point.y) {
                    isNeedVibrate = true;
                }
            } else {
                setHorizontalReferenceLineVisibility(false);
            }

            if (isNeedVibrate) {
                vibrate();
            }
        }
        referencePoint.x = point.x;
        referencePoint.y = point.y;
    }

    private long lastVibrateTime;

    /**
     * Throttles haptic feedback to one 70 ms pulse per 500 ms, so several axes snapping at once
     * give one pulse.
     */
    public void vibrate() {
        long now = System.currentTimeMillis();
        if (now - lastVibrateTime > 500) {
            lastVibrateTime = System.currentTimeMillis();
            vibrator.vibrate(70);
        }
    }

    public BaseSticker getPreviewLongTimeSticker() {
        return previewLongTimeSticker;
    }

    /**
     * Picks the longest valid sticker from the added list; on equal durations the later one wins
     * because of the >= test. Stickers with a negative in time or an out time not after the in
     * time are skipped. When one is found the engine's trim range is set to it and back-seek
     * preview mode starts. The whole list is returned either way.
     */
    public List<BaseSticker> selectLongestSticker() {
        BaseSticker longestSticker = null;
        long maxDuration = 0;
        if (stickers != null && stickers.size() > 0) {
            for (BaseSticker baseSticker : stickers) {
                if (baseSticker.getInTime() >= 0 && baseSticker.getOutTime() > 0 && baseSticker.getOutTime() > baseSticker.getInTime()) {
                    long duration = baseSticker.getOutTime() - baseSticker.getInTime();
                    if (duration >= maxDuration) {
                        longestSticker = baseSticker;
                        maxDuration = duration;
                    }
                }
            }
        }
        if (longestSticker != null) {
            previewLongTimeSticker = longestSticker;
            stickerPreviewBackSeek = true;
            editorEngine.setTrimRange(previewLongTimeSticker.getInTime(), previewLongTimeSticker.getOutTime());
        }

        return stickers;
    }
    public void bringStickerRectToFront() {
        if (stickerEditRectView != null) {
            stickerEditRectView.bringToFront();
        }
    }

    @SuppressWarnings("unused")
    public void setStickerDrawRect(List<PointF> rectVertices) {
        if (stickerEditRectView != null) {
            stickerEditRectView.setDrawRect(rectVertices, false);
        }
    }

    @SuppressWarnings("unused")
    public void drawStickerRect(List<PointF> rectVertices, int drawFlag, boolean needAnimator) {
        if (stickerEditRectView != null) {
            stickerEditRectView.setDrawRectWithFlags(rectVertices, drawFlag, needAnimator);
        }
    }

    @SuppressWarnings("unused")
    public void setStickerDrawRectVisible(int visibility) {
        if (stickerEditRectView != null) {
            stickerEditRectView.setVisibility(visibility);
        }
    }
    @SuppressWarnings("unused")
    public void setStickerDrawFlag(int drawFlag) {
        if (stickerEditRectView != null) {
            stickerEditRectView.setDrawFlag(drawFlag);
        }
    }

    /**
     * Hiding the pip rect also drops the stored clip index, so refreshPipClips will not reselect
     * that clip.
     */
    public void setPipDrawRectVisible(int visibility) {
        if (pipEditRectView != null) {
            pipEditRectView.setVisibility(visibility);
            if (visibility != View.VISIBLE) {
                pipEditRectView.clearClip();
                clipTrackIndexInfo = null;
            }
        }
    }
    public void setStickerDrawLineFlag(boolean drawLineFlag) {
        if (stickerEditRectView != null) {
            stickerEditRectView.setDrawLineFlag(drawLineFlag);
        }
    }
    public boolean getIsClickedInStickerRect() {
        return stickerRectClicked;
    }

    public void setIsClickedInStickerRect(boolean isClicked) {
        this.stickerRectClicked = isClicked;
    }

    public boolean getIsClickedInCaptionRect() {
        return captionRectClicked;
    }

    public void setIsClickedInCaptionRect(boolean isClicked) {
        this.captionRectClicked = isClicked;
    }

    /**
     * Returns the sticker's index in the timeline's animated sticker list, matching on sticker id,
     * track index and in time, or -1 when there is no match, engine or timeline.
     */
    public int findAnimatedStickerIndex(BaseSticker targetSticker) {
        if (targetSticker == null || editorEngine == null) {
            return -1;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return -1;
        }
        List<BaseSticker> animatedStickerList = timeline.getAnimatedStickers();
        for (int i = 0; i < animatedStickerList.size(); i++) {
            if (animatedStickerList.get(i).getStickerId() == targetSticker.getStickerId()
                    && animatedStickerList.get(i).getTrackIndex() == targetSticker.getTrackIndex()
                    && animatedStickerList.get(i).getInTime() == targetSticker.getInTime()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The saved index is parsed as a position in the timeline's animated sticker list, as stored
     * by findAnimatedStickerIndex. A missing, unparsable or out-of-range value, or any state other
     * than EditorStickerState, gives null.
     */
    public BaseSticker findStickerBySaveInfo(SaveInfo saveInfo) {
        if (saveInfo == null || editorEngine == null || TextUtils.isEmpty(saveInfo.getExtra())) {
            return null;
        }

        int resultIndex = -1;
        try {
            // An unparsable extra leaves the index at -1, so the next check returns null.
            resultIndex = Integer.parseInt(saveInfo.getExtra());
        } catch (Exception e) {
        }

        if (resultIndex < 0) {
            return null;
        }

        EditorBaseState currentState = controlBar.getEditorStateManager().getTopState();
        if (!(currentState instanceof EditorStickerState)) {
            return null;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return null;
        }

        List<BaseSticker> stickerList = timeline.getAnimatedStickers();
        if (resultIndex < stickerList.size()) {
            return stickerList.get(resultIndex);
        }
        return null;

    }
    public boolean isStickerPreviewBackSeek() {
        return stickerPreviewBackSeek;
    }

    public void setIsStickerPreviewBackSeek(boolean isPreviewBackSeek) {
        this.stickerPreviewBackSeek = isPreviewBackSeek;
    }
    public void bringCaptionRectToFront() {
        if (captionEditRectView != null) {
            captionEditRectView.bringToFront();
        }
    }
    public void bringCaptionTemplateRectToFront() {
        if (captionTemplateEditRectView != null) {
            captionTemplateEditRectView.bringToFront();
        }
    }

    /**
     * Shows the face sticker tip unless the detection wrapper's state is above 0; nothing changes
     * without a timeline.
     */
    public void checkFaceStickerTip() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }

        Debugger.logDebug(TAG, "checkFaceSticker");
        if (STManagerWrapper.getInstance().getState() > 0) {
            setFaceStickerTipVisible(false);
        } else {
            setFaceStickerTipVisible(true);
        }
    }


    /**
     * Shows the tip only while the position is more than 8000 past the face sticker's in time and
     * before its out time, and the detection state is not above 0. For a sticker from 0 to 20000,
     * position 5000 hides the tip and 9000 can show it.
     */
    public void checkFaceStickerTipAt(long position) {
        if (currFaceSticker == null) {
            setFaceStickerTipVisible(false);
            return;
        }
        long mFaceStickerInTime = currFaceSticker.getInTime();
        long mFaceStickerOutTime = currFaceSticker.getOutTime();
        Debugger.logDebug(TAG, "checkFaceSticker curPosition" + position + ",inTime :" + mFaceStickerInTime);
        if (position > mFaceStickerInTime + 8000 && position < mFaceStickerOutTime) {
            if (editorEngine == null) {
                return;
            }
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                return;
            }
            if (STManagerWrapper.getInstance().getState() > 0) {
                setFaceStickerTipVisible(false);
            } else {
                setFaceStickerTipVisible(true);
            }
        } else {
            setFaceStickerTipVisible(false);
        }

    }

    public void setFaceStickerTipVisible(boolean visibility) {
        if (faceStickerTipView != null) {
            Debugger.logDebug(TAG, "setFaceStickerTipVisible visibility " + visibility);
            faceStickerTipView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void setDrawRect(List<PointF> rectVertices) {
        if (captionEditRectView != null) {
            captionEditRectView.setDrawRect(rectVertices, true);
        }
    }

    @SuppressWarnings("unused")
    public void drawCaptionRect(List<PointF> rectVertices, int drawFlag, boolean needAnimator) {
        if (captionEditRectView != null) {
            captionEditRectView.setDrawRectAndFlags(rectVertices, drawFlag, needAnimator);
        }
    }

    @SuppressWarnings("unused")
    public void setDrawRectVisible(int visibility) {
        if (captionEditRectView != null) {
            captionEditRectView.setVisibility(visibility);
        }
    }

    @SuppressWarnings("unused")
    public void setDrawFlag(int drawFlag) {
        if (captionEditRectView != null) {
            captionEditRectView.setDrawFlag(drawFlag);
        }
    }
    @SuppressWarnings("unused")
    public void setDrawLineFlag(boolean drawLineFlag) {
        if (captionEditRectView != null) {
            captionEditRectView.setDrawLineFlag(drawLineFlag);
        }
    }
    @SuppressWarnings("unused")
    public void updateCaptionTemplateRect(List<PointF> rectVertices, List<PointF> moveVertices) {
        if (captionTemplateEditRectView != null) {
            captionTemplateEditRectView.setDrawRect(rectVertices, moveVertices);
        }
    }

    @SuppressWarnings("unused")
    public void setCaptionTemplateRectVisible(int visibility) {
        if (captionTemplateEditRectView != null) {
            captionTemplateEditRectView.setVisibility(visibility);
        }
    }

    @SuppressWarnings("unused")
    public void setCaptionTemplateDrawFlag(int drawFlag) {
        if (captionTemplateEditRectView != null) {
            captionTemplateEditRectView.setDrawFlag(drawFlag);
        }
    }


    public int getLiveWindowHeight() {
        if (liveWindow != null) {
            return liveWindow.getHeight();
        }
        return 0;
    }

    public int getLiveWindowWidth() {
        if (liveWindow != null) {
            return liveWindow.getWidth();
        }
        return 0;
    }

    /**
     * Setting the engine also passes it to the pip rect, which needs it to hit-test and move
     * clips.
     */
    public void setEditorEngine(EditorEngine engine) {
        this.editorEngine = engine;
        if (pipEditRectView != null) {
            pipEditRectView.setEngine(engine);
        }
    }

    /**
     * Required before undo recording, pip selection, size changes or background effects, which all
     * go through the control bar.
     */
    public void setControlBar(EditorControlView controlBar) {
        this.controlBar = controlBar;
    }

    /**
     * Inflates the layout into this view, keeps references to its children, and wires each
     * overlay's touch listener. Each listener reads the caller's listener field when an event
     * comes in, so listeners may be set after construction.
     */
    private void initViews(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.editor_preview_view_layout, this);
        liveWindow = view.findViewById(R.id.live_window);
        captionEditRectView = view.findViewById(R.id.edit_rect_view);
        captionTemplateEditRectView = view.findViewById(R.id.caption_template_rect_view);
        stickerEditRectView = view.findViewById(R.id.edit_sticker_rect_view);
        faceStickerTipView = view.findViewById(R.id.tv_preview_face_sticker_tip);
        maskEditRectView = view.findViewById(R.id.edit_mask_rect_view);
        pipEditRectView = view.findViewById(R.id.edit_pip_rect_view);
        horizontalReferenceLine = view.findViewById(R.id.pip_horizontal_reference_line);
        verticalReferenceLine = view.findViewById(R.id.pip_vertical_reference_line);
        pauseImageView = view.findViewById(R.id.live_window_pause_image);

        // Caption events are renamed: release goes to onRectMoved, delete to onRectReleased, edit
        // to onRectEmptyTap, drag to onRectTranslate, outside click to onRectDragEnd, inside click
        // to onRectLongPress and double tap to onRectDragMove.
        captionEditRectView.setOnTouchListener(new EditorCaptionEditRectView.OnTouchEventListener() {
            @Override
            public void onPressDown(PointF downPoint) {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectPressed(downPoint);
                }
            }

            @Override
            public void onRelease(PointF movePoint) {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectMoved(movePoint);
                }
            }

            @Override
            public void onRotateScale(float currentScale, PointF midPoint, float currentRotation) {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectScaleRotate(currentScale, midPoint, currentRotation);
                }
            }

            @Override
            public void onDeleteClick() {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectReleased();
                }

            }

            @Override
            public void onEditClick() {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectEmptyTap();
                }

            }

            @Override
            public void onDragAction(PointF currentPos, PointF centerPoint) {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectTranslate(currentPos, centerPoint);
                }
            }

            @Override
            public void onOutsideClick() {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectDragEnd();
                }
            }

            @Override
            public void onInsideClick() {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectLongPress();
                }
            }

            @Override
            public void onDoubleTap(PointF pointF) {
                if (editRectViewClickListener != null) {
                    editRectViewClickListener.onRectDragMove(pointF);
                }

            }
        });

        // Template events are renamed: delete goes to onTouchCancel, edit to onReleased, blank tap
        // to onDragEnd, single tap to onTouchEnd, double tap to onDragMove, touch down to
        // onPressed and touch up to onMoved.
        captionTemplateEditRectView.setOnTouchListener(new CaptionTemplateEditRectView.OnTouchEventListener() {
            @Override
            public void onDrag(PointF currentPos, PointF centerPoint) {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onTranslate(currentPos, centerPoint);
                }
            }

            @Override
            public void onDelete() {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onTouchCancel();
                }
            }

            @Override
            public void onEdit() {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onReleased();
                }
            }

            @Override
            public void onScale(float mCurrentScale, PointF mMidPoint, float mCurrentRotation) {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onScaleRotate(mCurrentScale, mMidPoint, mCurrentRotation);
                }
            }

            @Override
            public void onBlankTap() {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onDragEnd();
                }
            }

            @Override
            public void onSingleTap() {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onTouchEnd();
                }
            }

            @Override
            public void onDoubleTap(PointF pointF) {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onDragMove(pointF);
                }
            }

            @Override
            public void onTouchDown(PointF downPoint) {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onPressed(downPoint);
                }
            }

            @Override
            public void onTouchUp(PointF movePoint) {
                if (captionTemplateClickListener != null) {
                    captionTemplateClickListener.onMoved(movePoint);
                }
            }
        });

        // Inside click and inside double tap are ignored; copy is reported as onRectEmptyTap and
        // outside click as onRectReleased.
        stickerEditRectView.setOnTouchListener(new EditorStickerEditRectView.OnTouchEventListener() {

            @Override
            public void onInsideClick() {
            }

            @Override
            public void onDrag(PointF currentPos, PointF centerPoint) {
                if (stickerRectClickListener != null) {
                    stickerRectClickListener.onRectTranslate(currentPos, centerPoint);
                }
            }

            @Override
            public void onDeleteClick() {
                // The current sticker leaves the local list before the count is reported, with
                // isAdd true, unlike the DELETE action which passes false.
                if (stickers.size() > 0 && currSticker != null) {
                    stickers.remove(currSticker);
                }
                if (stickerRectClickListener != null) {
                    stickerRectClickListener.onStickerCountChanged(true, stickers.size(), true);
                }
            }

            @Override
            public void onCopyClick() {
                if (stickerRectClickListener != null) {
                    stickerRectClickListener.onRectEmptyTap();
                }
            }

            @Override
            public void onScaleRotate(float mCurrentScale, PointF mMidPoint, float mCurrentRotation) {
                if (stickerRectClickListener != null) {
                    stickerRectClickListener.onRectScaleRotate(mCurrentScale, mMidPoint, mCurrentRotation);
                }
            }

            @Override
            public void onInsideDoubleTap(PointF pointF) {
            }

            @Override
            public void onOutsideClick() {
                if (stickerRectClickListener != null) {
                    stickerRectClickListener.onRectReleased();
                }
            }

            @Override
            public void onTouchDown(PointF downPoint) {
                if (stickerRectClickListener != null) {
                    stickerRectClickListener.onRectPressed(downPoint);
                }
            }

            @Override
            public void onTouchUp(PointF movePoint) {
                if (stickerRectClickListener != null) {
                    stickerRectClickListener.onRectMoved(movePoint);
                }
            }
        });

        pipEditRectView.setOnEditTouchListener(new EditorPipEditRectView.OnEditTouchEventListener() {
            @Override
            public void onTranslate(PointF pointF, BaseVideoClipEffect effect) {
                if (pipClip == null) {
                    return;
                }
                if (pipClipClickListener != null) {
                    pipClipClickListener.onTranslate(pointF, effect);
                }
                updatePipReferenceLines(pointF);
                applyBackgroundEffect(effect, pipClip, false);
                editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
            }

            @Override
            public void onDragStart(PointF pointF) {
                if (pipClipClickListener != null) {
                    pipClipClickListener.onTouchDown(pointF);
                }
            }

            @Override
            public void onDragEnd(PointF pointF, IVideoClip videoClip) {
                Debugger.logDebug(TAG, "pip onTouchUp:" + pointF + " mClipTrackIndexInfo:" + clipTrackIndexInfo);
                if (pipClipClickListener != null) {
                    IVideoClip callBackClip = pipClip;
                    if (callBackClip == null && videoClip != null) {
                        ITimeline mCurTimeline = editorEngine.getTimeline();
                        if (mCurTimeline != null) {
                            IVideoTrack videoTrack = mCurTimeline.getVideoTrack(videoClip.getTrackIndex());
                            if (videoTrack != null) {
                                int clipIndex = videoClip.getClipIndex();
                                callBackClip = (IVideoClip) videoTrack.getClip(clipIndex);
                            }
                        }
                    }
                    pipClipClickListener.onTouchUp(pointF, pipOperationType, callBackClip);
                }
                setHorizontalReferenceLineVisibility(false);
                setVerticalReferenceLineVisibility(false);
                EditorBaseState currentState = controlBar.getEditorStateManager().getTopState();
                if (!(currentState instanceof EditBackgroundState)) {
                    if (pipOperationType == 1) {
                        controlBar.getOperationSaveHelper().addSaveUndo(getResources().getString(R.string.editor_text_undo_translate), clipTrackIndexInfo);
                    } else if (pipOperationType == 2) {
                        controlBar.getOperationSaveHelper().addSaveUndo(getResources().getString(R.string.editor_text_undo_scale_rotate), clipTrackIndexInfo);
                    }
                    pipOperationType = 0;
                }
            }

            @Override
            public void onRotateScale(float scale, float rotation, BaseVideoClipEffect effect) {
                if (pipClip == null) {
                    return;
                }
                if (pipClipClickListener != null) {
                    pipClipClickListener.onScaleRotate(scale, rotation, effect);
                }
                if (lastScale != scale) {
                    lastScale = scale;
                    pipOperationType = 2;
                }

                onPipRotationChanged(rotation);
                applyBackgroundEffect(effect, pipClip, false);
                editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
            }

            @Override
            public void onOutsideTap(PointF pointF) {
                applyTransform2DKeyframes(pipClip);
                selectPipClipAt(pointF);
                pipOperationType = 0;
            }

            @Override
            public void onInsideTap() {
                if (pipClipClickListener != null) {
                    pipClipClickListener.onNothingSelected();
                }
                hidePipRect();
                referencePoint.x = -1;
                referencePoint.y = -1;
                pipOperationType = 0;
            }
        });

        maskEditRectView.setOnEditTouchListener(new EditorMaskEditRectView.OnTouchEventListener() {
            @Override
            public void onTranslate(float offsetX, float offsetY) {
                if (maskTouchEventListener != null) {
                    maskTouchEventListener.onTranslate(offsetX,offsetY);
                }
                BaseVideoClipEffect maskEffect = null;
                if (maskClip != null) {
                    maskEffect = maskClip.getEffect("Mask Generator");
                }
                MeicamRegionInfo regionInfo = getMaskRegion(maskEffect);
                if (regionInfo == null) {
                    return;
                }
                float hRatio = regionInfo.getHorizontalTranslationRatio() + offsetX;
                hRatio = Math.min(0.5f, Math.max(-0.5f, hRatio));
                float vRatio = regionInfo.getVerticalTranslationRatio() + offsetY;
                vRatio = Math.min(0.5f, Math.max(-0.5f, vRatio));


                regionInfo.setHorizontalTranslationRatio(hRatio);
                regionInfo.mHorizontalTranslationRelative = hRatio;
                regionInfo.setVerticalTranslationRatio(vRatio);
                regionInfo.mVerticalTranslationRelative = vRatio;

                if (maskEditRectView.getVisibility() == View.VISIBLE) {
                    updateMaskClip(maskClip);
                }

                maskEffect.getSatisticsMaps().put("extra_mask_translate", "1");
            }

            @Override
            public void onScale(float scaleX, float scaleY, float rotationDiff, int scaleType) {
                if (maskTouchEventListener != null) {
                    maskTouchEventListener.onScale(scaleX, scaleY, rotationDiff,scaleType);
                }
                BaseVideoClipEffect maskEffect = null;
                if (maskClip != null) {
                    maskEffect = maskClip.getEffect("Mask Generator");
                }
                MeicamRegionInfo regionInfo = getMaskRegion(maskEffect);
                if (regionInfo == null) {
                    return;
                }
                regionInfo.setHorizontalScaleRatio(Math.max(0, scaleX));
                regionInfo.setVerticalScaleRatio(Math.max(0, scaleY));

                regionInfo.setRotation(regionInfo.getRotation() + rotationDiff);

                if (maskEditRectView.getVisibility() == View.VISIBLE) {
                    updateMaskClip(maskClip);
                }
                if (scaleType == 1) {
                    maskEffect.getSatisticsMaps().put("extra_mask_adjust", "1");
                    maskEffect.getSatisticsMaps().put("extra_mask_scale", "1");
                } else if (scaleType == 2) {
                    maskEffect.getSatisticsMaps().put("extra_mask_adjust", "1");
                    maskEffect.getSatisticsMaps().put("extra_mask_scale", "1");
                } else {
                    maskEffect.getSatisticsMaps().put("extra_mask_rorate", "1");
                }
            }

            @Override
            public void onCornerScale(float cornerRatio) {
                if (maskTouchEventListener != null) {
                    maskTouchEventListener.onCornerScale(cornerRatio);
                }
                BaseVideoClipEffect maskEffect = null;
                if (maskClip != null) {
                    maskEffect = maskClip.getEffect("Mask Generator");
                }
                MeicamRegionInfo regionInfo = getMaskRegion(maskEffect);
                if (regionInfo == null) {
                    return;
                }

                regionInfo.setCornerRatio(Math.max(0, Math.min(1, cornerRatio)));

                if (maskEditRectView.getVisibility() == View.VISIBLE) {
                    updateMaskClip(maskClip);
                }
                maskEffect.getSatisticsMaps().put("extra_mask_corner", "1");
            }

            @Override
            public void onFeatherChange(float feather) {
                if (maskTouchEventListener != null) {
                    maskTouchEventListener.onFeatherChange(feather);
                }
                BaseVideoClipEffect maskEffect = null;
                if (maskClip != null) {
                    maskEffect = maskClip.getEffect("Mask Generator");
                }
                MeicamRegionInfo regionInfo = getMaskRegion(maskEffect);
                if (regionInfo == null) {
                    return;
                }

                maskEffect.setRegionalFeatherWidth(feather);

                if (maskEditRectView.getVisibility() == View.VISIBLE) {
                    updateMaskClip(maskClip);
                }
                maskEffect.getSatisticsMaps().put("extra_mask_blur", "1");
            }
        });
    }

    /**
     * Copies the clip's keyframes into its 2D transform effect as timed values for position, scale
     * and rotation, once: if the effect already holds timed values nothing is done. Keyframe times
     * are made relative to the trimmed clip start, so a keyframe at 5000 with trim-in 2000 is set
     * at 3000. The frame is then redrawn at the playhead.
     */
    private void applyTransform2DKeyframes(IVideoClip clip) {
        if (clip == null) {
            return;
        }
        BaseVideoClipEffect effect = clip.getEffect("Transform 2D");
        if (effect == null) {
            return;
        }
        if (effect.getTimeFloatParams() != null && !effect.getTimeFloatParams().isEmpty()) {
            return;
        }

        List<BaseKeyFrameInfo> keyFrameInfoList = clip.getKeyFrameList();
        for (BaseKeyFrameInfo info : keyFrameInfoList) {
            effect.setFloatValAtTime("Trans X", info.getX(), info.getTime() - clip.getTrimIn());
            effect.setFloatValAtTime("Trans Y", info.getY(), info.getTime() - clip.getTrimIn());
            effect.setFloatValAtTime("Scale X", info.getScaleX(), info.getTime() - clip.getTrimIn());
            effect.setFloatValAtTime("Scale Y", info.getScaleY(), info.getTime() - clip.getTrimIn());
            effect.setFloatValAtTime("Rotation", info.getRotation(), info.getTime() - clip.getTrimIn());
        }
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
    }
    /**
     * Pushes the clip's mask region to the engine, redraws the frame when paused so the change is
     * seen, then redraws the mask rect.
     */
    public void updateMaskClip(IVideoClip videoClip) {
        maskClip = videoClip;
        MaskHelper.applyMaskRegion(editorEngine, videoClip, false, null);
        if (!editorEngine.isPlaying()) {
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        }
        refreshMaskRect(videoClip);
    }

    /**
     * Redraws the mask outline for the clip, or hides it. It is hidden for a null clip, a missing
     * mask effect, play type -1, a playhead outside the clip, a region of type 0 or an unknown
     * play type. Play types 1 to 6 pick the outline shape to compute. The outline is visible only
     * while paused.
     */
    public void refreshMaskRect(IVideoClip videoClip) {
        maskClip = videoClip;
        if (videoClip == null) {
            maskEditRectView.setMaskType(-1);
            setMaskFrameVisibility(View.INVISIBLE);
            return;
        }

        BaseVideoClipEffect effect = videoClip.getEffect("Mask Generator");
        if (effect == null || effect.getEffectPlayType() == -1) {
            maskEditRectView.setMaskType(-1);
            setMaskFrameVisibility(View.INVISIBLE);
            return;
        }
        maskEditRectView.setMaskType(effect.getEffectPlayType());

        long nVideoClipCurPos = editorEngine.getCurrentPosition();
        long nVideoClipInPoint = videoClip.getInPoint();
        long nVideoClipOutPoint = videoClip.getOutPoint();
        if (nVideoClipInPoint > nVideoClipCurPos || nVideoClipOutPoint < nVideoClipCurPos) {
            setMaskFrameVisibility(View.INVISIBLE);
            return;
        }

        MeicamRegionInfo regionInfo = getMaskRegion(effect);
        if (regionInfo == null || regionInfo.getType() == 0) {
            setMaskFrameVisibility(View.INVISIBLE);
            return;
        }

        // The engine fills the two-element array with selected track indices, which each mask
        // update receives.
        int[] electedTracks = new int[2];
        editorEngine.selectTracks(electedTracks);
        maskEditRectView.setMaskFeatherWidth(effect.getRegionalFeatherWidth());
        switch (effect.getEffectPlayType()) {
            case 1: {
                MaskHelper.RectInfo rectInfo = MaskHelper.computeRectInfo(editorEngine, regionInfo, videoClip, null, false);
                maskEditRectView.updateTwoPointMask(rectInfo, MaskHelper.getRectOutlinePoints(null, rectInfo), electedTracks);
                break;
            }
            case 2: {
                MaskHelper.RectInfo rectInfo = MaskHelper.computeRectInfo(editorEngine, regionInfo, videoClip, null, false);
                maskEditRectView.updateThreePointMask(rectInfo, MaskHelper.getBoxPoints(null, rectInfo), electedTracks);
                break;
            }
            case 3: {
                MaskHelper.RectInfo rectInfo = MaskHelper.computeRectInfo(editorEngine, regionInfo, videoClip, null, false);
                maskEditRectView.updateOvalMask(rectInfo, electedTracks);
                break;
            }
            case 4: {
                MaskHelper.RectInfo rectInfo = MaskHelper.computeRectInfo(editorEngine, regionInfo, videoClip, null, false);
                maskEditRectView.updateCurveMask(rectInfo, MaskHelper.getRoundedRectPoints(null, rectInfo), electedTracks);
                break;
            }
            case 5: {
                MaskHelper.RectInfo rectInfo = MaskHelper.computeRectInfo(editorEngine, regionInfo, videoClip, null, false);
                maskEditRectView.updateCurveMask(rectInfo, MaskHelper.getCurvedShapePoints(null, rectInfo), electedTracks);
                break;
            }
            case 6: {
                MaskHelper.RectInfo rectInfo = MaskHelper.computeRectInfo(editorEngine, regionInfo, videoClip, null, false);
                maskEditRectView.updateCurveMask(rectInfo, MaskHelper.getWavyShapePoints(null, rectInfo), electedTracks);
                break;
            }
            default:
                setMaskFrameVisibility(View.INVISIBLE);
                return;
        }

        if (editorEngine.isPlaying()) {
            setMaskFrameVisibility(View.INVISIBLE);
        } else {
            setMaskFrameVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unused")
    public void setMaskFrameVisibility(int visibility) {
        if (maskEditRectView == null) {
            return;
        }
        // When visibility is unchanged, invalidating still redraws the new mask shape.
        if (maskEditRectView.getVisibility() != visibility) {
            maskEditRectView.setVisibility(visibility);
        } else {
            maskEditRectView.invalidate();
        }

    }

    @SuppressWarnings("unused")
    private MeicamRegionInfo getMaskRegion(BaseVideoClipEffect effect) {
        if (effect == null) {
            return null;
        }
        MeicamMaskRegionInfo maskRegionInfo = effect.getRegionInfo();
        if (maskRegionInfo == null) {
            return null;
        }
        List<MeicamRegionInfo> regionInfoList = maskRegionInfo.getRegionInfos();
        if (regionInfoList.size() == 0) {
            return null;
        }
        return regionInfoList.get(0);
    }
    /**
     * Only storyboard effects are handled. When the background editing state is on top it rebuilds
     * the effect; otherwise the effect is rebuilt here from the clip and timeline sizes.
     */
    private void applyBackgroundEffect(BaseVideoClipEffect effect, IVideoClip videoClip, boolean isRefresh) {
        if (effect instanceof BaseStoryBoardVideoClipEffect) {
            EditorBaseState state = controlBar.getEditorStateManager().getTopState();

            if (state != null && state instanceof EditBackgroundState) {
                ((EditBackgroundState) state).rebuildBackgroundEffect((BaseStoryBoardVideoClipEffect) effect, videoClip);
            } else {
                buildBackgroundEffect((BaseStoryBoardVideoClipEffect) effect, videoClip, isRefresh);
            }
        }
    }


    /**
     * Hit-tests clips under the playhead at a touched point, from the top track down. Track 0 is
     * skipped, except in montage and background states where only track 0 is tested, because the
     * loop index is forced to 0 and the loop then ends. The first hit becomes the pip selection.
     * With no hit, listeners hear that nothing is selected and the selection is cleared.
     */
    private void selectPipClipAt(PointF pointF) {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        List<? extends IVideoTrack> videoTrackList = timeline.getVideoTrackList();
        if (videoTrackList == null) {
            return;
        }

        int start = 1;
        boolean enableBottomTrackClick = false;

        EditorBaseState state = controlBar.getEditorStateManager().getTopState();
        if (state instanceof EditorMontageState || state instanceof EditBackgroundState) {
            start = 0;
            enableBottomTrackClick = true;
        }

        long currentPos = editorEngine.getCurrentPosition();
        float liveWindowScale = (float) pipEditRectView.getLiveWindowHeight() / (float) timeline.getHeight();

        for (int i = videoTrackList.size() - 1; i >= start; i--) {
            if (enableBottomTrackClick) {
                i = 0;
            }
            IVideoTrack videoTrack = videoTrackList.get(i);

            int skippedCount = 0;
            for (int j = 0; j < videoTrack.getUserClipCount(); j++) {
                IVideoClip videoClip = (IVideoClip) videoTrack.getClip(j);

                if (currentPos >= videoClip.getInPoint() && currentPos < videoClip.getOutPoint()) {
                    // The rect is fitted to each candidate clip before hit-testing, since
                    // hitTestClip tests against the data last set.
                    pipEditRectView.updatePipData(videoClip, liveWindowScale, displayRatio);
                    if (pipEditRectView.hitTestClip(videoClip, pointF)) {
                        // As in showPipRect, the index counts only type-0 clips before this one.
                        clipTrackIndexInfo = i + "_" + (j - skippedCount);
                        pipClip = videoClip;
                        if (pipClipClickListener != null) {
                            pipClipClickListener.onClipClicked(videoClip);
                        }
                        return;
                    }
                }
                if (videoClip.getClipType() != 0) {
                    skippedCount++;
                }
            }
        }

        if (pipClipClickListener != null) {
            pipClipClickListener.onNothingSelected();
        }
        hidePipRect();
    }

    /**
     * Visibility saved when the pip rect is hidden for a non-main clip and restored later; VISIBLE
     * if nothing was saved.
     */
    private int savedPipVisibility = VISIBLE;
    /**
     * A non-main clip hides and locks the pip rect at once. A main clip restores the saved
     * visibility and unlocks 100 ms later, after the pending layout has run.
     */
    public void setPipTemporarilyHidden(boolean isMainClip) {
        if (!isMainClip) {
            savedPipVisibility = pipEditRectView.getVisibility();
            pipEditRectView.setVisibility(INVISIBLE);
            updatePipRectLock(true);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pipEditRectView.setVisibility(savedPipVisibility);
                    updatePipRectLock(false);
                }
            }, 100);
        }
    }

    /**
     * Resizes the preview in two steps. A posted task resizes only the live window and the pip
     * area for the new ratio. A task 50 ms later runs the full resize with overlays and refreshes.
     * Repeated calls within 50 ms cancel the pending task and reuse it with the newest size, so
     * only the last request does the full work.
     */
    private void requestPreviewResize(Size timelineSize) {
        sizeChangePending = true;
        if (sizeChangeRunnable == null) {
            sizeChangeRunnable = new MyRunnable(timelineSize);
        } else {
            sizeChangeRunnable.size = timelineSize;
        }
        post(new Runnable() {
            @Override
            public void run() {
                setAspectRatioAnimating(displayRatio, getWidth(), getHeight(), !needAnimate, timelineSize);
            }
        });
        removeCallbacks(sizeChangeRunnable);
        postDelayed(sizeChangeRunnable, 50);
    }

    /**
     * Runs the full resize only if a request is still pending, then clears it so a duplicate run
     * does nothing.
     */
    private void applyPendingResize(Size timelineSize) {
        if (!sizeChangePending) {
            return;
        }
        sizeChangePending = false;
        setPreviewAspectRatio(displayRatio, getWidth(), getHeight(), !needAnimate, timelineSize);
    }

    /**
     * Holds the timeline size for the delayed full resize; requestPreviewResize replaces the size
     * when a newer request arrives.
     */
    private class MyRunnable implements Runnable{
        Size size;
        MyRunnable(Size timelineSize) {
            this.size = timelineSize;
        }
        @Override
        public void run() {
            applyPendingResize(size);
        }
    }

    /**
     * Shared by every instance, so only the first instance laid out after the navigation bar
     * changes reacts to it.
     */
    private static boolean showNavigationBar = ScreenUtils.isNavigationBarShown();
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boolean isVisible = ScreenUtils.isNavigationBarShown();
        boolean navigationBarVisibilityChanged = isVisible != showNavigationBar;
        if (navigationBarVisibilityChanged) {
            showNavigationBar = isVisible;
            Debugger.logDebug(TAG, "onLayout navigationBarVisibilityChanged sShowNavigationBar=" + showNavigationBar);
            setNavigationBarVisible(showNavigationBar);
        }
    }

    /**
     * The timeline is enabled to match the navigation bar on the next frame; only an
     * EditorStateContext is told.
     */
    public void setNavigationBarVisible(boolean isVisible) {
        post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof EditorStateContext) {
                    ((EditorStateContext) context).setTimelineEnabled(isVisible);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw != w || oldh != h) {
            Size size = null;
            if (editorEngine != null) {
                size = editorEngine.getVideoSize();
                EditorBaseState mEditorBaseState = controlBar.getEditorStateManager().getTopState();
                EditorBaseState mEditorBaseStateBefore = controlBar.getEditorStateManager().getFinishedState();
                if (mEditorBaseState instanceof AiEditorExtractState
                        || mEditorBaseStateBefore instanceof AiEditorExtractState) {
                    size = new Size(0,0);
                } else {
                    int templateId = editorEngine.getTimeline().getTemplateId();
                    TemplateEntity mTemplateEntity = TemplateManager.getInstance().getTemplateEntity(templateId);
                    if (mTemplateEntity != null && mTemplateEntity.getIsMovieState()) {
                        size = VideoUtils.getSizeForRatio(size);
                    }
                }
            }
            requestPreviewResize(size);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * First resize step: sets only the live window and the pip rect's size, without animation,
     * notification or relayout of other overlays.
     */
    private void setAspectRatioAnimating(int displayRatio, int containerWidth, int containerHeight, boolean noAnimation, Size timelineSize) {
        ViewGroup.LayoutParams liveWindowParams = liveWindow.getLayoutParams();
        Point wantSize = computePreviewSize(displayRatio, containerWidth, containerHeight, timelineSize);
        Debugger.logDebug(TAG, "setPreviewViewAspectRatioAnimating, size:" + wantSize.x + "x" + wantSize.y);
        liveWindowParams.width = wantSize.x;
        liveWindowParams.height = wantSize.y;
        liveWindow.setLayoutParams(liveWindowParams);
        editorEngine.getPreviewView();
        pipEditRectView.setLiveWindowSize(wantSize.x, wantSize.y);
    }

    /**
     * Full resize. Without animation the size is set at once, the size listener is told, and a
     * one-time layout listener on the engine's view stops a paused engine and refreshes the
     * preview after the new layout. With animation the live window grows through animateViewSize.
     * In both cases overlays take the live window's layout params, and pip clips, captions and
     * stickers are fitted again.
     */
    private void setPreviewAspectRatio(int displayRatio, int containerWidth, int containerHeight, boolean noAnimation, Size timelineSize) {
        setStickerDrawRect(null);
        ViewGroup.LayoutParams liveWindowParams = liveWindow.getLayoutParams();
        Point wantSize = computePreviewSize(displayRatio, containerWidth, containerHeight, timelineSize);

        if (noAnimation) {
            liveWindowParams.width = wantSize.x;
            liveWindowParams.height = wantSize.y;
            liveWindow.setLayoutParams(liveWindowParams);
            if (previewSizeChangedListener != null) {
                previewSizeChangedListener.onPreviewSizeChanged();
            }
            View view = editorEngine.getPreviewView();
            if (view != null) {
                view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        Debugger.logDebug(TAG, "setPreviewViewAspectRatio mNeedStopPlayer:" + needStopPlayer);
                        if (editorEngine != null && !editorEngine.isPlaying()) {
                            editorEngine.stop();
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                refreshPreview();
                            }
                        });

                        // The listener removes itself so only the first layout after this resize
                        // stops the engine.
                        v.removeOnLayoutChangeListener(this);
                    }
                });
            }
        } else {
            animateViewSize(liveWindow, liveWindowParams.width, wantSize.x, liveWindowParams.height, wantSize.y);
        }

        captionEditRectView.setLayoutParams(liveWindowParams);
        captionTemplateEditRectView.setLayoutParams(liveWindowParams);
        stickerEditRectView.setLayoutParams(liveWindowParams);
        captionTemplateEditRectView.setLayoutParams(liveWindowParams);
        pipEditRectView.setLiveWindowSize(wantSize.x, wantSize.y);

        refreshPipClips();
        refreshCaptionAndStickerPositions();

        Debugger.logDebug(TAG,"Set display view width:" + liveWindowParams.width + " height:" + liveWindowParams.height);
    }

    /**
     * Fits the largest box of the ratio into the container. For 4:3 in a 1080x1920 container, 1080
     * < 2560 so the width stays 1080 and the height is 810. For 9:16 in the same container, 1080 <
     * 1080 fails, so the height is 1920 and the width 1080. Ratios 5 and 6 use the timeline's
     * shape: a 1920x1080 timeline in a 1080x1600 container gives 1080x607.
     */
    private Point computePreviewSize(int displayRatio, int containerWidth, int containerHeight, Size timelineSize) {
        setStickerDrawRect(null);
        int wantWidth;
        int wantHeight;
        switch (displayRatio) {
            case 0:
                if (containerWidth < containerHeight) {
                    wantHeight = wantWidth = containerWidth;
                } else {
                    wantHeight = wantWidth = containerHeight;
                }
                break;
            case 1:
                if (containerWidth < containerHeight * ((float) 4 / (float) 3)) {
                    wantWidth = containerWidth;
                    wantHeight = (int) ((float) wantWidth / ((float) 4 / (float) 3));
                } else {
                    wantHeight = containerHeight;
                    wantWidth = (int) (containerHeight * ((float) 4 / (float) 3));
                }
                break;
            case 2:
                if (containerWidth < containerHeight * ((float) 3 / (float) 4)) {
                    wantWidth = containerWidth;
                    wantHeight = (int) ((float) wantWidth / ((float) 3 / (float) 4));
                } else {
                    wantHeight = containerHeight;
                    wantWidth = (int) (containerHeight * ((float) 3 / (float) 4));
                }
                break;
            // Placed before case 4 but only reached for indices not listed, such as 3, giving
            // 16:9.
            default:
                if (containerWidth < containerHeight * ((float) 16 / (float) 9)) {
                    wantWidth = containerWidth;
                    wantHeight = (int) ((float) wantWidth / ((float) 16 / (float) 9));
                } else {
                    wantHeight = containerHeight;
                    wantWidth = (int) (containerHeight * ((float) 16 / (float) 9));
                }
                break;
            case 4:
                if (containerWidth < containerHeight * ((float) 9 / (float) 16)) {
                    wantWidth = containerWidth;
                    wantHeight = (int) ((float) wantWidth / ((float) 9 / (float) 16));
                } else {
                    wantHeight = containerHeight;
                    wantWidth = (int) (containerHeight * ((float) 9 / (float) 16));
                }
                break;
            case 5:
            case 6:
                if (timelineSize != null && timelineSize.getWidth() != 0 && timelineSize.getHeight() != 0) {
                    int width = timelineSize.getWidth();
                    int height = timelineSize.getHeight();
                    // Cross-multiplying compares the timeline's aspect with the container's
                    // without dividing, so the wider shape is fitted to the full width.
                    if (width * containerHeight > height * containerWidth) {
                        wantWidth = containerWidth;
                        wantHeight = (int) ((float) containerWidth * (float) height / (float) width);
                    } else {
                        wantHeight = containerHeight;
                        wantWidth = (int) ((float) containerHeight * (float) width / (float) height);
                    }
                } else {
                    // Without a usable timeline size, ratio 5 fills the width at 3:7 of it and
                    // ratio 6 fills the height with a width of 3:7 of it.
                    if (displayRatio == 5) {
                        wantWidth = containerWidth;
                        wantHeight = (int) (containerWidth * (3f / 7f));
                    } else {
                        wantWidth = (int) (containerHeight * (3f / 7f));
                        wantHeight = containerHeight;
                    }
                }
                break;
        }
        return new Point(wantWidth, wantHeight);
    }

    /**
     * Rebuilds the background effect from its own source and strength plus the timeline and clip
     * sizes, duration and extra rotation; only main-track clips are handled.
     */
    private void buildBackgroundEffect(BaseStoryBoardVideoClipEffect mBackgroundEffect, IVideoClip videoClip, boolean isRefresh) {
        ITimeline timeLine = editorEngine.getTimeline();
        if (videoClip != null && videoClip.isInMainTrack()) {
            mBackgroundEffect.buildEffectParam(mBackgroundEffect.getDirPath(), mBackgroundEffect.getSourceFileName(),
                    mBackgroundEffect.getEffectStrength(), timeLine.getWidth(), timeLine.getHeight(),
                    videoClip.getWidth(), videoClip.getHeight(),
                    videoClip.getDuration(), videoClip.getExtraVideoRotation(), mBackgroundEffect.getSubType(), isRefresh);
        } else {
            Debugger.logError(TAG, "doChangeBackground: videoClip is null or is not in main track");
        }

    }

    /**
     * Last rotation and scale seen in pip gestures, so only real changes mark the gesture type.
     */
    private float lastRotation = 0f;
    private float lastScale = 1.0f;
    /**
     * Last pip drag point; -1 on both axes after the selection is cleared.
     */
    private PointF referencePoint = new PointF();
    private RelativeLayout horizontalReferenceLine;
    private RelativeLayout verticalReferenceLine;
    private IVideoClip pipClip;
    private IVideoClip maskClip;
    private EditorControlView controlBar;

    /**
     * Animates the view's width and height from start to target over 240 ms by stepping an integer
     * from 1 to 100 and interpolating both sizes. Each frame relayouts the view and refreshes the
     * preview. At the end the animation and size listeners are told and the preview is refreshed
     * once more. needAnimate is cleared as soon as the animation starts.
     */
    private void animateViewSize(final View view, final int startWidth, final int targetWidth, final int startHeight, final int targetHeight) {

        final IntEvaluator evaluator = new IntEvaluator();
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.setDuration(240);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Progress runs from 0.01 to 1.0, so the first frame is already one percent of the
                // way to the target.
                float process = value / 100f;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.width = evaluator.evaluate(process, startWidth, targetWidth);
                layoutParams.height = evaluator.evaluate(process, startHeight, targetHeight);
                view.requestLayout();
                refreshPreview();
                if (animationListener != null) {
                    animationListener.onAnimationStart();
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
                if (previewSizeChangedListener != null) {
                    previewSizeChangedListener.onPreviewSizeChanged();
                }
                refreshPreview();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationCancel();
                }
            }
        });

        animator.start();
        needAnimate = false;
    }



    /**
     * After a resize, moves captions and stickers whose centres left the timeline back to the
     * nearest edge. A sticker that is still inside has its translation set to its own centre
     * again.
     */
    private void refreshCaptionAndStickerPositions() {
        Debugger.logDebug(TAG,"checkCaptionAndStickerPosition,");
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        List<BaseCaption> captionList = timeline.getCaptionList();
        if (captionList != null) {
            Debugger.logDebug(TAG,"checkCaptionAndStickerPosition,captionList.size:" + captionList.size());
            for (int i = 0; i < captionList.size(); i++) {
                BaseCaption captionObject = captionList.get(i);
                List<PointF> rectVertices = captionObject.getBoundingRectangleVertices();
                PointF transitionPointF = getOutOfBoundsOffset(rectVertices);
                if (transitionPointF != null) {
                    captionObject.translateCaption(transitionPointF);
                }
            }
        }

        List<BaseSticker> stickerList = timeline.getAnimatedStickers();
        if (stickerList != null) {
            Debugger.logDebug(TAG,"checkCaptionAndStickerPosition,animatedStickers.size:" + stickerList.size());
            for (int i = 0; i < stickerList.size(); i++) {
                BaseSticker stickerObject = stickerList.get(i);
                List<PointF> rectVertices = stickerObject.getBoundingRectangleVertices();
                PointF transitionPointF = getOutOfBoundsOffset(rectVertices);
                if (transitionPointF != null) {
                    stickerObject.translateStcker(transitionPointF);
                } else {
                    PointF centerPoint = getBoundingCenter(rectVertices);
                    if (centerPoint != null) {
                        Debugger.logDebug(TAG,"checkCaptionAndStickerPosition,setTranslation:" + centerPoint);
                        stickerObject.setTranslation(centerPoint);
                    }
                }

            }
        }
    }

    /**
     * Returns the shift that brings a centre back within half the timeline size on each axis, or
     * null if it is inside. For a 1280x720 timeline and centre (700, -400) the limits are 640 and
     * 360, giving (-60, 40).
     */
    private PointF getOutOfBoundsOffset(List<PointF> rectVertices) {
        ITimeline timeline = editorEngine.getTimeline();

        if (timeline == null || rectVertices == null) {
            return null;
        }

        int maxWidth = timeline.getWidth() / 2;
        int maxHeight = timeline.getHeight() / 2;
        PointF centerPoint = getBoundingCenter(rectVertices);
        if (centerPoint == null) {
            return null;
        }
        boolean isChange = false;
        boolean isHeightChange = false;
        Debugger.logDebug(TAG, "getTransitionPointF,centerPoint:" + centerPoint + ",maxWidth:" + maxWidth + ",maxHeight:" + maxHeight);
        PointF detPointF = new PointF();
        if (centerPoint.x > maxWidth) {
            detPointF.x = maxWidth - centerPoint.x;
            isChange = true;
        }

        if (centerPoint.x < -maxWidth) {
            detPointF.x = -maxWidth - centerPoint.x;
            isChange = true;
        }

        if (centerPoint.y > maxHeight) {
            detPointF.y = maxHeight - centerPoint.y;
            isHeightChange = true;
        }

        if (centerPoint.y < -maxHeight) {
            detPointF.y = -maxHeight - centerPoint.y;
            isHeightChange = true;
        }

        if (isChange || isHeightChange) {
            Debugger.logDebug(TAG, "getTransitionPointF,detPointF:" + detPointF);
            return detPointF;
        } else {
            Debugger.logDebug(TAG, "getTransitionPointF,detPointF:null");
            return null;
        }

    }

    /**
     * The centre is the midpoint of vertices 0 and 2, the opposite corners of the rectangle.
     */
    private PointF getBoundingCenter(List<PointF> rectVertices) {
        if (rectVertices == null || rectVertices.size() < 2) {
            return null;
        }
        PointF centerPoint = new PointF();
        centerPoint.set((rectVertices.get(0).x + rectVertices.get(2).x) / 2, (rectVertices.get(0).y + rectVertices.get(2).y) / 2);
        return centerPoint;
    }


    /**
     * Sets the engine's audio with flag 6 when a caption-sticker editing state is playing, and 0
     * otherwise. A visible mask outline is redrawn for the new size. The context must be an
     * EditorStateContext.
     */
    public void refreshPreview() {
        if (editorEngine == null) {
            return;
        }

        EditorBaseState mEditorBaseState = ((EditorStateContext)context).getEditorState();
        int flag = 0x00;
        if (mEditorBaseState instanceof ICaptionStickerEditor) {
            boolean isPlaying = mEditorBaseState.isContextPlaying();
            flag = isPlaying ? 6 : flag;
        }
        editorEngine.setAudioEnabled(false, flag);

        if (maskEditRectView != null && maskEditRectView.getVisibility() == View.VISIBLE) {
            refreshMaskRect(maskClip);
        }
    }

    /**
     * Fits pip data for type-0 clips again after a resize, walking tracks from the top. Each such
     * clip has its initial pip points cleared and, in the main track, its background rebuilt. The
     * clip whose track and type-0 index match the stored "track_clip" value becomes the pip
     * selection again, and the rect follows it when unlocked and visible.
     */
    private void refreshPipClips() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        List<? extends IVideoTrack> videoTrackList = timeline.getVideoTrackList();
        if (videoTrackList == null) {
            return;
        }
        int oldTrackIndex = -1;
        int oldClipIndex = -1;
        if (clipTrackIndexInfo != null) {
            String[] indexInfo = clipTrackIndexInfo.split("_");
            // The stored value comes from this class as "track_clip", so both parts are integers.
            if (indexInfo != null && indexInfo.length > 1) {
                oldTrackIndex = Integer.parseInt(indexInfo[0]);
                oldClipIndex = Integer.parseInt(indexInfo[1]);
            }
        }

        // Records the current timeline size for the next call; the scale factors computed from the
        // old size are not used afterwards.
        if (lastTimelineSize.x != -1 && lastTimelineSize.y != -1) {
            float wScale = (float) timeline.getWidth() / lastTimelineSize.x;
            float hScale = (float) timeline.getHeight() / lastTimelineSize.y;
            lastTimelineSize.set(timeline.getWidth(), timeline.getHeight());
        } else {
            lastTimelineSize.set(timeline.getWidth(), timeline.getHeight());
        }

        for (int i = videoTrackList.size() - 1; i >= 0; i--) {
            IVideoTrack videoTrack = videoTrackList.get(i);
            if (videoTrack == null) {
                continue;
            }
            int compactClipIndex = -1;
            for (int j = 0; j < videoTrack.getClipCount(); j++) {
                IVideoClip videoClip = (IVideoClip) videoTrack.getClip(j);
                if (videoClip == null || videoClip.getClipType() != 0) {
                    continue;
                }
                videoClip.setPipInitPointFList(null);
                if (videoClip.isInMainTrack()) {
                    applyBackgroundEffect(videoClip.getEffectByType(1), videoClip, videoClip.hasKeyframeEffect());
                }
                // Counted only after the type check, so the index matches the compacted index
                // stored by showPipRect and selectPipClipAt.
                compactClipIndex++;


                if (i == oldTrackIndex && oldClipIndex == compactClipIndex) {
                    pipClip = videoClip;
                    float liveWindowScale = (float) pipEditRectView.getLiveWindowHeight() / (float) timeline.getHeight();
                    pipEditRectView.updatePipData(videoClip, liveWindowScale, displayRatio);
                    if (!pipRectLocked && pipEditRectView.getVisibility() == View.VISIBLE) {
                        pipEditRectView.updateFromClip(videoClip);
                    }

                }


            }
        }
    }
}
