/*
 * Runs the clip-extract panel of the editor: a horizontal clip list whose adapter puts an add item
 * at position 0, an EditClipExtractView that trims the selected clip, and a crossfade between the
 * adjust panel and the clip editor panel. Playback progress arrives through onPlayProgress and is
 * matched to a clip using cumulative start times rebuilt from the adapter's durations; the match
 * then moves the selection and scrolls the list, unless a touch has paused auto-scroll for five
 * seconds through mHandler. Trim gestures, drag-to-reorder, delete, replace and AI extract taps
 * update the adapter data and are passed on to an ExtractListener or to the AiEditorExtractState.
 * createView must run first, because it looks up the views, builds the adapter and registers the
 * player listener that destroyView removes. When abTestEnabled is set, a row of function buttons
 * replaces the cancel button and the AI extract button.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.aiextract.AiExtractExecutor;
import com.coloros.videoeditor.editor.data.ExtractClipData;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.adapter.ExtractClipDataAdapter;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListenerImpl;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.EditClipExtractView;
import com.coloros.videoeditor.engine.ui.EditClipExtractView.ExtractClipInfo;
import com.coloros.videoeditor.engine.ui.ExtractHighlightSpanView;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.ClipStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AiEditorExtractUIController extends EditorBaseUIController implements ExtractClipDataAdapter.OnItemClickListener, IVideoPlayerListenerImpl {

    private static final String TAG = "AiEditorExtractUIController";

    /**
     * Used both as the statistics event name and as the item_id parameter of trim reports.
     */
    private static final String ITEM_ID = "trimVideo";

    private EditClipExtractView clipExtractView;

    private View clipEditorLayout;

    private View clipAdjustLayout;

    private HorizontalListView clipListView;

    private ExtractClipDataAdapter clipAdapter;

    /**
     * Passed in by the constructor and handed to the adapter in createView; after that, whole-list
     * replacements go through updateClipList.
     */
    private ArrayList<ExtractClipData> clipDataList;

    /**
     * Written only by initViewData; the rest of the class reads the selected clip from
     * clipExtractView instead.
     */
    private int currentClipIndex = -1;

    private ImageView editBackView;

    private ImageView editDoneView;

    /**
     * Kept so that a second delete request while the dialog is still showing is ignored.
     */
    private CustomAlertDialog deleteDialog;

    /**
     * Created on the first progress update and reused for all later ones, so one dialog instance
     * serves a whole extraction run.
     */
    private CustomAlertDialog summaryDialog;

    private View aiExtractContainer;

    /**
     * Set through setListener. Several paths (clip info changes, trim callbacks, done, cancel and
     * summary cancel) call it without a null check, so it must be set before those can fire.
     */
    private ExtractListener listener;

    private ImageView cancelView;

    private ImageView doneView;

    private View clipTitleLayout;

    /**
     * Obtained in createView and used only for the short vibration when a drag starts.
     */
    private Vibrator mVibrator;

    /**
     * True while the scale-back animation after a drag is running; onItemClick ignores taps during
     * that time so the editor cannot open on a moving item.
     */
    private boolean itemAnimating;

    private ITimeline timeline;

    /**
     * The list's own LinearLayoutManager, queried for first and last visible positions in adapter
     * coordinates, which include the add item.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Slides the selection indicator of the newly playing item from the old item's offset to zero;
     * it is ended before a new one is created.
     */
    private ValueAnimator mOffsetAnimator;
    /**
     * Item width plus spacing in pixels, computed on first use in getItemOffset; 0 means it has
     * not been computed yet.
     */
    private int mItemWidth;
    /**
     * Start time of each clip by data index, as running sums of the adapter durations. For
     * durations 3000, 5000 and 2000 the list is 0, 3000, 8000.
     */
    private List<Long> mClipsStartTimeList = new ArrayList<>();
    /**
     * Shared by the smooth scroller, the indicator slide and the drag scale animations so they all
     * use the same easing.
     */
    private PathInterpolator mInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    /**
     * Chooses the side CustomLinearSmoothScroller aligns to: false gives snap preference 1 (target
     * aligned to the end edge when scrolling forward), true gives -1 (aligned to the start edge
     * when scrolling back).
     */
    private boolean mScrollReverse = false;
    /**
     * Read once in createView; the item decoration uses it to mirror the first item's margins.
     */
    private boolean mIsRtl = false;
    /**
     * While true, playback still updates the selection but does not scroll the list. Set by
     * touches and setDisablePlayScroll; cleared by the delayed task after a touch ends or after a
     * drag reorder.
     */
    private boolean mDisablePlayScroll = false;
    /**
     * Bound to the looper of the thread that builds the controller. It holds only the delayed
     * re-enable task posted on touch release, which is why cancelPendingScroll can clear it with
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();

    /**
     * When false, AI extract taps show a toast instead of calling the listener; checked at click
     * time, so changes apply at once.
     */
    private boolean mIsAiExtractEnabled = true;

    /**
     * These three counters are never reset here; getStatisticInfo copies them into a snapshot.
     */
    private int itemClickCount = 0;
    private int aiExtractClickCount = 0;
    /**
     * Bit mask built with addOperationFlag; a span drag sets bit 2.
     */
    private int operationFlags = 0;

    /**
     * Set in createView by casting state; the duration observer uses it to rebuild clip data for a
     * track.
     */
    private AiEditorExtractState extractState;

    /**
     * Read once when the controller is built, so the layout variant chosen in createView and the
     * branches in scrolling, margins and drag animation stay fixed for its lifetime.
     */
    private boolean abTestEnabled = CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result");

    // A/B测试
    private View functionLayout;
    /**
     * These function-row views are looked up only when abTestEnabled is set and stay null
     * otherwise, which is why setDurationLayoutVisible checks for null.
     */
    private LinearLayout durationLayout;
    private ImageView filterView;
    private LinearLayout templateVolumeLayout;
    private LinearLayout templateCaptionLayout;
    private LinearLayout advancedLayout;
    private LinearLayout stickerLayout;

    /**
     * Stores the list reference without copying it; no view work happens until createView.
     */
    public AiEditorExtractUIController(Context context, ViewGroup parentView, EditorBaseState editorBaseState, ArrayList<ExtractClipData> list, ShowAnimationEndListener showAnimationEndListener) {

        super(context, parentView, editorBaseState, showAnimationEndListener);
        isAnimated = true;  // 动画

        clipDataList = list;
    }

    // 设置不需要播放时移动item
    public void setDisablePlayScroll(boolean disable) {
        mDisablePlayScroll = disable;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_extract_menu_layout;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    /**
     * Keeps the timeline and pushes its first video track into the extract view; for an empty
     * timeline getCurrentVideoTrack returns null and that null is passed on.
     */
    public void onTimelineChanged(ITimeline timeline) {
        this.timeline = timeline;
        setVideoTrack(getCurrentVideoTrack());
    }

    public void updateMenuState(boolean state) {
    }

    /**
     * The clip editor layout is what onItemClick fades in; done and cancel do nothing while it is
     * visible, and a back press closes it instead.
     */
    public boolean isEditorShown() {
        return clipEditorLayout.getVisibility() == View.VISIBLE;
    }
    /**
     * Only track 0 is ever used; an empty timeline is logged and yields null.
     */
    private IVideoTrack getCurrentVideoTrack() {
        if (TimelineUtil.isEmpty(this.timeline)) {
            Debugger.logError(TAG, "getCurrentVideoTrack: timeline is null ");
            return null;
        }
        return this.timeline.getVideoTrack(0);
    }


    /**
     * Only the clip index is recorded here; the flag is logged and nothing else is updated.
     */
    public void initViewData(int index, int extractIndex, boolean isUpdateExtractIcon) {
        Debugger.logDebug(TAG, "initViewData,clipIndex: " + index + ", isUpdateExtractIcon: " + isUpdateExtractIcon);
        this.currentClipIndex = index;
    }

    public void updateEditView(int clipIndex, ITimeline timeline) {
        if (clipExtractView != null) {
            clipExtractView.updateEditView(clipIndex, timeline);
        }
    }

    /**
     * Besides storing the flag, wires the icon and label inside the container to perform the
     * container's click, so taps on either go through the container's fast-click and enabled
     * checks. Each call installs a fresh forwarding listener on both children.
     */
    public void setAiExtractEnable(boolean enable) {
        Debugger.logDebug(TAG, "setAiExtractEnable,enable:" + enable);
        mIsAiExtractEnabled = enable;
        if (aiExtractContainer != null) {
            // Forward clicks on the icon and the text to the container
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aiExtractContainer.performClick();
                }
            };
            aiExtractContainer.findViewById(R.id.iv_ai_extract).setOnClickListener(listener);
            aiExtractContainer.findViewById(R.id.tv_ai_extract).setOnClickListener(listener);
        }
    }

    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);
        updateMenuState(true);
    }

    @Override
    public void hideBottomViews(boolean isActivityPause) {
    }

    @Override
    public int getBottomContainerHeight() {
        // The panel height follows the layout variant, because the function row needs a different
        // height.
        if (abTestEnabled) {
            return context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_adjust_clip_height_new);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_adjust_clip_height);
    }


    /**
     * Shared by every function-row button: the tapped view goes to the preview state when that is
     * an EditorTemplateState, which decides what to do from the view, and the tap is then counted
     * by the extract state for statistics. Nothing happens unless the current state is an
     * AiEditorExtractState.
     */
    private View.OnClickListener templateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Debugger.logDebug(TAG, "onClick  View");

            if (state instanceof AiEditorExtractState) {
                AiEditorExtractState extractState = (AiEditorExtractState) state;
                EditorBaseState topState = extractState.getControlView().getEditorStateManager().getPreviewState();
                if (topState instanceof EditorTemplateState) {
                    ((EditorTemplateState) topState).onButtonClick(v);
                }
                extractState.countViewClick(v);
            }
        }
    };

    /**
     * Gathers the distinct, non-empty source paths of track 0 in clip order and opens the material
     * picker in replace mode with the replaced clip's trimmed length and path. For trimIn 2000 and
     * trimOut 7000 the replace duration is 5000. The context must be an EditorActivity, and the
     * result comes back through the activity's onActivityResult under request code 600.
     */
    private void jumpToMaterialPicker(ExtractClipInfo clipInfo) {

        if (this.timeline == null) {
            Debugger.logError(TAG, "jumpToMaterialPickerActivity: timeline is null");
            return;
        }
        IVideoTrack videoTrack = this.timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "jumpToMaterialPickerActivity: video track is null");
            return;
        }
        ArrayList<String> clipPathList = new ArrayList<>();
        List<IVideoClip> clipList = videoTrack.getClipList();
        for (IVideoClip videoClip : clipList) {
            String filePath = videoClip.getSrcFilePath();
            // getSrcFilePath must not return null here; contains keeps each path only once.
            if (!filePath.isEmpty() && !clipPathList.contains(filePath)) {
                clipPathList.add(filePath);
            }
        }
        boolean isPreviewPlaying = ((EditorActivity) this.context).isPreviewPlaying();
        Intent intent = new Intent();
        intent.setClass(this.context, MaterialPickerActivity.class);
        intent.putExtra("Import Clip", true);
        intent.putExtra("import_add_is_from_advance", isPreviewPlaying);
        intent.putExtra("from_where_to_pickmaterials", 4);
        intent.putExtra("material_replace_duration", clipInfo.trimOut - clipInfo.trimIn);
        intent.putExtra("material_replace_original_filepath", clipInfo.mediaSrcFilePath);
        intent.putStringArrayListExtra("select_media_path_list", clipPathList);
        ((Activity) this.context).startActivityForResult(intent, 600);

    }

    /**
     * Builds a clip statistics event with the template id, the item id, the current clip's file
     * duration and the operation type, then dispatches it; span drags report type "0".
     */
    private void reportTrimOperation(String operType) {
        ClipStatistics clipStatistics = getStateContext().getEditorStatistics().getClipStatistics();
        StatisticsEvent statisticsEvent = clipStatistics.createEvent(ITEM_ID);
        statisticsEvent.putParam("template_id", StatisticsHelper.getTemplateId(timeline))
                .putParam("item_id", ITEM_ID)
                .putParam("clip_duration", "" + clipExtractView.getCurrentClipFileDuration())
                .putParam("oper_type", operType);

        BaseStatistic.EventReport eventReport = new BaseStatistic.EventReport(statisticsEvent);
        clipStatistics.dispatchReport(eventReport);
    }

    private void reportTrimStatistic() {
        // Reported only while isStickerEditing is true and AI editor statistics exist; otherwise
        // nothing is sent.
        if (getStateContext().isStickerEditing()) {
            AiEditorStatistics aiEditorStatistics = getStateContext().getAiEditorStatistics();
            if (aiEditorStatistics != null) {
                StatisticsEvent statisticsEvent = aiEditorStatistics.createEvent(ITEM_ID);
                statisticsEvent.putParam("template_id", StatisticsHelper.getTemplateId(timeline))
                        .putParam("clip_duration", "" + clipExtractView.getCurrentClipFileDuration());
                aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
            }
        }
    }

    /**
     * Takes a data index, not an adapter position; onItemClick converts before calling.
     */
    public void selectClip(int index) {
        clipExtractView.setExtractClip(index);
    }

    // 替换片段，按照info,替换后把新片段显示出来
    public ExtractClipInfo replaceClip(int index, IVideoClip videoClip, long currentPosition) {
        // A null result means nothing was replaced and the adapter is left alone. The adapter row
        // updated is the extract view's current clip, not necessarily the index argument.
        ExtractClipInfo clipInfo = clipExtractView.replaceClipInfo(index, videoClip, currentPosition);
        if (clipInfo != null) {
            onClipInfoChanged(clipExtractView.getCurrentClipIndex(), clipInfo);
        }
        return clipInfo;
    }

    public void setVideoTrack(IVideoTrack videoTrack) {
        // A no-op before createView; after that the extract view rebuilds its clips from the
        // track.
        if (clipExtractView != null) {
            clipExtractView.setTrackClips(videoTrack);
        }
    }

    /**
     * Does nothing until createView has built the adapter. Scrolling is stopped and colors
     * reapplied right away on the main thread or posted from other threads, but the item
     * replacement is always posted, even from the main thread. The new list is therefore visible
     * only after the current message finishes, and any work that needs it has to be queued after
     * this call.
     */
    public void updateClipList(List<ExtractClipData> list) {
        if (clipAdapter != null) { // 防止在页面未加载出来就调用
            if (clipListView != null) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    clipListView.stopScroll();
                    clipListView.applyInnerColor();
                } else {
                    clipListView.post(new Runnable() {
                        @Override
                        public void run() {
                            clipListView.stopScroll();
                            clipListView.applyInnerColor();
                        }
                    });
                }
            }

            // Adapter data is replaced on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    clipAdapter.setItems(list);
                }
            });
        }
    }

    public void updateClipData(ExtractClipData clipData, int index) {
        if (clipAdapter != null) {
            // index is a data index; the item is replaced in the adapter's list and the row one
            // position further on is redrawn. An index past the end is only logged.
            if (clipAdapter.getItems().size() > index) {
                clipAdapter.getItems().set(index, clipData);
                clipAdapter.notifyItemChanged(toDisplayIndex(index));
            } else {
                Debugger.logError(TAG, "adapter data size <= index");

            }

        }
    }

    /**
     * Copies the trimmed range into the adapter item for index, storing its playback length as
     * (trimOut - trimIn) / clipSpeed: trimIn 1000, trimOut 5000 and speed 2 give 2000. The
     * listener then gets the raw trim bounds, even when the adapter list is empty.
     */
    public void onClipInfoChanged(int index, ExtractClipInfo info) {
        List<ExtractClipData> clipDataList = clipAdapter.getItems();
        if (clipDataList != null && !clipDataList.isEmpty()) {
            // An index past the end of a non-empty list throws here.
            ExtractClipData clipData = clipDataList.get(index);
            if (clipData != null) {
                Debugger.logDebug(TAG, "notifyClipDataChange,clipInfo:" + info.mediaFilePath);
                clipData.setFilePath(info.mediaFilePath);
                clipData.setTrimIn(info.trimIn);
                clipData.setDuration((long) ((info.trimOut - info.trimIn) / info.clipSpeed));
                clipAdapter.notifyItemChanged(toDisplayIndex(index));
            }
        }

        listener.onClipTrimChanged(index, info.trimIn, info.trimOut);
    }

    @Override
    public void createView() {
        super.createView();

        // RTL is read once; the decoration below uses it for the first item's margins.
        mIsRtl = ScreenUtils.isLayoutRtl(context);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        cancelView = parentView.findViewById(R.id.editor_extract_cancel);
        doneView = parentView.findViewById(R.id.editor_extract_done);
        clipTitleLayout = parentView.findViewById(R.id.clip_title_layout);

        // Assumes this controller always runs under an AiEditorExtractState; any other state type
        // makes this cast throw.
        extractState = (AiEditorExtractState) state;

        clipExtractView = parentView.findViewById(R.id.edit_extract_view);
        clipExtractView.setShowExtractMarkView(false);

        aiExtractContainer = parentView.findViewById(R.id.ai_extract_container);
        functionLayout = parentView.findViewById(R.id.layout_function);
        // In this variant the function row replaces the cancel button and the AI extract button,
        // and every function button shares templateClickListener.
        if (abTestEnabled) {
            cancelView.setVisibility(View.GONE);
            aiExtractContainer.setVisibility(View.GONE);
            functionLayout.setVisibility(View.VISIBLE);
            durationLayout = functionLayout.findViewById(R.id.ai_editor_duration_layout);
            durationLayout.setOnClickListener(templateClickListener);
            filterView = functionLayout.findViewById(R.id.ai_editor_filter);
            filterView.setOnClickListener(templateClickListener);
            advancedLayout = functionLayout.findViewById(R.id.ai_editor_advanced_layout);
            advancedLayout.setOnClickListener(templateClickListener);
            templateCaptionLayout = functionLayout.findViewById(R.id.ai_template_caption_layout);
            templateCaptionLayout.setOnClickListener(templateClickListener);
            templateVolumeLayout = functionLayout.findViewById(R.id.ai_template_volume_layout);
            templateVolumeLayout.setOnClickListener(templateClickListener);
            stickerLayout = functionLayout.findViewById(R.id.ai_editor_sticker_layout);
            stickerLayout.setOnClickListener(templateClickListener);

            // The duration button is shown only when the preview state is a template state
            // reporting a long duration; otherwise it keeps its layout default until
            // setDurationLayoutVisible changes it.
            if (state instanceof AiEditorExtractState) {
                AiEditorExtractState extractState = (AiEditorExtractState) state;
                EditorBaseState topState = extractState.getControlView().getEditorStateManager().getPreviewState();
                if (topState instanceof EditorTemplateState) {
                    EditorTemplateState editorTemplateState = (EditorTemplateState) topState;
                    durationLayout.setVisibility(editorTemplateState.isLongDuration() ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            aiExtractContainer.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.GONE);
            aiExtractContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防止双击
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    // Here a tap is counted only when AI extract is enabled, unlike
                    // onIdentityClick, which counts before the check.
                    if (!mIsAiExtractEnabled) {
                        ScreenUtils.showToast(context, context.getString(R.string.auto_extract_no_support_template));
                        return;
                    }
                    aiExtractClickCount ++;
                    if (listener != null) {
                        listener.onAiExtractClick();
                    }
                }
            });
        }

        clipListView = parentView.findViewById(R.id.extract_horizontal_list);
        // Auto-click is turned off so a scroll never selects an item by itself; selection comes
        // from playback or from taps.
        clipListView.setDisableAutoClick(true);
        mLayoutManager = (LinearLayoutManager) clipListView.getLayoutManager();
        // The custom scroller is used for every smoothScrollToPosition in this class, so its snap
        // side follows mScrollReverse.
        clipListView.setLinearSmoothScroller(new CustomLinearSmoothScroller(context));

        clipEditorLayout = parentView.findViewById(R.id.layout_clip_editor);
        clipAdjustLayout = parentView.findViewById(R.id.layout_clip_adjust);

        editBackView = parentView.findViewById(R.id.edit_back);
        editDoneView = parentView.findViewById(R.id.edit_done);
        SuitableSizeG2TextView mTipTextView = parentView.findViewById(R.id.tv_tips_adjust_clip);
        String name = SystemUtils.getLocaleName();
        // The tip is shown only when the locale name starts with the Chinese or English language
        // code; INVISIBLE keeps its space so the layout does not shift.
        if (name.startsWith(Locale.CHINESE.toString()) || name.startsWith(Locale.ENGLISH.toString())) {
            mTipTextView.setVisibility(View.VISIBLE);
        } else {
            mTipTextView.setVisibility(View.INVISIBLE);
        }
        // Delete asks for confirmation first; replace acts on the clip currently chosen in the
        // extract view.
        parentView.findViewById(R.id.layout_delete_clip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteClipDialog();
            }
        });

        parentView.findViewById(R.id.layout_replace_clip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReplaceClip(getCurrentClipIndex());
            }
        });

        // Back and done both return to the adjust panel and restore the action bar; only done
        // passes the current clip info, which may be null, to the listener.
        editBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdjustPanel();
                setActionBarVisible(true);
                if (listener != null) {
                    listener.onEditBack(getCurrentClipIndex());
                }

            }
        });

        editDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdjustPanel();
                setActionBarVisible(true);
                if (listener != null) {
                    listener.onEditDone(getCurrentClipInfo(), getCurrentClipIndex());
                }
            }
        });

        // Adapter position 0 is the add item and gets the outer margin on its leading side; every
        // other item gets half the item spacing on each side, so two neighbours end up a full
        // spacing apart. With a spacing of 16 px each side gets 8 px. In the function-row variant
        // the add item gets no trailing half-spacing.
        clipListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                int dividerSpace = context.getResources().getDimensionPixelSize(R.dimen.ai_extract_divide_item_spacing) / 2;
                int space = context.getResources().getDimensionPixelSize(R.dimen.ai_extract_divide_horizontal_margin);
                if (itemPosition == 0) {
                    if (abTestEnabled) {
                        if (mIsRtl) {
                            outRect.left = 0;
                            outRect.right = space;
                        } else {
                            outRect.left = space;
                            outRect.right = 0;
                        }
                    } else {
                        if (mIsRtl) {
                            outRect.left = dividerSpace;
                            outRect.right = space;
                        } else {
                            outRect.left = space;
                            outRect.right = dividerSpace;
                        }
                    }
                } else {
                    outRect.left = dividerSpace;
                    outRect.right = dividerSpace;
                }
            }
        });

        // 教程，新建一个类，该类继承Callback，Callback类中开放了很多函数，有了这些函数就可以新建一个对象（参数为自己写的CallBack）来监听RecyclerView的操作
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new CustomItemTouchHelperCallBack());
        // Long-press drag reorders clips; swiping is not used. CustomItemTouchHelperCallBack holds
        // the drag rules.
        mItemTouchHelper.attachToRecyclerView(clipListView);

        // The adapter wraps clipDataList; data index i appears at adapter position i + 1 because
        // of the leading add item.
        clipAdapter = new ExtractClipDataAdapter(context, clipDataList);
        clipAdapter.setRecyclerView(clipListView);

        clipListView.setAdapter(clipAdapter);

        // Turning off change animations lets the notifyItemChanged calls made during playback
        // redraw rows in place instead of crossfading them.
        RecyclerView.ItemAnimator itemAnimator = clipListView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        clipAdapter.setItemClickListener((ExtractClipDataAdapter.OnItemClickListener) this);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();

            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state instanceof AiEditorExtractState) {
                    EditorStateManager stateManager = ((AiEditorExtractState) state).getControlView().getEditorStateManager();
                    // Done acts only when this extract state is the top state, so taps while
                    // another state is stacked above it are ignored.
                    boolean isTopState = stateManager != null && stateManager.getTopState() instanceof AiEditorExtractState;
                    if (isTopState) {
                        onDoneClick();
                    }
                }
            }
        });

        // The extract view gets range timelines and summary clips from the listener; with no
        // listener it gets null.
        clipExtractView.setExtractClipChooseListener(new EditClipExtractView.ExtractClipChooseListener() {
            @Override
            public ITimeline getTimelineForRange(int currentClipIndex, long originClipCurrentPosition, long threshold) {
                if (listener != null) {
                    return listener.getTimelineForRange(currentClipIndex, originClipCurrentPosition, threshold);
                }
                return null;
            }

            @Override
            public List<SummaryResultClip> getSummaryClips(String videoPath, long duration) {
                if (listener != null) {
                    return listener.getSummaryClips(videoPath, duration);
                }
                return null;
            }
        });

        clipExtractView.setOnExtractSpanHandListener(new ExtractHighlightSpanView.ExtractHandActionListener() {
            @Override
            public void onTrimInChanged(long currEndTime, boolean isHand) {
                if (isHand) {
                    // The span reports timeline time; multiplying by the clip speed turns it into
                    // source time, so 3000 at speed 2 sets trimIn to 6000. Only drags made by hand
                    // (isHand) change the trim, but the position callback below runs either way.
                    ExtractClipInfo clipInfo = clipExtractView.updateClipTrimIn(clipExtractView.getCurrentClipIndex(), (long) (currEndTime * clipExtractView.getCurrentClipSpeed()));
                    if (clipInfo != null) { // using if for avoid clipInfo be null,'clipInfo' shouldn't be null.
                        onClipInfoChanged(clipExtractView.getCurrentClipIndex(), clipInfo);
                    }
                }
                listener.onTrimPositionChanged(clipExtractView.getCurrentClipIndex(), currEndTime);
            }

            @Override
            public void onTrimOutChanged(long currStartTime, boolean isHand) {
                if (isHand) {
                    ExtractClipInfo clipInfo = clipExtractView.updateClipTrimOut(clipExtractView.getCurrentClipIndex(), (long) (currStartTime * clipExtractView.getCurrentClipSpeed()));
                    if (clipInfo != null) {
                        onClipInfoChanged(clipExtractView.getCurrentClipIndex(), clipInfo);
                    }
                }
                listener.onTrimPositionChanged(clipExtractView.getCurrentClipIndex(), currStartTime);
            }

            @Override
            public void onTrimRangeChanged(long startTimePercent, long endTimePercent, boolean isHand) {
                if (isHand) {
                    ExtractClipInfo clipInfo = clipExtractView.updateClipTrim(clipExtractView.getCurrentClipIndex(), (long) (startTimePercent * clipExtractView.getCurrentClipSpeed()), (long) (endTimePercent * clipExtractView.getCurrentClipSpeed()));
                    if (clipInfo != null) {
                        onClipInfoChanged(clipExtractView.getCurrentClipIndex(), clipInfo);
                    }
                }
                listener.onTrimPositionChanged(clipExtractView.getCurrentClipIndex(), startTimePercent);

            }

            // Runs when a trim movement stops. When the span itself moved, it records flag 2,
            // counts an edit, recomputes the trim from the pixel margins and reports operation
            // "0"; when a handle moved, it re-reads the clip info already updated by the callbacks
            // above. Nothing happens unless isSpanCanMoving is true.
            @Override
            public void onTrimUpdate(boolean isSpan, int startTime, int endTime, boolean isSpanCanMoving) {
                Debugger.logDebug(TAG, "onExtractSpanMoveStop, isHand: " + isSpan + ",isSpanCanMoving:" + isSpanCanMoving);
                if (isSpanCanMoving) {
                    if (isSpan) {
                        addOperationFlag(2);
                        countEditClick();
                    }
                    ExtractClipInfo clipInfo;
                    if (isSpan) {
                        clipInfo = clipExtractView.updateClipInfoByMargin(clipExtractView.getCurrentClipIndex(), startTime, endTime);
                    } else {
                        clipInfo = clipExtractView.getClipInfo(clipExtractView.getCurrentClipIndex());
                    }
                    if (clipInfo != null) {
                        onClipInfoChanged(clipExtractView.getCurrentClipIndex(), clipInfo);
                    }
                    listener.onTrimStateChanged(true);
                    if (isSpan) {
                        reportTrimOperation("0");
                    }
                }

            }

            @Override
            public boolean canStartTrim() {
                // A trim gesture may start only when the extract view says the current clip can be
                // trimmed.
                return clipExtractView.isSingleClipTrimmable();
            }
        });

        clipListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits until at least one child is laid out, because initSelection depends on
                // visible positions; the listener then removes itself so it runs only once.
                if (clipListView.getChildCount() > 0) {
                    clipListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    initSelection();
                }
            }
        });

        // Registers for onPlayProgress; destroyView removes this registration.
        state.getEditorEngine().addVideoPlayerListener(this);

        clipListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Debugger.logDebug(TAG, "onScrollStateChanged newState:" + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Item colors are reapplied whenever scrolling comes to rest.
                    clipListView.applyInnerColor();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        clipListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move pause auto-scroll and drop any pending re-enable, so only the task
                // posted by the last release survives. Returning false leaves normal touch
                // handling to the list.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mDisablePlayScroll = true;
                        cancelPendingScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 不让播放滚动或点击后5秒都不滚动
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After 5000 ms auto-scroll is turned on again, the start times
                                // are rebuilt, and if the playing clip is off screen the list
                                // scrolls to it; clip 0 scrolls to position 0 so the add item
                                // comes into view too.
                                mDisablePlayScroll = false;
                                updateClipStartTimes();
                                int currPlayClipIndex = findPlayingClipIndex();
                                Debugger.logDebug(TAG, "onTouch delay currPlayClipIndex:" + currPlayClipIndex);
                                if (currPlayClipIndex != -1) {
                                    int displayIndex = toDisplayIndex(currPlayClipIndex);
                                    int position = mLayoutManager.findFirstVisibleItemPosition();
                                    int lastPosition = mLayoutManager.findLastVisibleItemPosition();
                                    if (displayIndex < position || displayIndex > lastPosition) {
                                        if (currPlayClipIndex == 0) {
                                            clipListView.smoothScrollToPosition(0);
                                        } else {
                                            clipListView.smoothScrollToPosition(displayIndex);
                                        }
                                    }
                                }
                            }
                        },5000);
                        break;
                }

                return false;
            }
        });

        // Refresh the clips when the template duration changes
        if (abTestEnabled) {
            // The observer is tied to the activity's lifecycle, so it is registered only when the
            // context is a FragmentActivity; destroyView removes the channel from the bus.
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                LiveDataBus.get().with("ai_template_duartion_changed", Boolean.class).observe(activity, new Observer() {
                    void onDurationChanged(Boolean isDurationChanged) {
                        Debugger.logDebug(TAG, "observe");
                        ITimeline timeline = state.getEditorEngine().getTimeline();
                        if (timeline == null) {
                            Debugger.logError(TAG, "observe failed to move clip for timeline is null");
                            return;
                        }
                        IVideoTrack track = timeline.getVideoTrack(0);
                        if (track == null) {
                            Debugger.logError(TAG, "observe failed to move clip for video track is null");
                            return;
                        }

                        // The extract view is given the new track before the adapter list is
                        // replaced, so both describe the same clips.
                        setVideoTrack(timeline.getVideoTrack(0));
                        // 更新界面
                        updateClipList(extractState.getExtractClipData(track));
                        // The adapter list is replaced in a posted task, so the start times are
                        // rebuilt in a task queued after it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                updateClipStartTimes();  // 清空startTimeList再添加好
                            }
                        });
                    }

                    @Override
                    public void onChanged(Object o) {
                        // The Boolean payload is cast and passed on but not used; any event on the
                        // channel triggers the refresh.
                        onDurationChanged((Boolean) o);
                    }
                });
            }
        }

    }

    /**
     * A sub-menu opened from the function row is done: the panel's bottom views show again.
     */
    public void onSubMenuDone(boolean restoreState) {
        // With restoreState false the bottom views stay as they are.
        if (restoreState) {
            showBottomViews(false);
        }
    }

    /**
     * The state is stopped (export is next): the summary dialog closes and pending scrolls are
     * dropped.
     */
    public void resetPanel() {
        dismissSummaryDialog();
        cancelPendingScroll();
    }

    /**
     * The dialog is dismissed but kept, so the next progress update shows the same instance again.
     */
    public void dismissSummaryDialog() {
        if (summaryDialog != null) {
            summaryDialog.dismiss();
        }
    }

    /**
     * Ignored while the clip editor is open. Otherwise the listener finishes first, then trim
     * statistics and the state's click info are reported.
     */
    public void onDoneClick() {
        if (!isEditorShown()) {
            listener.onDone();
            reportTrimStatistic();
            if (state instanceof AiEditorExtractState) {
                AiEditorExtractState extractState = (AiEditorExtractState) state;
                extractState.reportClickInfo();
            }

        }
    }

    public void onCancelClick() {
        if (!isEditorShown()) {
            listener.onCancel();
        }

    }

    /**
     * Closing the editor goes through the back button's own click handler, so it also restores the
     * adjust panel and action bar and notifies the listener; the press counts as handled.
     */
    public boolean handleBackPressed() {
        if (isEditorShown()) {
            editBackView.performClick();
            return true;
        }
        return false;
    }

    private void showAdjustPanel() {
        // The editor fades out over 200 ms while the adjust panel fades in over 350 ms; both are
        // visible during the crossfade because animateAlpha shows its target at the start.
        animateAlpha(1f, 0f, clipEditorLayout, false, 200);
        animateAlpha(0f, 1f, clipAdjustLayout, true, 350);
        updateMenuState(true);

    }
    private void countEditClick() {
        if (state instanceof AiEditorExtractState) {
            ((AiEditorExtractState) state).countEditClick();
        }
    }

    /**
     * Rebuilds start times, finds the clip under the current player position and selects and
     * scrolls to it, then redraws all rows. With no matching clip (for example an empty list) the
     * selection is left unchanged.
     */
    private void initSelection() {

        updateClipStartTimes();

        int currPlayClipIndex = findPlayingClipIndex();
        if (currPlayClipIndex != -1) {
            int displayIndex = toDisplayIndex(currPlayClipIndex);
            clipAdapter.setSelectedPosition(displayIndex);
            scrollToClip(currPlayClipIndex);
            clipAdapter.notifyDataSetChanged();
        }
    }

    private void cancelOffsetAnimation() {
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
            // end() jumps to the final value 0, so the indicator is left in its resting place
            // rather than stopped part-way.
            mOffsetAnimator.end();
        }
    }

    // 得到左右item到该item的偏移
    private float getItemOffset(int offsetIndex) {
        // The offset is a count of items times one item step (item size plus spacing, in pixels).
        // With a step of 76 px, an offset index of -1 gives -76.
        if (mItemWidth == 0) {
            Resources r = context.getResources();
            mItemWidth = (int) (r.getDimension(R.dimen.editor_item_clip_item_size)
                    + r.getDimension(R.dimen.ai_extract_divide_item_spacing));
        }
        return offsetIndex * mItemWidth;
    }

    /**
     * Does nothing when no item is laid out. Clip 0 scrolls to position 0 so the add item stays in
     * view; other clips align their item with the left edge at offset 0.
     */
    private void scrollToClip(int currClipIndex) {
        int lastIndex = mLayoutManager.findLastVisibleItemPosition();
        int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
        int displayIndex = toDisplayIndex(currClipIndex);
        // 没有item在屏幕上时无效
        if (firstIndex != -1 && lastIndex != -1) {
            if (displayIndex > lastIndex || firstIndex < displayIndex) {
                if (currClipIndex == 0) {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    mLayoutManager.scrollToPositionWithOffset(displayIndex, 0);
                }
            }
        }

    }

    @Override
    public void destroyView() {
        super.destroyView();
        // Unregisters the player listener, ends the indicator slide and drops the pending
        // re-enable so no callback touches the views after this.
        state.getEditorEngine().removeVideoPlayerListener(this);
        cancelOffsetAnimation();

        cancelPendingScroll();
        if (clipAdapter != null) {
            clipAdapter.releaseIconGenerator();
        }

        // Removing the channel also ends the duration observer registered in createView.
        LiveDataBus.get().remove("ai_template_duartion_changed");

    }



    // 在播放位置找到当前播放片段的index
    private int findPlayingClipIndex() {
        // Scans from the last start time backwards and returns the first clip whose start is at or
        // before the player position. With starts 0, 3000, 8000, a position of 5000 gives clip 1;
        // an empty list gives -1.
        long progress = state.getEditorEngine().getCurrentPosition();

        for (int i = mClipsStartTimeList.size() - 1; i >= 0; i--) {
            long startTime = mClipsStartTimeList.get(i);
            if (progress >= startTime) {
                return i;
            }
        }

        return -1;
    }

    public long getClipStartTime(int index) {
        // Start times are rebuilt on each call so they match the adapter's current durations; an
        // index out of range gives 0.
        updateClipStartTimes();
        if (index >= 0 && index < mClipsStartTimeList.size()) {
            return mClipsStartTimeList.get(index);
        }
        return 0;
    }

    public long getCurrClipStartTime() {
        // The adapter's selected position is converted to a data index; if the add item at
        // position 0 were selected, the index would be -1 and the result 0.
        int currDisplayIndex = clipAdapter.getSelectedPosition();
        Debugger.logDebug(TAG, "getCurrClipStartTime selection:" + currDisplayIndex);
        return getClipStartTime(toDataIndex(currDisplayIndex));
    }

    /**
     * Ignored while the clip editor is open, so playback cannot move the selection under an edit.
     */
    @Override
    public void onPlayProgress(long time) {
        // 当前在编辑
        if (isEditorVisible()) {
            return;
        }

        // Outside the function-row variant, a position within 40000 of the duration is treated as
        // 0, so the selection goes back to the first clip near the end of playback.
        if (!abTestEnabled) {
            EditorEngine mediaEngine = this.state.getEditorEngine();
            if (mediaEngine != null && time >= (mediaEngine.getDuration() - 40000L)) {
                Debugger.logDebug(TAG, "onPositionChange play to end");
                time = 0;
            }
        }

        int currClipIndex = -1;
        // The same backward scan as findPlayingClipIndex, run on the reported time instead of the
        // engine position.
        for (int i = mClipsStartTimeList.size() - 1; i >= 0; i--) {
            if (time >= mClipsStartTimeList.get(i)) {
                currClipIndex = i;
                break;
            }
        }
        onPlayToClip(currClipIndex, time);
    }

    private boolean isEditorVisible() {
        return clipEditorLayout.getVisibility() == View.VISIBLE;
    }

    // 滚动到下一个播放的片段的位置
    private void onPlayToClip(int currClipIndex, long currentPosition) {
        // -1 means no start time matched (for example before the list is built), so nothing
        // changes.
        if (currClipIndex == -1) {
            return;
        }

        // 滚动到正在播放的视频对应的item
        int currItemIndex = clipAdapter.getSelectedPosition();
        // Work happens only when the playing clip's position differs from the selected one, so
        // repeated progress for the same clip costs nothing.
        int toDisplayIndex = toDisplayIndex(currClipIndex);
        if (currItemIndex != toDisplayIndex) {
            Debugger.logDebug(TAG, "onPlayToClip currIndex:" + currClipIndex + ",position:" + currentPosition + ",mDisablePlayScroll:" + mDisablePlayScroll);
            clipAdapter.setSelectedPosition(toDisplayIndex);
            int lastIndex = mLayoutManager.findLastVisibleItemPosition();
            // In the function-row variant the list scrolls once the item after the playing one is
            // off screen and targets that next item, so the upcoming clip stays visible. Otherwise
            // it scrolls only when the playing item itself is off screen.
            if (abTestEnabled) {
                if (toDisplayIndex + 1 > lastIndex && !mDisablePlayScroll) {  // 点击后5秒间隔不再自动滚动
                    mScrollReverse = false;
                    clipListView.smoothScrollToPosition(toDisplayIndex + 1);
                }
            } else if (toDisplayIndex > lastIndex && !mDisablePlayScroll) {  // 点击后5秒间隔不再自动滚动
                mScrollReverse = false;
                clipListView.smoothScrollToPosition(toDisplayIndex);
            }
            // Redrawing both rows moves the highlight; when the playing item lies before the first
            // visible one the list scrolls back, aligning it to the start edge.
            int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
            clipAdapter.notifyItemChanged(toDisplayIndex);
            clipAdapter.notifyItemChanged(currItemIndex);

            if (firstIndex > toDisplayIndex && !mDisablePlayScroll) {
                mScrollReverse = true;
                if (currClipIndex == 0) {
                    clipListView.smoothScrollToPosition(0);
                } else {
                    clipListView.smoothScrollToPosition(toDisplayIndex);
                }
            }

            // 获取恰好显示完整的第一个元素和最后一个完整显示的元素
            int firstCompletely = mLayoutManager.findFirstCompletelyVisibleItemPosition();

            // The indicator slides only when both the old and the new item are fully on screen;
            // otherwise the highlight just jumps.
            int lastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();

            clipListView.applyInnerColor();

            if (firstCompletely != -1 && lastCompletely != -1 && currItemIndex != -1) {
                if (currItemIndex >= firstCompletely && currItemIndex <= lastCompletely) {
                    if (toDisplayIndex >= firstCompletely && toDisplayIndex <= lastCompletely) {
                        RecyclerView.ViewHolder holder = clipListView.findViewHolderForAdapterPosition(toDisplayIndex);
                        if (holder instanceof ExtractClipDataAdapter.ItemViewHolder) {
                            final ExtractClipDataAdapter.ItemViewHolder itemHolder = (ExtractClipDataAdapter.ItemViewHolder) holder;
                            cancelOffsetAnimation();
                            int selectIndex = currItemIndex;
                            // The slide starts over the old item: with the old selection at 3 and
                            // the new at 4 the offset index is -1, so the indicator starts one
                            // item step back and eases to 0 over 300 ms.
                            int index = selectIndex - toDisplayIndex;
                            float startOffset = getItemOffset(index);
                            Debugger.logDebug(TAG, "onPlayToClip startOffset:" + startOffset);
                            mOffsetAnimator = ValueAnimator.ofFloat(startOffset, 0);
                            mOffsetAnimator.setDuration(300);
                            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    Float value = (Float) valueAnimator.getAnimatedValue();
                                    itemHolder.indicatorView.setTranslationX(value);
                                }
                            });
                            mOffsetAnimator.setInterpolator(mInterpolator);
                            mOffsetAnimator.start();
                        } else {
                            Debugger.logDebug(TAG, "onSelectChanged else");
                        }
                    }
                }
            }
        }
    }

    /**
     * A second request while the dialog is open is ignored. On confirm, deletion happens only when
     * more than one clip is left, and only when a listener is set: the adapter first drops its
     * selected item, then the listener gets the extract view's current clip index, then the done
     * button's handler closes the editor and reports the edit. With one clip left a toast is shown
     * and nothing is deleted.
     */
    private void showDeleteClipDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        deleteDialog = CustomAlertDialog.createDeleteDialog(context, 11);
        deleteDialog.setMessage(context.getString(R.string.tip_delete_clip_confirm))
                .setPositiveButton(R.string.draft_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (clipAdapter != null) {
                            if (clipAdapter.getDataCount() > 1) {
                                if (listener != null) {
                                    clipAdapter.onSelectItemDelete();  // 先删除再处理
                                    listener.onClipDeleted(getCurrentClipIndex());
                                    editDoneView.performClick();  // 删除确认
                                }
                            } else {
                                ScreenUtils.showToast(context, context.getString(R.string.tip_remain_one_clip));
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Debugger.logDebug(TAG, "onClick : cancel");
                        dialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    public ArrayList<ExtractClipInfo> getClipInfos() {
        // Before createView this returns a new empty list.
        if (clipExtractView != null) {
            return clipExtractView.getExtractClipInfos();
        }
        return new ArrayList<>();
    }

    /**
     * Returns null when there are no clip infos or the current index is outside them.
     */
    public ExtractClipInfo getCurrentClipInfo() {
        ArrayList<ExtractClipInfo> list = getClipInfos();
        if (list == null || list.size() == 0) {
            return null;
        }
        int index = getCurrentClipIndex();
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    public int getCurrentClipIndex() {
        return clipExtractView.getCurrentClipIndex();
    }

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    /**
     * index is an adapter position. The tap is ignored while the state is exiting or while a
     * dragged item is still scaling back. Otherwise it selects the clip, hides the action bar,
     * crossfades to the editor and dismisses the activity's tip views.
     */
    @Override
    public void onItemClick(int index) {
        if (state instanceof AiEditorExtractState) {
            AiEditorExtractState extractState = (AiEditorExtractState) state;
            if (extractState.isExiting()) {
                Debugger.logDebug(TAG, "onItemClick hasPressBack");
                return;
            }
        }
        if (itemAnimating) {
            Debugger.logDebug(TAG, "onItemClick itemIsAnim return");
            return;
        }
        itemClickCount++;
        selectClip(toDataIndex(index));
        setActionBarVisible(false);
        animateAlpha(1f, 0f, clipAdjustLayout, false, 200);
        animateAlpha(0f, 1f, clipEditorLayout, true, 350);

        updateMenuState(false);
        if (context instanceof EditorActivity) {
            ((EditorActivity)context).dismissTipViews();
        }
        // 点击后取消自动挪动
        cancelPendingScroll();
    }

    /**
     * The target is made visible when the animation starts; at the end it is left visible or GONE
     * according to isFinalShow, and its alpha is set back to 1 so a hidden view comes back opaque
     * the next time it is shown.
     */
    private Animator animateAlpha(float startAlpha, final float endAlpha, final View target, final boolean isFinalShow, int duration) {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(startAlpha, endAlpha);
        alphaAnim.setDuration((long) duration);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                target.setAlpha(value);
            }
        });
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                target.setVisibility(isFinalShow ? View.VISIBLE : View.GONE);
                target.setAlpha(1f);

            }
        });
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.start();
        return alphaAnim;
    }

    private void setActionBarVisible(boolean visible) {
        if (context instanceof EditorActivity) {
            View actionBar = ((EditorActivity)context).findViewById(R.id.action_bar);
            if (actionBar != null) {
                // INVISIBLE keeps the action bar's space, so the layout under it does not jump.
                actionBar.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
            }
        }
    }
    @Override
    public void onAddClick() {
        Debugger.logDebug(TAG, "onAddClick");
        if (listener != null) {
            listener.onAddClick();
        }
    }

    /**
     * Uses its own fast-click key, so it does not share a debounce window with the container's
     * click; here the tap is counted before the enabled check.
     */
    @Override
    public void onIdentityClick() {
        // 防止快速双击
        Debugger.logDebug(TAG, "onIdentityClick");
        if (ClickUtil.isFastClick("identity_tag")) {
            Debugger.logDebug(TAG, "onIdentityClick double click return");
            return;
        }
        aiExtractClickCount ++;
        if (!mIsAiExtractEnabled) {
            ScreenUtils.showToast(context, context.getString(R.string.auto_extract_no_support_template));
            return;
        }
        if (listener != null) {
            listener.onAiExtractClick();
        }
    }

    @Override
    public void onSelectedItemClick(int position) {

        Debugger.logDebug(TAG, "onSelectClick, position:" + position);
    }


    /**
     * Host callbacks for the panel. Trim callbacks carry data indices and source times, and done,
     * cancel and delete are each reported once per user action.
     */
    public interface ExtractListener {
        void onTrimPositionChanged(int clipIndex, long startTimePercent);

        void onClipTrimChanged(int clipIndex, long start, long end);

        ITimeline getTimelineForRange(int currentClipIndex, long originClipCurrentPosition, long threshold);

        List<SummaryResultClip> getSummaryClips(String videoPath, long duration);

        void onTrimStateChanged(boolean trimmed);

        void onCancel();

        void onDone();

        void onClipDeleted(int clipIndex);

        void onEditBack(int clipIndex);

        void onEditDone(ExtractClipInfo clipInfo, int clipIndex);

        void onAiExtractClick();

        void onSummaryCancel();

        void onAddClick();
    }

    /**
     * The picker opens only when the clip has info; the replace tap is counted for statistics
     * either way.
     */
    private void startReplaceClip(int currClipIndex) {
        ExtractClipInfo clipInfo = clipExtractView.getClipInfo(currClipIndex);
        if (clipInfo != null) {
            jumpToMaterialPicker(clipInfo);
        }

        if (state instanceof AiEditorExtractState) {
            ((AiEditorExtractState) state).countReplaceClick();
        }
    }

    /**
     * Any progress up to maxProgress shows the dialog with percent = (progress - 1) / maxProgress
     * * 100: progress 3 of 10 gives 20. Progress above maxProgress dismisses it, and maxProgress 0
     * keeps the percent at 0. The cancel button notifies the listener only if the dialog was still
     * showing.
     */
    public void showSummaryProgress(int progress, int maxProgress) {
        if (progress < maxProgress + 1) {
            if (summaryDialog == null) {
                summaryDialog = CustomAlertDialog.createProgressDialog(context);
                summaryDialog.setPositiveButton(context.getResources().getString(R.string.ai_extract_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (summaryDialog != null && summaryDialog.isShowing()) {
                            summaryDialog.dismiss();
                            listener.onSummaryCancel();
                        }
                    }
                });
            }
            float percent = 0;
            if (maxProgress > 0) {
                percent = ((float)(progress - 1) / maxProgress) * 100;
            }
            Debugger.logDebug(TAG, "showSummary percent:" + percent);
            summaryDialog.setTitleText(String.format(context.getString(R.string.auto_recognition_wonderful_clip_loding), (int) percent) );
            summaryDialog.setProgress((int) percent);
            if (!summaryDialog.isShowing()) {
                summaryDialog.show();
            }
        } else {
            if (summaryDialog != null) {
                summaryDialog.dismiss();
            }
        }
    }

    public void addOperationFlag(int flag) {
        // Flags accumulate with bitwise OR and are never cleared here, so setting the same flag
        // twice changes nothing.
        operationFlags |= flag;
    }

    /**
     * Returns null when there is no extract executor. The result count is filled only after a
     * successful run, and any state other than the two named ones is reported as "null".
     */
    public AiExtractStatisticInfo getStatisticInfo() {
        AiExtractExecutor aiExtractExecutor = getStateContext().getAiExtractExecutor();

        if (aiExtractExecutor == null) {
            return null;
        }

        // status 3: cancelled, 2: succeeded
        String statusText = aiExtractExecutor.getState() == 3 ? "cancel"
            : aiExtractExecutor.getState() == 2 ? "success"  : "null";

        int resultCount = aiExtractExecutor.getState() == 2 ?
                aiExtractExecutor.getResultCount() : 0;

        AiExtractStatisticInfo info = new AiExtractStatisticInfo();
        info.itemClickCount = itemClickCount;
        info.aiExtractClickCount = aiExtractClickCount;
        info.resultCount = resultCount;
        info.statusText = statusText;
        info.operationFlags = operationFlags;
        return info;
    }

    /**
     * A plain snapshot filled by getStatisticInfo; later changes to the controller's counters do
     * not affect it.
     */
    public class AiExtractStatisticInfo {
        public int itemClickCount = 0;
        public int aiExtractClickCount = 0;
        public String statusText = "";
        public int resultCount = 0;
        public int operationFlags = 0;
    }

    /**
     * Recomputes the running sums from the adapter's current items, so it must be called after any
     * change to items or durations before start times are read. It needs the adapter from
     * createView and does nothing when the adapter returns null items.
     */
    public void updateClipStartTimes() {
        List<ExtractClipData> clipDataList = clipAdapter.getItems();
        if (clipDataList == null) {
            return;
        }

        mClipsStartTimeList.clear();
        long startTime = 0;

        for (int i = 0; i < clipDataList.size(); i++) {
            mClipsStartTimeList.add(startTime);
            startTime += clipDataList.get(i).getDuration();
        }

        Debugger.logDebug(TAG, "updateClipsStartTimeList,mClipsStartTimeList:" + mClipsStartTimeList);
    }

    public void cancelPendingScroll() {
        // mHandler holds only the touch re-enable task, so clearing all of its messages cancels
        // exactly that.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Re-applies the current selection so the row redraws, scrolls to it, then lets the state
     * recompute clip start times and seek to the start of the selected clip.
     */
    public void resetSelectionAfterDrag() {
        int position = clipAdapter.getSelectedPosition();
        clipAdapter.setSelectedPosition(position);

        clipListView.smoothScrollToPosition(position);
        if (state instanceof AiEditorExtractState) {
            AiEditorExtractState extractState = (AiEditorExtractState) state;
            extractState.updateClipStartTime();
            extractState.seekToClipStart();
        }
    }

    public void setDurationLayoutVisible(boolean visible) {
        if (durationLayout != null) {
            if (visible) {
                durationLayout.setVisibility(View.VISIBLE);
            } else {
                durationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scroll timing and alignment for the clip list: a fixed 300 ms with the shared interpolator,
     * aligned to the end edge when scrolling forward and to the start edge when mScrollReverse is
     * true.
     */
    class CustomLinearSmoothScroller extends LinearSmoothScroller {

        public CustomLinearSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return mScrollReverse ? -1 : 1;
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            Debugger.logDebug(TAG, "onTargetFound");
            // The distances are negated because calculateDxToMakeVisible returns how far the view
            // must move, while the action takes the scroll distance.
            final int dx = -calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
            final int dy = -calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
            final int time = 300;

            action.update(dx, dy, time, mInterpolator);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // With SNAP_TO_ANY a view already inside the box gives 0. For a box of 0 to 1000 and a
            // view at -50 to 100, dtStart is 50, so the view moves right by 50.
            switch (snapPreference) {
                case SNAP_TO_START:
                    return boxStart - viewStart;
                case SNAP_TO_END:
                    return boxEnd - viewEnd;
                case SNAP_TO_ANY:
                    final int dtStart = boxStart - viewStart;
                    if (dtStart > 0) {
                        return dtStart;
                    }
                    final int dtEnd = boxEnd - viewEnd;
                    if (dtEnd < 0) {
                        return dtEnd;
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }
    }

    /**
     * Allows horizontal long-press drags only, never swipes. dragStartIndex keeps the adapter
     * position where the drag began until clearView is done with it, and -1 means no drag is
     * pending.
     */
    class CustomItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        boolean moved;
        int dragStartIndex;

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The add item and any other non-item position get no movement flags, so they cannot
            // be dragged.
            int index = viewHolder.getAdapterPosition();
            if (!clipAdapter.isItemPosition(index)) {
                return makeMovementFlags(0, 0);
            }
            int dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlag, 0);

        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int index = target.getAdapterPosition();
            // Items can be dropped only on clip items, never on the add item.
            return clipAdapter.isItemPosition(index);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            moved = true;
            int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position

            List<ExtractClipData> exList = clipAdapter.getItems();

            Debugger.logDebug(TAG, "onMove fromPosition:" + fromPosition + ",toPosition:" + toPosition);
            // 跳过add
            fromPosition -= 1;
            // Adapter positions are shifted down by one to index the data list. Moving data 1 to 4
            // swaps (1,2), (2,3) and (3,4), which shifts the item along while keeping the others
            // in order; the notification uses the adapter positions again.
            toPosition -= 1;

            if (fromPosition >= 0 && toPosition >= 0) {
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(exList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(exList, i, i - 1);
                    }
                }
                clipAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
            }

            // Always reports the move as done, even when a position was the add item and nothing
            // was swapped.
            return true;

        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null) {
                // At drag start the starting position is recorded, playback stops, the device
                // vibrates for 70 ms and, in the function-row variant, the item grows to 1.15
                // times over 300 ms.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    moved = false;
                    dragStartIndex = viewHolder.getAdapterPosition();
                    state.getEditorEngine().stop();
                    if (mVibrator != null) {
                        mVibrator.vibrate(70);
                    }
                    if (abTestEnabled) {
                        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.15f);
                        animator.setDuration(300);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Float value = (Float) animation.getAnimatedValue();
                                viewHolder.itemView.setScaleX(value);
                                viewHolder.itemView.setScaleY(value);
                            }
                        });
                        animator.setInterpolator(mInterpolator);
                        animator.start();
                    }
                }
                Debugger.logDebug(TAG, "onSelectedChanged pos:" + viewHolder.getAdapterPosition() + ", actionState:" + actionState);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs when the drag ends. If the item landed somewhere new, the selection is
            // corrected and the state is told of the new order; in the function-row variant that
            // happens only after the item scales back to full size.
            int position = viewHolder.getAdapterPosition();
            Debugger.logDebug(TAG, "clearView viewHolder pos:" + position + ",mDragStartIndex:" + dragStartIndex);
            ValueAnimator animator = null;
            if (state instanceof AiEditorExtractState && position != -1) {
                final AiEditorExtractState extractState = (AiEditorExtractState) state;
                if (abTestEnabled) {
                    animator = ValueAnimator.ofFloat(viewHolder.itemView.getScaleX(), 1f);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float value = (Float) animation.getAnimatedValue();
                            viewHolder.itemView.setScaleX(value);
                            viewHolder.itemView.setScaleY(value);
                        }
                    });
                    animator.setInterpolator(mInterpolator);
                }

                if (position != dragStartIndex) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (state instanceof AiEditorExtractState) {
                                AiEditorExtractState extractState = (AiEditorExtractState) state;
                                if (extractState.isExiting()) {
                                    Debugger.logDebug(TAG, "clearView hasPressBack");
                                    return;
                                }
                            }
                            // 修改selection
                            int selectedIndex = clipAdapter.getSelectedPosition();
                            // Keeps the highlight on the same clip: if the dragged item was
                            // selected, the selection follows it; otherwise it shifts by one when
                            // the item crossed it. Dragging from 2 to 5 with 4 selected moves the
                            // selection to 3.
                            if (dragStartIndex == selectedIndex) {
                                clipAdapter.setSelectedPosition(position);
                            } else if (dragStartIndex > selectedIndex && position <= selectedIndex) {
                                clipAdapter.setSelectedPosition(selectedIndex + 1);
                            } else if (dragStartIndex < selectedIndex && position >= selectedIndex) {
                                clipAdapter.setSelectedPosition(selectedIndex - 1);
                            }

                            if (dragStartIndex != -1) {
                                mDisablePlayScroll = false;
                                // Auto-scroll is turned back on and the state gets the move as
                                // data indices.
                                extractState.onClipSortChanged(toDataIndex(dragStartIndex), toDataIndex(position));
                            } else {
                                clipAdapter.notifyDataSetChanged(); // 刷新
                            }
                        }
                    };
                    if (animator != null) {
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                runnable.run();
                                dragStartIndex = -1;
                                itemAnimating = false;
                            }
                        });
                    } else {
                        runnable.run();
                    }
                    moved = false;
                } else if (animator != null) {
                    // Release the click guard once the scale-back animation ends
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            dragStartIndex = -1;
                            itemAnimating = false;
                        }
                    });
                }

                if (animator != null) {
                    // itemAnimating stays true until the animation's end listener clears it,
                    // blocking item taps meanwhile.
                    itemAnimating = true;
                    animator.start();
                }
            }

            // Without an animation no end listener will clear the drag start, so it is cleared
            // here.
            if (animator == null) {
                dragStartIndex = -1;
            }
        }
    }

    // Adapter positions are offset by one from clip indices

    private int toDisplayIndex(int dataIndex) {
        // Adds one for the add item at adapter position 0.
        return dataIndex + 1;
    }

    private int toDataIndex(int displayIndex) {
        // Adapter position 0, the add item, maps to -1, which callers treat as no clip.
        return displayIndex - 1;
    }
}
