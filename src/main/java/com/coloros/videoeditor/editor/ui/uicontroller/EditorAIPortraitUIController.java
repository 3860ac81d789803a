/*
 * Runs the AI portrait matting sub-menu: a horizontal list of icon/text items built from resource
 * arrays, and a title bar whose done and cancel buttons report to an OnSubMenuListener. It tracks
 * one selected clip and keeps the list's selection in step with that clip's matting state. The
 * clip is found in onResume, and it changes on timeline scroll and selection callbacks, which
 * setTimelineViewModel registers and destroyView removes. Item clicks pass through checks on the
 * clip and on any matting in progress before the selection moves and the click goes to the outside
 * item listener.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.data.MenuDataUtils;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.editor.state.EditorAIPortraitState;
import com.coloros.videoeditor.editor.ui.adapter.AiPortraitMenuAdapter;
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
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.portrait.DetectType;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit AI Portrait menu
 */
public class EditorAIPortraitUIController extends EditorBaseUIController<IconTextMenuData>
        implements OnScrollingListener, OnSelectListener {

    private static final String TAG = "EditorAIPortraitUIController";
    /**
     * Position scrolled to and preselected in initMenuList. It is only ever set to 0 here, so the
     * menu opens on its first item.
     */
    private int selectedIndex = 0;
    private HorizontalListView portraitList;
    private List<IconTextMenuData> menuData = new ArrayList<>();
    /**
     * Clip whose portrait state the menu shows. onResume, onScrollTo and updateSelectedClip set
     * it, and getSelectedVideoClip and onItemClicked read it.
     */
    private ClipModel selectedClip;
    private Context uiContext;
    private TimelineViewModel timelineViewModel;
    /**
     * Chooses how findSelectedClip picks the clip. When true it takes the clip under the engine's
     * play position; when false it takes the timeline view model's selected clip.
     */
    private boolean mainTrackOnly = true;
    /**
     * Gets an item click only after onItemClicked's checks pass, or after the user confirms
     * cancelling an ongoing matting.
     */
    private BaseRecycleAdapter.OnItemClickListener<IconTextMenuData> itemClickListener;
    private OnSubMenuListener subMenuListener;

    public EditorAIPortraitUIController(Context context, ViewGroup parent, EditorAIPortraitState state) {
        super(context, parent, state, null);
        selectedIndex = 0;
        uiContext = context;
        isAnimated = true;
    }

    /**
     * setTimelineViewModel
     *
     * @param timelineViewModel timelineViewModel
     */
    public void setTimelineViewModel(TimelineViewModel timelineViewModel) {
        // Registers this controller for scroll and select callbacks. destroyView unregisters from
        // whichever model is stored at that time.
        this.timelineViewModel = timelineViewModel;
        if (timelineViewModel != null) {
            timelineViewModel.addScrollingListener(this);
            timelineViewModel.addSelectListener(this);
        }
    }

    /**
     * setItemClickListener
     *
     * @param itemClickListener OnItemClickListener
     */
    public void setOnItemClickListener(
            BaseRecycleAdapter.OnItemClickListener<IconTextMenuData> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_aiportrait_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_submenu_layout;
    }

    @Override
    public void createView() {
        // The base createView runs first because both init methods below look up views in
        // container.
        super.createView();
        initMenuList();
        initTitleBar();
    }

    /**
     * setOnlyMainTrack
     *
     * @param b is only main track
     */
    public void setOnlyMainTrack(boolean b) {
        mainTrackOnly = b;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Done reports onSubMenuDone(false) and cancel reports onSubMenuClosed. Both do nothing
        // when no sub-menu listener is set.
        if (v.getId() == R.id.editor_done) {
            if (subMenuListener != null) {
                subMenuListener.onSubMenuDone(false);
            }
        } else if (v.getId() == R.id.editor_cancel) {
            if (subMenuListener != null) {
                subMenuListener.onSubMenuClosed();
            }
        }
    }

    private void initTitleBar() {
        ImageView editorDone = container.findViewById(R.id.editor_done);
        if (editorDone != null) {
            editorDone.setOnClickListener(this);
        }
        ImageView editorCancel = container.findViewById(R.id.editor_cancel);
        if (editorCancel != null) {
            editorCancel.setOnClickListener(this);
        }
        TextView title = container.findViewById(R.id.state_title);
        title.setText(uiContext.getString(R.string.image_matting));
    }

    @Override
    public void destroyView() {
        super.destroyView();
        if (timelineViewModel != null) {
            timelineViewModel.removeScrollingListener(this);
            timelineViewModel.removeSelectListener(this);
        }
    }

    private void initMenuList() {
        portraitList = (HorizontalListView) container.findViewById(R.id.ai_portrait_list);
        // Menu entries come from three parallel arrays holding ids, icons and texts. Item
        // positions follow the array order, and onResume and updateSelectedClip rely on that by
        // using positions 0 and 1.
        menuData = MenuDataUtils.createIconTextMenus(uiContext, R.array.editor_ai_portrait_id_array,
                R.array.editor_ai_portrait_icon_array, R.array.editor_ai_portrait_text_array);

        adapter = new AiPortraitMenuAdapter(uiContext, menuData);
        adapter.setItemClickListener(this);
        // The list scrolls to and the adapter selects selectedIndex, both before the adapter is
        // attached.
        portraitList.scrollToPosition(selectedIndex);
        adapter.setSelectedPosition(selectedIndex);
        adapter.setSelectOnClick(true);
        portraitList.setAdapter(adapter);
    }

    @Override
    public void onResume(boolean isSwitch) {
        super.onResume(isSwitch);
        Debugger.logDebug(TAG, "resume");
        // A switch resume keeps the current clip and selection. Otherwise the clip is looked up
        // again, and the selection changes only when a clip is found.
        if (!isSwitch) {
            //init portrait clip
            this.selectedClip = findSelectedClip(state.getEditorEngine().getTimeline());
            if (this.selectedClip != null) {
                IVideoClip clip = (IVideoClip) this.selectedClip.getClip();
                DetectType detectType = MattingUtil.getDetectType(clip);
                // Detect type HeadAi selects position 1; any other detect type selects position 0.
                if (DetectType.HeadAi == detectType) {
                    adapter.setSelectedPosition(1);
                } else {
                    adapter.setSelectedPosition(0);
                }
            }
        }
    }


    private void updateSelectedClip(ClipModel clipModel) {
        // A null model or a clip that is not a video clip leaves selectedClip and the selection
        // unchanged.
        if (clipModel == null || !(clipModel.getClip() instanceof IVideoClip)) {
            return;
        }
        this.selectedClip = clipModel;
        if (this.selectedClip.getClip() instanceof IVideoClip) {
            IVideoClip clip = (IVideoClip) clipModel.getClip();
            Debugger.logDebug(TAG, "updatePosition selectClip:"
                    + TimelineUtil.joinIndices(clip.getTrackIndex(), clip.getClipIndex()));

            // Reads the clip's raw "AI Portrait" effect. When the effect is missing, or its effect
            // type is not 6, position 0 is selected, but only if the selection differs. Effect
            // type 6 always sets position 1.
            BaseVideoClipEffect effect = clip.getRawEffect("AI Portrait");
            if (effect == null) {
                if (adapter.getSelectedPosition() != 0) {
                    adapter.setSelectedPosition(0);
                }
            } else {
                if (effect.getEffectType() != 6) {
                    if (adapter.getSelectedPosition() != 0) {
                        adapter.setSelectedPosition(0);
                    }
                } else {
                    adapter.setSelectedPosition(1);
                }
            }
        }
    }

    @Override
    public void onItemClicked(View v, int position, IconTextMenuData object) {
        IVideoClip clip = getSelectedVideoClip();
        // Clicking the item that is already selected does nothing while the selected clip is being
        // matted.
        if (position == adapter.getSelectedPosition() && state.getViewModel() != null
                && state.getViewModel().isClipMatting(clip)) {
            return;
        }

        // Clips of type 1 are refused with a toast before any selection change.
        if (clip != null && clip.getClipType() == 1) {
            ScreenUtils.showToast(uiContext, R.string.tips_tail_not_support);
            return;
        }

        // While isStateActive() is true, the click is handled as happening during matting. If the
        // selected clip is the one being matted, a cancel dialog opens, and the selection and
        // forwarding happen only in its onCancel callback. If another clip is being matted, a
        // toast is shown and nothing changes.
        boolean isMatting = isStateActive();
        Debugger.logDebug(TAG, "onItemClick, isMatting:" + isMatting);
        if (isMatting) {
            if (state.getViewModel() != null && state.getViewModel().isClipMatting(clip)) {
                state.getViewModel().showCancelMattingDialog(uiContext, new EditViewModel.MatingDialogCancelListener() {
                    @Override
                    public void onCancel(IVideoClip clip) {
                        adapter.setSelectedPosition(position);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClicked(v, position, object);
                        }
                    }
                });
            } else {
                ScreenUtils.showToast(uiContext, R.string.operate_tip_under_matting);
            }
        } else {
            adapter.setSelectedPosition(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(v, position, object);
            }
        }
    }


    public void onDurationChanged(int duration) {

    }

    /**
     * updateCurrentTime
     *
     * @param time updateCurrentTime
     */
    public void updateCurrentTime(long time) {
        // Converts the time to scaled pixels through ZoomUtil, narrows the result to int and
        // scrolls the timeline there. Nothing happens without a timeline view model.
        if (timelineViewModel != null) {
            timelineViewModel.scrollToPosition((int) ZoomUtil.getInstance().timeToScaledPixels(time));
        }
    }

    public boolean isExpanded() {
        return false;
    }

    @Override
    public int getAnimationDuration() {
        return 300;
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollEnd() {

    }


    /**
     * Returns null when the timeline or the timeline view model is missing. The model is returned
     * even when it does not wrap a video clip; that case only changes what is logged.
     */
    private ClipModel findSelectedClip(ITimeline timeline) {
        if (timeline == null) {
            return null;
        }
        if (timelineViewModel == null) {
            return null;
        }
        Debugger.logDebug(TAG, "initClip isViewOnlyMainTrack:"
                + timelineViewModel.isViewOnlyMainTrack());
        ClipModel selectClip;
        if (mainTrackOnly) {
            //只可以编辑主轨道
            selectClip = timelineViewModel.getClipAt(state.getEditorEngine().getCurrentPosition());
        } else {
            //可以编辑非主轨道
            selectClip = timelineViewModel.getSelectedClip();
        }

        if (selectClip != null && selectClip.getClip() instanceof IVideoClip) {
            IVideoClip clip = (IVideoClip) selectClip.getClip();
            Debugger.logDebug(TAG, "initClip selectClip:"
                    + TimelineUtil.joinIndices(clip.getTrackIndex(), clip.getClipIndex()));
        } else {
            Debugger.logDebug(TAG, "initClip selectClip null");
        }
        return selectClip;
    }

    public void setOnSubMenuListener(OnSubMenuListener listener) {
        subMenuListener = listener;
    }

    @Override
    public void onTimelineChanged(ITimeline timeline) {

    }

    @Override
    public boolean canSelect(ClipViewWrapper wrapper, ClipModel clip) {
        return false;
    }

    @Override
    public void onSelect(ClipViewWrapper wrapper, boolean selected, ClipModel clip) {
        // Only events that select a non-null clip update the menu; deselection is ignored.
        Debugger.logDebug(TAG, "onSelected clip :" + clip + ", selected:" + selected);
        if (selected && clip != null) {
            updateSelectedClip(clip);
        }
    }

    @Override
    public void onDeselect(ClipViewWrapper wrapper, ClipModel clip) {

    }

    /**
     * getSelectedVideoClip
     *
     * @return getSelectedVideoClip
     */
    public IVideoClip getSelectedVideoClip() {
        // Returns null when no clip is selected or the selected model does not wrap a video clip.
        IVideoClip videoClip = null;
        if (this.selectedClip != null && this.selectedClip.getClip() instanceof IVideoClip) {
            videoClip = (IVideoClip) this.selectedClip.getClip();
        }
        return videoClip;
    }


    @Override
    public void onScrollTo(long timeMs, boolean keepPause, boolean isStart) {
        // The scroll value is treated as pixels and turned into a scaled time. It passes through
        // int before being widened to long.
        long scaleMs = (int) ZoomUtil.getInstance().pixelsToScaledTime(timeMs);
        EditorEngine editorEngine = state.getEditorEngine();
        if (timelineViewModel == null || editorEngine == null) {
            return;
        }
        Debugger.logDebug(TAG, "onScrolling mTimelineViewModel.isViewOnlyMainTrack() "
                + timelineViewModel.isViewOnlyMainTrack());
        // This branch follows the view model's own main-track flag, not mainTrackOnly. In
        // main-track view, the clip under the scroll position becomes selectedClip, and an
        // unchanged clip returns early. Otherwise the existing selection is refreshed only if one
        // exists.
        if (timelineViewModel.isViewOnlyMainTrack()) {
            //only main track
            ClipModel selectClip = timelineViewModel.getClipAt(scaleMs);
            if (selectClip == null) {
                //has delete last video clip
                return;
            }

            if (selectClip == this.selectedClip) {
                return;
            }

            this.selectedClip = selectClip;
        } else {
            if (this.selectedClip == null) {
                return;
            }
        }

        Debugger.logDebug(TAG, "onScrolling getSelectClip " + this.selectedClip);
        // Works out the list selection again from the clip's "AI Portrait" effect.
        updateSelectedClip(this.selectedClip);
    }

    @Override
    public void onItemSelected(View v, int position, IconTextMenuData object, boolean isSelected) {

    }

    /**
     * reset sub menu state
     */
    public void resetSelection() {
        // Returns the selection to position 0, but only once createView has built the adapter.
        if (adapter != null) {
            adapter.setSelectedPosition(0);
        }
    }


    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    public int getExtraHeight() {
        return 0;
    }
}
