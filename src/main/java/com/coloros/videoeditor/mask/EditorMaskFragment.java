/*
 * Runs the editor's mask menu: it shows the mask types loaded by EditorMaskViewModel, applies the
 * tapped type to the selected video clip and keeps the highlighted type in step with the clip
 * chosen on the timeline. newInstance or setControlView must supply the control view, preview view
 * and timeline view model before the view is created, and onCreate must run before onPanelShown.
 * onPanelShown starts a session; dismissPanel saves at most one undo step from the maskAdded and
 * maskAdjusted flags, while cancelPanel restores the saved timeline. Timeline scroll and select
 * callbacks, preview gestures and list taps all act on the shared selectedClip and flags, and
 * exposeRunnable reports the list items a user can see.
 */
package com.coloros.videoeditor.mask;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.pojo.MaskInfo;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorMaskEditRectView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.adapter.MaskMenuDataAdapter;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.engine.ui.OnScrollingListener;
import com.coloros.videoeditor.engine.ui.OnSelectListener;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.ui.ZoomUtil;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Mask menu of the editor. While active (between onPanelShown and dismissPanel or cancelPanel) it
 * follows timeline scrolling and selection, applies mask types to the chosen clip and records at
 * most one undo step per session.
 */
public class EditorMaskFragment extends BaseFragment
        implements View.OnClickListener, OnScrollingListener, OnSelectListener {
    private static final String TAG = "EditorMaskFragment";

    private MaskMenuDataAdapter menuAdapter;
    private EditorControlView controlView;
    private EditorPreviewView previewView;
    private EditorEngine editorEngine;
    private TimelineViewModel timelineViewModel;
    private ClipModel selectedClip;
    private HorizontalListView maskListView;
    private View cancelButton;
    private View doneButton;
    private View reversalLayout;
    private View reversalText;
    private View reversalIcon;
    private TextView durationHint;
    private LinearLayoutManager layoutManager;

    private EditorMaskViewModel maskViewModel;
    /**
     * Set by a list tap on a non-first item while the clip has no mask effect (or one of play type
     * -1); dismissPanel gives it priority over maskAdjusted.
     */
    private boolean maskAdded = false;
    /**
     * Set by every preview gesture, every reversal tap and every list tap that is not on the
     * already selected item.
     */
    private boolean maskAdjusted = false;
    /**
     * Mask effect read by the last updateEffect call; itemClickListener uses it to choose between
     * an "add" and an "adjust" undo step.
     */
    private BaseVideoClipEffect currentEffect;
    /**
     * True only between onPanelShown (once the view model exists) and dismissPanel or cancelPanel;
     * onScrollTo does nothing while it is false.
     */
    private boolean isActive=false;

    /**
     * The timeline view model is the preview state's: the one the clip or picture-in-picture panel
     * opening this screen selects its clip on. Without a preview state it stays null: no listeners
     * get registered and findSelectedClip returns null.
     */
    public static EditorMaskFragment newInstance(EditorControlView controlView,
                                                 EditorPreviewView previewView) {
        EditorMaskFragment fragment = new EditorMaskFragment();
        fragment.controlView = controlView;
        fragment.previewView = previewView;
        fragment.editorEngine = controlView.getEditorEngine();

        EditorBaseState state = controlView.getEditorStateManager().getPreviewState();
        // The UI controller is cast to EditorPreviewUIController without a type check.
        if (state != null && state instanceof EditorPreviewState) {
            Object controller = ((EditorPreviewState) state).getUiController();
            TimelineViewModel viewModel = ((EditorPreviewUIController) controller)
                    .getTimelineViewModelRef().get();
            fragment.timelineViewModel = viewModel;
        }
        return fragment;
    }

    /**
     * Swaps in a new control view and engine. Listeners come off the old timeline view model
     * first, so it stops calling back here. When the new control view has no preview state,
     * timelineViewModel keeps its old value but stays unregistered.
     */
    public void setControlView(EditorControlView controlView) {
        if (timelineViewModel != null) {
            timelineViewModel.removeSelectListener(this);
            timelineViewModel.removeScrollingListener(this);
        }
        this.controlView = controlView;
        this.editorEngine = controlView.getEditorEngine();
        EditorBaseState state = controlView.getEditorStateManager().getPreviewState();
        if (state != null && state instanceof EditorPreviewState) {
            Object controller = ((EditorPreviewState) state).getUiController();
            TimelineViewModel viewModel = ((EditorPreviewUIController) controller)
                    .getTimelineViewModelRef().get();
            this.timelineViewModel = viewModel;
            if (timelineViewModel != null) {
                timelineViewModel.addScrollingListener(this);
                timelineViewModel.addSelectListener(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registration happens here and again in onPanelShown, setControlView and nothing else;
        // onDestroyView, dismissPanel and cancelPanel remove it.
        if (timelineViewModel != null) {
            timelineViewModel.addScrollingListener(this);
            timelineViewModel.addSelectListener(this);
        }
        return inflater.inflate(R.layout.editor_montage_mask_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model keeps the loaded mask list and the engine
        // state for as long as the fragment exists.
        maskViewModel=ViewModelProviders.of(this).get(EditorMaskViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The activity must be an EditorActivity, because the cast supplies the statistics object
        // to the view model together with the engine.
        maskViewModel.initEngine(editorEngine, ((EditorActivity) activity)
                .getEditorStatistics());
        // Sets up the clip before the first panel session. onPanelShown looks up the clip again
        // each time, because the playhead or the selection may have changed in between.
        selectedClip = findSelectedClip(maskViewModel.getTimeline());
        maskViewModel.setClipModel(selectedClip);
        durationHint.setEnabled(false);

        maskAdded = false;
        // The raw Observer receives the view model's Resource. The list is replaced only when both
        // the resource and its data are non-null and the adapter already exists.
        maskViewModel.getLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                updateItems((Resource<List<MaskInfo>>)data);
            }
            public void updateItems(Resource<List<MaskInfo>> resource){
                if (resource!=null&&resource.data!=null&&menuAdapter!=null){
                    menuAdapter.setItems(resource.data);
                }
            }
        });
        // Starts loading the mask types. The result arrives through the observer registered just
        // above.
        maskViewModel.load();
        if (previewView != null) {
            previewView.setMaskOnTouchEventListener(new EditorMaskEditRectView.OnTouchEventListener() {

                @Override
                public void onScale(float scale, float px, float py, int pointCount) {
                    // Any gesture on the mask frame counts as an adjustment, so dismissPanel saves
                    // an "adjust" undo step.
                    maskAdjusted = true;
                }

                @Override
                public void onTranslate(float tx, float ty) {
                    maskAdjusted = true;
                }

                @Override
                public void onCornerScale(float scale) {
                    maskAdjusted = true;
                }

                @Override
                public void onFeatherChange(float feather) {
                    maskAdjusted = true;
                }
            });
        }
    }

    /**
     * Opens a session. It clears both undo flags before the null check, so even an early return
     * leaves no stale flag behind. It then finds the clip again and shows its preview. With no
     * clip or no underlying clip object it stops before the menu selection and the exposure
     * report.
     */
    public void onPanelShown() {
        maskAdded=false;
        maskAdjusted=false;
        if (maskViewModel == null) {
            return;
        }
        isActive=true;
        if (timelineViewModel != null) {
            timelineViewModel.addScrollingListener(this);
            timelineViewModel.addSelectListener(this);
        }

        selectedClip=findSelectedClip(maskViewModel.getTimeline());
        maskViewModel.setClipModel(selectedClip);
        maskViewModel.showClipPreview(previewView);
        maskViewModel.showAgain();

        if (selectedClip == null || selectedClip.getClip() == null) {
            return;
        }
        // true lets selectCartoonItem scroll the list so the clip's current mask type is brought
        // into view.
        updateEffect(true);

        // Any report already queued by the list's scroll listener is dropped and one is sent at
        // once, so opening the panel reports the visible items exactly once.
        MainSwitchHandler.getInstance().removeCallbacks(exposeRunnable);
        exposeRunnable.run();
    }

    @Override
    public void onDestroyView() {
        if (timelineViewModel != null) {
            timelineViewModel.removeScrollingListener(this);
            timelineViewModel.removeSelectListener(this);
        }
        super.onDestroyView();
        // Hides the mask frame and detaches the gesture listener, because the preview view is
        // shared and outlives this fragment's view.
        if (previewView != null) {
            previewView.setMaskFrameVisibility(View.GONE);
            previewView.setMaskOnTouchEventListener((EditorMaskEditRectView.OnTouchEventListener) null);
        }
        MainSwitchHandler.getInstance().removeCallbacks(exposeRunnable);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void initViews(View rootView) {
        cancelButton = rootView.findViewById(R.id.editor_trim_cancel);
        doneButton = rootView.findViewById(R.id.editor_trim_done);
        maskListView =(HorizontalListView) rootView.findViewById(R.id.list_datas);
        durationHint = (TextView) rootView.findViewById(R.id.tv_hint_duration);
        reversalLayout =  rootView.findViewById(R.id.tv_reversal);
        reversalText =  rootView.findViewById(R.id.text_reversal);
        reversalIcon =  rootView.findViewById(R.id.iv_reversal);
        // The reversal controls start disabled. selectCartoonItem and onItemSelected enable them
        // only while an item other than position 0 is selected.
        reversalLayout.setEnabled(false);
        reversalIcon.setEnabled(false);
        reversalText.setEnabled(false);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        reversalLayout.setOnClickListener(this);

        menuAdapter=new MaskMenuDataAdapter(activity, new ArrayList<MaskInfo>());
        menuAdapter.setItemClickListener(itemClickListener);
        maskListView.setAdapter(menuAdapter);
        layoutManager = (LinearLayoutManager) maskListView.getLayoutManager();
        // Exposure is reported only after the list has rested for 1000 ms. Any scroll state other
        // than idle removes the queued report, so a fling that keeps moving reports nothing until
        // it stops.
        maskListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    MainSwitchHandler.getInstance().postDelayed(exposeRunnable, 1000L);
                } else {
                    MainSwitchHandler.getInstance().removeCallbacks(exposeRunnable);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.editor_trim_cancel) {
            // The click is reported after the panel closes, with false for cancel and true for
            // done.
            cancelPanel(true);
            maskViewModel.reportMaskClickWithTicker(false);
        } else if (viewId == R.id.editor_trim_done) {
            dismissPanel(true);
            maskViewModel.reportMaskClickWithTicker(true);
        } else if (viewId == R.id.tv_reversal) {
            maskViewModel.toggleInverseRegion(controlView);
            maskViewModel.reportMaskClick("mask_reverse");
            // Inverting the region counts as an adjustment, so done saves an "adjust" undo step
            // unless an "add" is already pending.
            maskAdjusted = true;
        }
    }

    /**
     * Closes the session and keeps the edits. It stops playback, stops listening to the timeline
     * and hides the mask frame. It then saves one undo step: "add" if maskAdded is set, otherwise
     * "adjust" if maskAdjusted is set, otherwise none. A clip that got a new mask and was then
     * moved therefore records only the "add" step.
     */
    public void dismissPanel(boolean syncSelectItem) {
        if (activity instanceof EditorActivity && syncSelectItem) {
            ((EditorActivity) activity).setCurrentTab(2);
        }
        isActive=false;
        maskViewModel.pauseIfPlaying();

        if (timelineViewModel != null) {
            timelineViewModel.removeScrollingListener(this);
            timelineViewModel.removeSelectListener(this);
        }
        if (previewView != null) {
            previewView.setMaskFrameVisibility(View.GONE);
        }

        if (controlView.getOperationSaveHelper() != null) {
            if (maskAdded) {
                controlView.getOperationSaveHelper().save(
                        activity.getString(R.string.editor_mask_add_undo));
                maskAdded = false;
            } else if (maskAdjusted) {
                controlView.getOperationSaveHelper().save(
                        activity.getString(R.string.editor_mask_adjust_undo));
                maskAdjusted = false;
            }

            // Seeking to the current position with flag 0 and notifying a timeline change refresh
            // the preview with the saved state. This happens only when a save helper exists.
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
            editorEngine.notifyTimelineChanged(true);
        }
    }

    /**
     * Reverts to the last saved operation. The flags are left as they are; onPanelShown clears them
     * at the start of the next session.
     */
    public void cancelPanel(boolean syncSelectItem) {
        if (syncSelectItem) {
            if (activity instanceof EditorActivity) {
                ((EditorActivity) activity).setCurrentTab(2);
            }
        }
        isActive=false;
        maskViewModel.pauseIfPlaying();
        if (timelineViewModel != null) {
            timelineViewModel.removeScrollingListener(this);
            timelineViewModel.removeSelectListener(this);
        }
        if (previewView != null) {
            previewView.setMaskFrameVisibility(View.GONE);
        }
        if (controlView.getOperationSaveHelper() != null) {
            // Going back to the last saved operation undoes every mask change made in this
            // session, because dismissPanel is the only place that saves one.
            controlView.getOperationSaveHelper().restoreTimeline(false);
        }
        maskViewModel.nudgePlayhead();
    }

    /**
     * Returns null without a timeline or a timeline view model. In key-frame mode the clip comes
     * from the playhead position; otherwise it is the clip selected on the timeline.
     */
    private ClipModel findSelectedClip(ITimeline timeline) {
        if (timeline == null || timelineViewModel== null) {
            return null;
        }
        return timelineViewModel.isKeyFrameEnabled() ?
                timelineViewModel.getClipAt(editorEngine.getCurrentPosition()) : timelineViewModel .getSelectedVideoClip();
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScrollTo(long totalScrolled, boolean fromExternal, boolean isFling) {
        // Only a resumed, visible fragment inside an open session reacts, so scrolling the
        // timeline while the panel is hidden changes nothing here.
        if (isResumed() && isVisible() && isActive) {
            // Scrolled pixels are turned into a timeline time at the current zoom; in key-frame
            // mode the clip under that time becomes the mask target.
            long position = (int) ZoomUtil.getInstance().pixelsToScaledTime(totalScrolled);
            if (timelineViewModel != null) {
                if (timelineViewModel.isKeyFrameEnabled()) {
                    ClipModel clipModel = timelineViewModel.getClipAt(position);
                    if (editorEngine == null || editorEngine.getTimeline() == null) {
                        return;
                    }
                    if (clipModel == null) {
                        return;
                    }
                    // Both before and after the assignment, the view model gets the clip and the
                    // mask rectangle is redrawn for it. Bailing out on a missing engine timeline
                    // or a gap with no clip keeps the previous selection.
                    if (clipModel == selectedClip) {
                        maskViewModel.setClipModel(selectedClip);
                        previewView.refreshMaskRect(maskViewModel.getSelectClip());
                    }
                    selectedClip = clipModel;
                    maskViewModel.setClipModel(selectedClip);
                    previewView.refreshMaskRect(maskViewModel.getSelectClip());
                    // false keeps the mask list still while the user scrolls the timeline; only
                    // the highlighted item changes.
                    updateEffect(false);
                } else {
                    // Without key frames the target clip does not follow the scroll; only its mask
                    // rectangle is redrawn at the new position.
                    maskViewModel.setClipModel(selectedClip);
                    previewView.refreshMaskRect(maskViewModel.getSelectClip());
                }
            }
        }
    }

    @Override
    public void onScrollEnd() {
    }

    /**
     * Reads the mask effect of the view model's clip and highlights its play type, or -1 when the
     * clip has none. -1 selects item 0 unless a mask item has type -1. The effect is also kept in
     * currentEffect.
     */
    private BaseVideoClipEffect updateEffect(boolean isScroll) {
        BaseVideoClipEffect clipEffect = maskViewModel.getMaskClipEffect();
        selectCartoonItem(clipEffect != null ? clipEffect.getEffectPlayType() : -1, isScroll);
        currentEffect = clipEffect;
        return clipEffect;
    }

    private void selectCartoonItem(int type, boolean isScroll) {
        if (selectedClip == null) {
            Debugger.logError(TAG, "setCurrentClipCartoonSelect, IVideoClip is null");
            return;
        }
        if (menuAdapter == null) {
            return;
        }
        List<MaskInfo> maskInfos=menuAdapter.getItems();
        if (CollectionUtils.isEmpty(maskInfos)) {
            return;
        }
        int realIndex = -1;
        boolean exist = false;
        // The loop does not break, so when several items share the type the last one wins.
        for (int i = 0; i < maskInfos.size(); ++i) {
            final MaskInfo item = maskInfos.get(i);
            if (item.getMaskType() == type) {
                realIndex = i;
                exist = true;
            }
        }
        if (menuAdapter != null) {
            if (exist) {
                // Item 0 gets no reversal controls; any other matching item enables them.
                reversalLayout.setEnabled(realIndex != 0);
                reversalText.setEnabled(realIndex != 0);
                reversalIcon.setEnabled(realIndex != 0);
                menuAdapter.setSelectedPosition(realIndex);
                if (isScroll) {
                    int firstVisibleItem = ((LinearLayoutManager)maskListView.getLayoutManager()).findFirstVisibleItemPosition();
                    int lastVisibleItem = ((LinearLayoutManager)maskListView.getLayoutManager()).findLastVisibleItemPosition();
                    // Scrolls two items beyond the match toward the side where it sits, clamped to
                    // the list bounds. For example, with items 3 to 7 visible and a match at 1,
                    // first > 1 holds, so the target is max(0, 1 - 2) = 0. With a match at 9,
                    // neither condition holds, so the target is 11, then limited to itemCount - 1.
                    int target = Math.max(0, (firstVisibleItem > realIndex || realIndex < lastVisibleItem
                            && realIndex - firstVisibleItem < 2) ? (realIndex - 2) : realIndex + 2);
                    target = Math.min(target, menuAdapter.getItemCount() - 1);
                    Debugger.logError(TAG, "setCurrentClipCartoonSelect, target =" + target);
                    maskListView.scrollToPosition(target);
                }
            } else {
                // A type with no matching item falls back to item 0 with the reversal controls
                // disabled.
                menuAdapter.setSelectedPosition(0);
                reversalLayout.setEnabled(false);
                reversalText.setEnabled(false);
                reversalIcon.setEnabled(false);
                if (isScroll) {
                    maskListView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public boolean canSelect(ClipViewWrapper clipViewWrapper, ClipModel clip) {
        // Returns false for every clip.
        return false;
    }

    @Override
    public void onSelect(ClipViewWrapper clipViewWrapper, boolean fromUser, ClipModel clipModel) {
        // In key-frame mode the clip under the playhead, chosen in onScrollTo, takes priority, so
        // timeline selections are ignored here.
        if (timelineViewModel != null && timelineViewModel.isKeyFrameEnabled()) {
            return;
        }
        Debugger.logDebug(TAG, "onSelected clip :" + clipModel);
        // Only a user-made selection of a video clip moves the mask target; programmatic
        // selections and other clip kinds are ignored.
        if (fromUser && clipModel != null && clipModel.getClip() != null
                && clipModel.getClip() instanceof IVideoClip) {
            selectedClip = clipModel;
            maskViewModel.setClipModel(selectedClip);
            maskViewModel.showClipPreview(previewView);
            updateEffect(false);
        }
    }

    @Override
    public void onDeselect(ClipViewWrapper clipViewWrapper, ClipModel clip) {
    }

    BaseRecyclerViewAdapter.OnItemClickListener<MaskInfo> itemClickListener = new BaseRecyclerViewAdapter
            .OnItemClickListener<MaskInfo>(){
        @Override
        public void onItemClicked(BaseRecyclerViewAdapter adapter, View v, int position, final MaskInfo item) {
            // Tapping the item that is already selected changes nothing and leaves the flags as
            // they were.
            if (menuAdapter.getSelectedPosition() == position) {
                return ;
            }
            // The flag is set before the checks below, so even a tap that is refused marks the
            // session as adjusted.
            maskAdjusted = true;
            if (position == 0) {
                // Position 0 goes to the view model without the clip-type checks that other
                // positions pass through.
                maskViewModel.onMaskInfoClick(previewView, item, controlView);
            } else {
                // The clip had no mask before, so dismissPanel records an "add" rather than an
                // "adjust".
                if (currentEffect == null || currentEffect.getEffectPlayType() == -1) {
                    maskAdded = true;
                }
                // With no selected clip nothing is applied, although the flags above stay set.
                if (selectedClip != null) {
                    IVideoClip videoClip = (IVideoClip) selectedClip.getClip();

                    // Clip type 1 shows a toast and passes false to setSelectOnClick; type 2 or a
                    // null clip only passes false. Any other type applies the mask through the
                    // view model.
                    if (videoClip != null && videoClip.getClipType() != 2) {
                        if (videoClip.getClipType() == 1){
                            adapter.setSelectOnClick(false);
                            ScreenUtils.showToast(activity, R.string.tips_tail_not_support);
                            return;
                        }
                        maskViewModel.onMaskInfoClick(previewView, item, controlView);
                    } else {
                        adapter.setSelectOnClick(false);
                    }
                }
            }
        }

        @Override
        public boolean onItemLongClicked(BaseRecyclerViewAdapter adapter, View v, int position, MaskInfo item) {
            return false;
        }

        @Override
        public void onItemSelected(BaseRecyclerViewAdapter adapter, View v, int position, MaskInfo item, boolean fromUser) {
            // Keeps the reversal controls in step with the highlighted item: enabled for any
            // position except 0.
            reversalLayout.setEnabled(position!=0);
            reversalText.setEnabled(position!=0);
            reversalIcon.setEnabled(position!=0);
        }

        @Override
        public void onItemDeselected(BaseRecyclerViewAdapter adapter, int oldPosition, int newPosition, MaskInfo item) {

        }
    };

    /**
     * Collects the list items more than half visible and reports them to the view model in one
     * call. A child at index i is taken as adapter position firstVisible + i, and positions at or
     * beyond the item count are skipped. Nothing is sent when no item qualifies.
     */
    private Runnable exposeRunnable = new Runnable() {
        @Override
        public void run() {
            if (maskListView == null) {
                return;
            }
            if (menuAdapter == null || menuAdapter.getItems() == null) {
                return;
            }
            int childCount = maskListView.getChildCount();
            Debugger.logDebug(TAG, "mExposeRun, report expose visible view count : " + childCount);
            SparseArray<MaskInfo> exposeItems = new SparseArray<>();
            for (int i = 0; i <= childCount; i++) {
                View childView = maskListView.getChildAt(i);
                if (childView == null) {
                    Debugger.logError(TAG, "childView[" + i + "] is null");
                    continue;
                }
                int exposure = visiblePercent(childView);
                int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
                Debugger.logDebug(TAG, "mExposeRun, item[" + i
                        + "] visible percent : " + exposure
                        + "; first visible : " + firstVisibleIndex);
                if (menuAdapter.getItems() != null
                        && exposure > 50 && (firstVisibleIndex + i) < menuAdapter.getItems().size()) {
                    int index = firstVisibleIndex + i;
                    exposeItems.put(index, (MaskInfo) menuAdapter.getItems().get(index));
                }
            }
            Debugger.logDebug(TAG, "mExposeRun, expose Cartoon size : " + exposeItems.size());
            if (maskViewModel != null && exposeItems.size() > 0) {
                maskViewModel.reportMaskExpose(exposeItems);
            }
        }

        // Returns how much of the view's width is on screen, as a percentage. A clipped left edge
        // counts from rect.left: width 200 with left 50 gives (200 - 50) * 100 / 200 = 75. A
        // clipped right edge uses rect.right: right 120 gives 60. Otherwise the result is 100.
        int visiblePercent(View view) {
            Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            int width = view.getWidth();
            int percent = 100;
            if (rect.left > 0) {
                percent = (width - rect.left) * 100 / width;
            } else if (rect.right > 0 && rect.right < width) {
                percent = rect.right * 100 / width;
            }
            return percent;
        }
    };
}
