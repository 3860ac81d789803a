/*
 * Builds one entry per clip from every video track of the editor engine's timeline, orders the
 * entries by timeline in point, and shows them in a horizontal list with a select-all checkbox.
 * While building, it notices clips that resolve to the same path and, if any do, shows a
 * TemplateRepeatFragment whose switch decides whether repeated material is kept. On export, each
 * selected entry becomes an EditableClipInfo, and its clip is looked up again on the timeline by
 * track and source index to read face sticker, portrait and material details. Selection changes
 * are pushed to an OnDoneStateChangeListener so the host can enable its done action.
 */
package com.coloros.videoeditor.templateexport.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.data.EditableCloudEffectInfo;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.data.ExtractClipData;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;
import com.coloros.videoeditor.templateexport.adapter.TemplateClipListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemplateClipListFragment extends BaseFragment implements View.OnClickListener,
        TemplateRepeatFragment.OnSynchronizeStateResultListener {

    private final static String TAG = "TemplateClipListFragment";

    /**
     * Sorted by in point; adapter positions index into this same list, which getClipInfoList and
     * getSelectedClips rely on.
     */
    private List<ExtractClipData> mClipDataList;
    /**
     * Set only by buildClipList when a clip resolves to an already seen path and never cleared; it
     * gates both the repeat view and isKeepRepeat.
     */
    private boolean mHasRepeatedClip;

    private HorizontalListView mClipListView;
    private TemplateClipListAdapter mClipListAdapter;

    private LinearLayout mSelectAllLayout;
    private CheckBox mSelectAllView;

    private LinearLayout mRepeatContainer;
    /**
     * Created once and reused, so its result listener is registered a single time.
     */
    private TemplateRepeatFragment mTemplateRepeatFragment;

    private OnDoneStateChangeListener mDoneStateChangeListener;

    public static TemplateClipListFragment newInstance() {
        return new TemplateClipListFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_export_clip, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        mClipListView = view.findViewById(R.id.clip_horizontal_list);

        mSelectAllLayout = view.findViewById(R.id.select_all_layout);
        mSelectAllView = view.findViewById(R.id.clip_select);
        mRepeatContainer = view.findViewById(R.id.recp_layout);

        FragmentActivity activity = getActivity();
        // When the host reports overlay clips the checkbox starts unchecked; the listener call
        // below then re-syncs it with the adapter's actual selection.
        boolean hasCloudEffectClips = false;
        if (activity instanceof TemplateExportActivity) {
            hasCloudEffectClips = ((TemplateExportActivity) activity).hasOverlayClips();
        }
        mSelectAllView.setChecked(!hasCloudEffectClips);
        mSelectAllLayout.setOnClickListener(this);

        // buildClipList must run before updateRepeatView because it is what sets mHasRepeatedClip.
        mClipDataList = buildClipList();
        mClipListAdapter = new TemplateClipListAdapter(getActivity(), mClipDataList,
                mAllSelectListener);
        // Pushes the initial selection state so the checkbox and the done state match what the
        // adapter preselected; for example, 2 of 3 selectable clips selected gives false.
        if (mAllSelectListener != null) {
            mAllSelectListener.onAllSelectChanged(
                    mClipListAdapter.getSelectedPositions().size()
                            == mClipListAdapter.getSelectableCount());
        }
        mClipListView.setAdapter(mClipListAdapter);

        updateRepeatView();
    }

    private void updateRepeatView() {
        if (mHasRepeatedClip) {
            mRepeatContainer.setVisibility(View.VISIBLE);
            if (mTemplateRepeatFragment == null) {
                mTemplateRepeatFragment = new TemplateRepeatFragment();
                mTemplateRepeatFragment.setResultListener(this);
            }
            // replace keeps a single repeat fragment in the container even if this runs again, and
            // commitAllowingStateLoss lets the transaction go through after the host's state has
            // been saved.
            getChildFragmentManager().beginTransaction().replace(
                    R.id.recp_layout,
                    mTemplateRepeatFragment,
                    TemplateRepeatFragment.class.getName()
            ).commitAllowingStateLoss();
        } else {
            mRepeatContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the adapter when its selection changes; besides mirroring the all-selected state
     * on the checkbox, it reports that done is possible while at least one clip is selected.
     */
    private TemplateClipListAdapter.OnAllSelectListener mAllSelectListener =
            new TemplateClipListAdapter.OnAllSelectListener() {
                @Override
                public void onAllSelectChanged(boolean allSelect) {
                    mSelectAllView.setChecked(allSelect);
                    if (mDoneStateChangeListener != null) {
                        mDoneStateChangeListener.onDoneStateChanged(
                                mClipListAdapter.getSelectedPositions().size() > 0);
                    }
                }
            };

    /**
     * Returns an empty list when the engine, timeline or video tracks are missing; a null track
     * stops the walk and returns the clips gathered so far without sorting them.
     */
    private List<ExtractClipData> buildClipList() {

        List<ExtractClipData> clipDataList = new ArrayList<>();
        //Get timeline
        if (editorEngine == null) {
            Debugger.logError(TAG, "getExtractClipData, engine is null");
            return clipDataList;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "getExtractClipData, timeline is null");
            return clipDataList;
        }
        if (timeline.getVideoTrackCount() <= 0) {
            Debugger.logError(TAG, "getExtractClipData, video track count error.");
            return clipDataList;
        }
        Set<String> uniquePaths = new HashSet<>();
        //Consider pip situation
        for (int trackIndex = 0; trackIndex < timeline.getVideoTrackCount(); trackIndex++) {
            IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);
            if (videoTrack == null) {
                Debugger.logError(TAG, "getExtractClipData, video track is null");
                return clipDataList;
            }
            List<IVideoClip> videoClipList = videoTrack.getClipList();
            // The clip's position within its track is stored as source index, and together with
            // the track index it is how the apply helpers and selectClipAtTime find this clip
            // again.
            for (int clipIndex = 0; clipIndex < videoClipList.size(); clipIndex++) {
                IVideoClip clip = videoClipList.get(clipIndex);
                if (clip != null) {
                    ExtractClipData clipData = new ExtractClipData(clip.getFilePath(),
                            clip.getDuration(), clip.getTrimIn());
                    clipData.setTrackIndex(trackIndex);
                    clipData.setInPoint(clip.getInPoint());
                    clipData.setOutPoint(clip.getOutPoint());
                    clipData.setSourceIndex(clipIndex);
                    clipData.setSegmentIndex(clip.getClipType());

                    //apply portrait type
                    DetectType detectType = MattingUtil.getDetectType(clip);
                    // -1 marks a clip with no portrait detection type, the same value
                    // applyPortraitType writes on export.
                    if (detectType != null) {
                        clipData.setSelectedIndex(detectType.getId());
                    } else {
                        clipData.setSelectedIndex(-1);
                    }

                    //Consider cloud effect situation
                    String clipPath = clip.getFilePath();
                    // For a cloud effect clip the key path becomes the first effect's original
                    // path rather than the clip's own file, so clips are compared for repeats by
                    // that original path.
                    if (clip.hasCloudEffect()) {
                        clipPath = applyCloudEffects(clipData, clip);
                        clipData.setTitle(clipPath);
                    }
                    // Keeps the title equal to the key path, since getClipInfoList hashes the
                    // title as the clip's identity.
                    if (!clipData.getTitle().equals(clipPath)) {
                        clipData.setTitle(clipPath);
                    }
                    // Example: a.mp4 on track 0 and a.mp4 again on track 1 give one set entry, and
                    // the second sighting sets mHasRepeatedClip.
                    if (uniquePaths.contains(clipPath)) {
                        mHasRepeatedClip = true;
                    }
                    uniquePaths.add(clipPath);
                    clipDataList.add(clipData);
                }
            }
        }
        //Sort by startTime
        Collections.sort(clipDataList, new Comparator<ExtractClipData>() {
            @Override
            public int compare(ExtractClipData clip1, ExtractClipData clip2) {
                // Orders across all tracks by ascending in point; a clip at 500 sorts before one
                // at 2000 whatever its track.
                return (int) (clip1.getInPoint() - clip2.getInPoint());
            }
        });
        return clipDataList;
    }

    /**
     * Highlights the list entry for the main-track clip under the given position. The adapter is
     * used without a null check, so this must only be called after the view is set up.
     */
    public void selectClipAtTime(long position) {
        int selectionIndex = -1;
        int clipIndex = getClipIndexByTime(position * 1000L);
        if (mClipListAdapter.getItems() != null) {
            for (int index = 0; index < mClipListAdapter.getItems().size(); index++) {
                // Only track 0 entries are matched, so a time covered only by overlay clips
                // selects nothing; a miss or the already selected entry returns early.
                if (mClipListAdapter.getItems().get(index).getTrackIndex() == 0
                        && mClipListAdapter.getItems().get(index).getSourceIndex()
                        == clipIndex) {
                    selectionIndex = index;
                    break;
                }
            }
        }
        Debugger.logDebug(TAG, "onPositionChange, position : "
                + position + "; selection : " + selectionIndex);
        if (selectionIndex < 0 || selectionIndex == mClipListAdapter.getSelectedPosition()) {
            return;
        }
        mClipListAdapter.setSelectedPosition(selectionIndex);
    }

    /**
     * Finds which clip of track 0 covers the given time and returns its index in that track, or -1
     * when the engine, timeline, track or clip is missing.
     */
    private int getClipIndexByTime(long time) {
        //Get timeline
        if (editorEngine == null) {
            Debugger.logError(TAG, "getClipIndexByTime, engine is null");
            return -1;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "getClipIndexByTime, timeline is null");
            return -1;
        }
        if (timeline.getVideoTrackCount() <= 0) {
            Debugger.logError(TAG, "getClipIndexByTime, video track count error.");
            return -1;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "getClipIndexByTime: videoTrack is null");
            return -1;
        }
        IVideoClip videoClip = videoTrack.getClipByTimelinePostion(time);
        if (videoClip != null) {
            return videoTrack.getClipIndex(videoClip);
        }
        return -1;
    }

    /**
     * True only when a repeat fragment exists, a repeated clip was found and the switch is on;
     * with no duplicates it is false even though the switch defaults to on.
     */
    public boolean isKeepRepeat() {
        return mTemplateRepeatFragment != null && mHasRepeatedClip
                ? mTemplateRepeatFragment.isRepeatEnabled() : false;
    }

    /**
     * Exports the selected entries in the order the adapter reports its selected positions,
     * skipping any position past the end of mClipDataList.
     */
    public List<EditableClipInfo> getClipInfoList() {
        boolean keepRepeat = isKeepRepeat();
        List<EditableClipInfo> clipList = new ArrayList<>();
        if (mClipListAdapter != null) {
            for (Integer position : mClipListAdapter.getSelectedPositions()) {
                EditableClipInfo clipInfo = new EditableClipInfo();
                if (position < mClipDataList.size()) {
                    clipInfo.setClipIndex(mClipDataList.get(position).getSourceIndex());
                    clipInfo.setTrackIndex(mClipDataList.get(position).getTrackIndex());
                    //The title of data is data source path.
                    clipInfo.setClipPath(EncryptUtils.md5HexOfString(
                            mClipDataList.get(position).getTitle()));
                    // Only marked when repeats are kept; otherwise the flag keeps its default. The
                    // hash set just above gives entries with equal titles equal paths, which
                    // countUniqueClips relies on.
                    if (keepRepeat) {
                        //repeat material
                        clipInfo.setIsRepeat(1);
                    }
                    clipInfo.setEditableCloudEffectInfoList(
                            mClipDataList.get(position).getEffects());
                    // These helpers update clipInfo in place and their return values are ignored;
                    // each looks the clip up on the timeline again by track and clip index and
                    // leaves its field untouched if the lookup fails.
                    applyFaceStickerFlag(clipInfo, mClipDataList.get(position));
                    applyPortraitType(clipInfo);
                    applyMaterialType(clipInfo);
                    Debugger.logDebug(TAG, "getClipList clipInfo =" + clipInfo);
                    clipList.add(clipInfo);
                }
            }
        }
        return clipList;
    }

    /**
     * Writes 1 for an image clip and 2 for any other clip.
     */
    private EditableClipInfo applyMaterialType(EditableClipInfo clipInfo) {

        if (editorEngine == null) {
            Debugger.logError(TAG, "setUseUsePortrait, engine is null");
            return clipInfo;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "setUseUsePortrait, timeline is null");
            return clipInfo;
        }
        if (timeline.getVideoTrackCount() <= 0) {
            Debugger.logError(TAG, "setUseUsePortrait, video track count error.");
            return clipInfo;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(clipInfo.getTrackIndex());
        if (videoTrack == null) {
            Debugger.logError(TAG, "setUseUsePortrait, video track error.");
            return clipInfo;
        }
        IVideoClip videoClip = (IVideoClip) videoTrack.getClip(clipInfo.getClipIndex());
        if (videoClip == null) {
            Debugger.logError(TAG, "setUseUsePortrait, videoClip error");
            return clipInfo;

        }
        if (videoClip.isImage()) {
            clipInfo.setMaterialType(1);
        } else {
            clipInfo.setMaterialType(2);
        }
        return clipInfo;
    }

    /**
     * Copies the limit type and id of each cloud effect into editable form on clipData and returns
     * the first effect's original path; for a clip without cloud effects it leaves clipData alone
     * and returns the file path.
     */
    private String applyCloudEffects(ExtractClipData clipData, IVideoClip clip) {
        if (clip.hasCloudEffect()) {
            List<BaseCloudEffectInfo> effectList = clip.getCloudEffectList();
            List<EditableCloudEffectInfo> editableCloudEffectInfoList = new ArrayList<>();
            for (BaseCloudEffectInfo effectInfo : effectList) {
                EditableCloudEffectInfo editableCloudEffectInfo = new EditableCloudEffectInfo();
                editableCloudEffectInfo.setLimitType(effectInfo.getLimitType());
                editableCloudEffectInfo.setCloudEffectId(effectInfo.getCloudEffectId());
                editableCloudEffectInfoList.add(editableCloudEffectInfo);
            }
            Debugger.logDebug(TAG, "editableCloudEffectInfoList" + editableCloudEffectInfoList
                    .toString());
            clipData.setEffects(editableCloudEffectInfoList);
            //If clip has cloud effect, get org path
            return effectList.get(0).getOrgPath();
        } else {
            return clip.getFilePath();
        }
    }

    /**
     * Sets the face sticker flag from whether the clip carries an effect of type 7; when the clip
     * lookup fails the flag keeps its previous value.
     */
    private EditableClipInfo applyFaceStickerFlag(EditableClipInfo clipInfo,
            ExtractClipData clipData) {

        if (editorEngine == null) {
            Debugger.logError(TAG, "setUseFaceSticker, engine is null");
            return clipInfo;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "setUseFaceSticker, timeline is null");
            return clipInfo;
        }
        if (timeline.getVideoTrackCount() <= 0) {
            Debugger.logError(TAG, "setUseFaceSticker, video track count error.");
            return clipInfo;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(clipInfo.getTrackIndex());
        if (videoTrack == null) {
            Debugger.logError(TAG, "setUseFaceSticker, video track error.");
            return clipInfo;
        }
        IVideoClip videoClip = (IVideoClip) videoTrack.getClip(clipInfo.getClipIndex());
        if (videoClip != null) {
            // effect type 7 is the face sticker
            if (videoClip.getEffectByType(7) != null) {
                clipInfo.setUseFaceSticker(true);
            } else {
                clipInfo.setUseFaceSticker(false);
            }
        }

        return clipInfo;
    }

    /**
     * Stores the portrait detection id, or -1 when the clip has none, mirroring the selected index
     * buildClipList gave the entry.
     */
    private EditableClipInfo applyPortraitType(EditableClipInfo clipInfo) {

        if (editorEngine == null) {
            Debugger.logError(TAG, "setUseUsePortrait, engine is null");
            return clipInfo;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "setUseUsePortrait, timeline is null");
            return clipInfo;
        }
        if (timeline.getVideoTrackCount() <= 0) {
            Debugger.logError(TAG, "setUseUsePortrait, video track count error.");
            return clipInfo;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(clipInfo.getTrackIndex());
        if (videoTrack == null) {
            Debugger.logError(TAG, "setUseUsePortrait, video track error.");
            return clipInfo;
        }
        IVideoClip videoClip = (IVideoClip) videoTrack.getClip(clipInfo.getClipIndex());
        if (videoClip == null) {
            Debugger.logError(TAG, "setUseUsePortrait, videoClip error");
            return clipInfo;

        }
        DetectType detectType = MattingUtil.getDetectType(videoClip);
        if (detectType == null) {
            clipInfo.setUsePortrait(-1);
        } else {
            clipInfo.setUsePortrait(detectType.getId());
        }
        return clipInfo;
    }

    /**
     * Counts distinct hashed paths when repeats are kept and every clip otherwise; for example,
     * three clips where two share a path give 2 with the switch on and 3 without. A null list
     * counts as 0.
     */
    public int countUniqueClips(List<EditableClipInfo> clipInfoList) {
        if (clipInfoList == null) {
            return 0;
        }
        if (isKeepRepeat()) {
            Set<String> uniquePaths = new HashSet<>();
            for (EditableClipInfo clip : clipInfoList) {
                uniquePaths.add(clip.getClipPath());
            }
            return uniquePaths.size();

        } else {
            return clipInfoList.size();
        }

    }

    /**
     * Returns the raw entries behind the adapter's selected positions, ignoring positions past the
     * end of the list.
     */
    public List<ExtractClipData> getSelectedClips() {
        List<ExtractClipData> clipList = new ArrayList<>();
        if (mClipListAdapter != null) {
            for (Integer position : mClipListAdapter.getSelectedPositions()) {
                if (position < mClipDataList.size()) {
                    clipList.add(mClipDataList.get(position));
                }
            }
        }
        return clipList;
    }

    @Override
    public void onClick(View view) {
        // The checkbox state before the toggle decides everything: if it was checked, all clips
        // are deselected, done becomes unavailable and cancel_select_all is reported; if not, the
        // reverse happens with select_all.
        if (view.getId() == R.id.select_all_layout) {
            boolean allSelect = mSelectAllView.isChecked();
            mSelectAllView.setChecked(!allSelect);
            mClipListAdapter.selectAll(!allSelect);
            if (mDoneStateChangeListener != null) {
                mDoneStateChangeListener.onDoneStateChanged(!allSelect);
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof TemplateExportActivity) {
                String eventName = allSelect ? "cancel_select_all" : "select_all";
                ((TemplateExportActivity) activity).reportReplaceClick(eventName, "", "", 0L);
            }
        }
    }

    /**
     * Must be set before selection changes to receive them; while it is null, done-state updates
     * are skipped.
     */
    public void setDoneStateChangeListener(OnDoneStateChangeListener doneStateChangeListener) {
        this.mDoneStateChangeListener = doneStateChangeListener;
    }

    /**
     * Called by the repeat switch whenever the user flips it; only reporting happens here, since
     * isKeepRepeat reads the switch directly when needed.
     */
    @Override
    public void onRepeatStateChanged(boolean keepRepeat) {
        reportRepeatState(keepRepeat);
    }

    /**
     * Sends a report only when the host is a TemplateExportActivity; a switch turned on sends
     * is_not_repeat and off sends is_repeat.
     */
    public void reportRepeatState(boolean keepRepeat) {
        FragmentActivity activity = getActivity();
        if (activity instanceof TemplateExportActivity) {
            String eventName = keepRepeat ? "is_not_repeat" : "is_repeat";
            ((TemplateExportActivity) activity).reportReplaceClick(eventName, "", "", 0L);
        }
    }

    /**
     * canDone tells the host whether an export can proceed with the current selection.
     */
    public interface OnDoneStateChangeListener {
        void onDoneStateChanged(boolean canDone);
    }
}
