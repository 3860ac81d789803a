/*
 * Builds the editor's menu of target durations for the timeline and reports the user's pick.
 * createView first sizes the menu and wires the done and cancel buttons to subMenuListener. It
 * then totals the clip durations of video track 0 with getTimelineDuration, which also sets
 * isImageTimeline, clipCount and pickerItems as side effects. It fills durationList with a leading
 * default entry followed by the beans from a FixedDurationSegmentSelectStrategy.DurationConfig.
 * setupDurationList then preselects the entry equal to the timeline's current duration and
 * attaches the adapter. Item selections pass the chosen duration to durationListener.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.pojo.DurationBean;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorDurationState;
import com.coloros.videoeditor.editor.ui.adapter.DurationMenuDataAdapter;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.clip.FixedDurationSegmentSelectStrategy;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.PureImageDurationUtil;

import java.util.ArrayList;
import java.util.List;

public class EditorDurationUIController extends EditorBaseUIController {

    private DurationMenuDataAdapter menuAdapter;

    /**
     * Index into durationList of the entry currently chosen. setupDurationList sets it to the
     * entry matching the timeline, and each item selection overwrites it.
     */
    private int selectedDurationIndex = 0;

    private HorizontalListView durationListView;

    private List<DurationBean> durationList = new ArrayList<>();

    private Context context;
    /**
     * Rebuilt from track 0's clips on each getTimelineDuration call, but only when the timeline is
     * not pure image.
     */
    private ArrayList<PickerUtils.PickerItemInfo> pickerItems = new ArrayList<>();
    /**
     * Set only in the non-image branch of getTimelineDuration, so for a pure-image timeline it
     * keeps its earlier value, 0 at first, when passed to DurationConfig.
     */
    private int clipCount = 0;
    private OnSubMenuListener subMenuListener;
    private OnDurationListener durationListener;
    /**
     * Index of the entry that matched the timeline duration at setup. Item selections do not
     * change it, so getSelectedDuration reflects the setup match rather than later clicks.
     */
    private int timelineDurationIndex = 0;
    private boolean isImageTimeline = false;

    public EditorDurationUIController(Context context, ViewGroup container, EditorBaseState editorState, ShowAnimationEndListener listener) {
        super(context, container, editorState, listener);
        selectedDurationIndex = 0;
        this.context = context;
        // isAnimated is inherited; it is switched on only in AI editor mode.
        if (isAiEditor()) {
            isAnimated = true;
        }
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_duration_menu_layout;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    @Override
    public int getSubMenuLayoutId() {
        // A sub-menu layout, and with it the done and cancel buttons, exists only in AI editor
        // mode.
        return isAiEditor() ? R.layout.editor_ai_editor_duration_submenu_layout : 0;
    }

    @Override
    public void createView() {
        super.createView();
        updateMenuLayout();
        // findViewById returns null when the AI sub-menu is not inflated, so both button setups
        // are skipped outside AI mode.
        ImageView doneButton = (ImageView) container.findViewById(R.id.editor_ai_editor_duration_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subMenuListener != null){
                        subMenuListener.onSubMenuDone(false);
                    }
                }
            });
        }

        ImageView cancelButton = (ImageView) container.findViewById(R.id.editor_ai_editor_duration_cancel);
        if(cancelButton != null){
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != subMenuListener){
                        subMenuListener.onSubMenuClosed();
                    }
                }
            });
        }
        long durationTotal = getTimelineDuration();
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            return ;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            return ;
        }

        if(timeline.getVideoTrackList() == null || timeline.getVideoTrackList().size() == 0){
            return;
        }
        // Default duration supplied by the state, used as the first entry when track 0 holds
        // several clips.
        long timelineDuration = ((EditorDurationState) state).getDefaultDuration();
        // True only when track 0 has exactly one clip and the timeline is not made purely of
        // images.
        boolean showAdjustedDuration = timeline.getVideoTrack(0).getClipList().size() == 1 && !isImageTimeline;
        FixedDurationSegmentSelectStrategy.DurationConfig config = new FixedDurationSegmentSelectStrategy.DurationConfig(clipCount, durationTotal, showAdjustedDuration);
        durationList.clear();
        // Picks the first entry. A single image gets 15 seconds (same unit as the 2000000
        // two-second clip). A single video gets the config's adjusted duration, e.g. from an
        // 8-second total. Several clips get the state's default.
        if (timeline.getVideoTrack(0).getClipList().size() == 1) {
            if (isImageTimeline) {
                durationList.add(0, createDurationBean(15000000L));
            } else {
                durationList.add(0, createDurationBean(config.getAdjustedDuration()));
            }
        } else {
            durationList.add(0, createDurationBean(timelineDuration));
        }
        // The remaining entries come from the config, built from the clip count and the summed
        // duration.
        durationList.addAll(config.getBeans());
        setupDurationList();
        Debugger.logDebug("EditorDurationUIController", "createView, mSelectedDurationIndex = " + selectedDurationIndex);
    }

    /**
     * The start-time field carries the formatted duration text, while the end-time field carries
     * the default-label string resource.
     */
    private DurationBean createDurationBean(long duration) {
        DurationBean durationBean = new DurationBean();
        durationBean.setEndTime(BaseApplication.getInstance().getResources().getString(R.string.editor_duration_time_default));
        durationBean.setDuration(duration);
        durationBean.setStartTime(VideoUtils.formatDuration(duration));
        return durationBean;
    }

    /**
     * Returns 0 when the engine, timeline, track 0 or its clips are missing. In that case
     * isImageTimeline, clipCount and pickerItems are left untouched.
     */
    private long getTimelineDuration() {
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            return 0L;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            return 0L;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return 0L;
        }

        List<IVideoClip> clips = videoTrack.getClipList();
        if(clips == null || clips.size() == 0){
            return 0L;
        }
        long totalDuration = 0L;
        PureImageDurationUtil util = new PureImageDurationUtil(videoTrack);
        this.isImageTimeline = util.isPureImage();
        int imageCount = util.getImageClipCount();
        long imageDuration = util.getDuration();
        long clipDuration = 0L;

        // Pure image timeline: image count times the per-image duration. For example, 5 images at
        // 3 seconds give 15 seconds.
        if(isImageTimeline){
            totalDuration = imageCount * imageDuration;
        }else{
            clipCount = clips.size();
            pickerItems.clear();
            // clip type 1 counts as 2 seconds, normal videos use their file duration
            for (int i = 0; i < clips.size(); i++){
                // Per clip: type 1 adds 2 seconds, video type 0 adds its file duration, anything
                // else adds the per-image duration. For example, a 10-second video, a type-1 clip
                // and an image at 3 seconds sum to 15 seconds.
                if(clips.get(i).getClipType() == 1){
                    clipDuration = 2000000L;
                }else if(clips.get(i).getVideoType() == 0) {
                    clipDuration = clips.get(i).getFileDuration();
                }else{
                    clipDuration = imageDuration;
                }
                pickerItems.add(createPickerItem(clips.get(i)));
                totalDuration += clipDuration;
            }
        }

        return totalDuration;
    }

    /**
     * Copies the clip's path, size, type and duration into a picker entry; highlight clips and
     * label names are left null.
     */
    private PickerUtils.PickerItemInfo createPickerItem(IVideoClip clip) {
        PickerUtils.PickerItemInfo itemInfo = new PickerUtils.PickerItemInfo();
        itemInfo.path = clip.getFilePath();
        itemInfo.srcFilePath = clip.getSrcFilePath();
        itemInfo.fileSystemPath = clip.getFileSystemPath();
        itemInfo.mediaType = clip.getClipType();
        itemInfo.duration = clip.getDuration();
        itemInfo.width = clip.getWidth();
        itemInfo.height = clip.getHeight();
        itemInfo.needConvert = clip.needConvert();
        itemInfo.highlightClips = null;
        itemInfo.labelNames = null;
        return itemInfo;
    }

    @Override
    public void destroyView() {
        super.destroyView();
        // The adapter exists only if setupDurationList got past its engine and timeline checks.
        if (menuAdapter != null) {
            menuAdapter.onReset();
        }
    }

    private BaseRecycleAdapter.OnItemClickListener itemClickListener = new BaseRecycleAdapter.OnItemClickListener() {

        @Override
        public void onItemSelected(View view, int position, Object item, boolean isLongPress) {
            // The position is stored before the listener check, so it is recorded even when no
            // listener is set. The size check keeps durationList.get in range.
            selectedDurationIndex = position;
            if(durationListener != null){
                if(selectedDurationIndex >= durationList.size()){
                    return;
                }
                long duration = durationList.get(selectedDurationIndex).getDuration();
                durationListener.onSubMenuItemClick(view, position, item, duration);
                Debugger.logDebug("EditorDurationUIController","duration Type onItemSelected, position: " + position + " duration: " + duration);
            }
        }

        @Override
        public void onItemUnselected(int position) {

        }

        @Override
        public void onItemClicked(View view, int position, Object item) {
            Debugger.logDebug("EditorDurationUIController","FilterType onItemClick, position: " + position);
        }

    };

    private void setupDurationList() {
        durationListView = (HorizontalListView) container.findViewById(R.id.duration_list);
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            return;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            return;
        }

        long timeDuration = timeline.getDuration();

        // Exact equality with the timeline duration. The first match wins when entries repeat, and
        // with no match both indices keep their previous values, 0 on first setup.
        if (durationList != null && durationList.size() > 0) {
            for (int i = 0; i < durationList.size(); i++) {
                if (timeDuration == durationList.get(i).getDuration()) {
                    selectedDurationIndex = i;
                    timelineDurationIndex = i;
                    break;
                }
            }
        }
        // A new adapter is built over the same durationList on every setup.
        menuAdapter = new DurationMenuDataAdapter(context, durationList);
        menuAdapter.setItemClickListener(itemClickListener);
        // The view's initial scroll position and the adapter's selected position are both set from the
        // same index before the adapter is attached.
        durationListView.scrollToPosition(selectedDurationIndex);
        // Preselects the matched entry so it shows as selected before any click.
        menuAdapter.setSelectedPosition(selectedDurationIndex);
        menuAdapter.setSelectOnClick(true);
        durationListView.setAdapter(menuAdapter);
    }

    @Override
    public int getSelectedPosition() {
        return selectedDurationIndex;
    }

    /**
     * Index of the entry that matched the timeline duration when the list was set up.
     */
    public int getTimelineDurationIndex() {
        return timelineDurationIndex;
    }

    @Override
    public void hideBottomViews(boolean isActivityPause) {
        super.hideBottomViews(isActivityPause);
    }

    public void setOnDurationListener(OnDurationListener durationListener){
        this.durationListener = durationListener;
    }

    public void setOnSubMenuListener(OnSubMenuListener listener){
        this.subMenuListener = listener;
    }

    @Override
    public void onTimelineChanged(ITimeline timeline) {

    }

    private boolean isAiEditor(){
        // AI mode holds when the state context says so or whenever the state is an
        // EditorDurationState.
        return getStateContext().isAiEditor() || state instanceof EditorDurationState;
    }

    private void updateMenuLayout(){
        boolean aiEditor = isAiEditor();
        RelativeLayout menuLayout = (RelativeLayout) container.findViewById(R.id.duration_menu_layout);
        View placeHolderView = container.findViewById(R.id.duration_placeholder_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
        // AI mode uses the tab-bar menu height with no bottom margin and shows the placeholder.
        // Otherwise the menu keeps the regular height and a bottom margin equal to the tab bar
        // height, with the placeholder gone.
        if(aiEditor){
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_tab_bar_menu_layout_height);
            layoutParams.bottomMargin = 0;
            placeHolderView.setVisibility(View.VISIBLE);
            placeHolderView.setBackgroundResource(R.color.editor_bottom_background_color);
            menuLayout.setBackgroundResource(R.color.editor_bottom_background_color);
        }else{
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_menu_layout_height);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_tab_bar_height);
            placeHolderView.setVisibility(View.GONE);
            menuLayout.setBackground(null);
        }
    }

    /**
     * Receives the clicked item with the duration read from durationList at that position.
     */
    public interface OnDurationListener{
        void onSubMenuItemClick(View view, int position, Object item, long duration);
    }

    public DurationBean getSelectedDuration(){
        // Returns the entry at timelineDurationIndex, or null when the list is empty or too short
        // for that index.
        if(durationList != null && durationList.size() > 0 && durationList.size() > timelineDurationIndex){
            return durationList.get(timelineDurationIndex);
        }
        return null;
    }
}
