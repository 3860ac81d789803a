/*
 * Drives the montage menu of the video editor. It looks up the menu's buttons and enables or
 * disables each one from the clip selected on main track 0 and from the playhead position. It
 * forwards clicks, speed changes and thumbnail taps to listeners that its owner sets. The
 * selection lives in selectedClip: onSelect, onScrollTo, onScrollEnd and seekTo keep it in step
 * with the timeline, and refreshEditState reads it through removeBottomViews(). The view fields
 * stay null until createView runs, so createView must come before methods that use them unguarded,
 * such as setCutEnabled and setEditorMode. It also manages red "new" dots kept in PrefUtils flags,
 * key frames on the selected clip, and delayed reports of which tabs are on screen.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.ui.OverseaSelectSpeedSeekBar;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.engine.ui.IClipChangeListener;
import com.coloros.videoeditor.engine.ui.IClipScaleListener;
import com.coloros.videoeditor.engine.ui.OnClipAdjustListener;
import com.coloros.videoeditor.engine.ui.OnMainTrackIconClickListener;
import com.coloros.videoeditor.engine.ui.OnScrollingListener;
import com.coloros.videoeditor.engine.ui.OnSelectListener;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.ui.ZoomUtil;
import com.coloros.videoeditor.engine.utils.KeyFrameUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectUseManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener for timeline scrolling, selection, clip trimming, track icons and
 * scaling; bindTimeline registers it for all five with the TimelineViewModel.
 */
public class EditorMontageUIController extends EditorBaseUIController
        implements IClipChangeListener, IClipScaleListener, OnMainTrackIconClickListener, OnScrollingListener, OnSelectListener {
    private static final String TAG = "EditorMontageUIController";
    private LinearLayout aiLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout cartoon3dLayout;
    private LinearLayout cartoonLayout;
    private LinearLayout cuttingLayout;
    private LinearLayout deleteLayout;
    private ViewGroup adjustSpeedContainer;
    private LinearLayout maskLayout;
    private LinearLayout replaceLayout;
    private LinearLayout reverseLayout;
    private LinearLayout rotationLayout;
    private LinearLayout sortLayout;
    private LinearLayout speedLayout;
    private LinearLayout voiceEnhancementLayout;
    private LinearLayout volumeLayout;
    private View aiIcon;
    private View tailorLayout;
    private ImageView cuttingIcon;
    private ImageView deleteIcon;
    private TextView cuttingText;
    private TextView deleteText;
    private ImageView cartoonIcon;
    private ImageView cartoon3dIcon;
    private ImageView speedIcon;
    private ImageView filterIcon;
    private ImageView effectIcon;
    private ImageView maskIcon;
    private ImageView voiceEnhancementIcon;
    private ImageView rotationIcon;
    private ImageView reverseIcon;
    private ImageView replaceIcon;
    private ImageView backgroundIcon;
    private ImageView volumeIcon2;
    private ImageView sortIcon;
    private ImageView tailorIcon;
    private TextView cartoon3dText;
    private ImageView cartoon3dRedDot;
    private ImageView tailorRedDot;
    private ImageView voiceEnhancementRedDot;
    private View aiRedDot;
    private TextView backgroundText;
    private TextView maskText;
    private TextView voiceEnhancementText;
    private TextView cartoonText;
    private TextView speedText;
    private TextView reverseText;
    private TextView rotationText;
    private TextView volumeText;
    private TextView filterText;
    private TextView effectText;
    private TextView replaceText;
    private TextView aiText;
    private TextView tailorText;
    private TextView sortText;
    private RelativeLayout scrollLayout;
    private RelativeLayout speedLayoutTop;
    private HorizontalScrollView scrollView;
    private OnSpeedChangeListener speedChangeListener;
    private OverseaSelectSpeedSeekBar speedSeekBar;
    /**
     * Receives every menu tap that passes the fast click filter in onClick.
     */
    private OnButtonClickListener buttonClickListener;
    /**
     * Told of timeline positions from user scrolls, and from ticks and seeks during a trim drag.
     */
    private EditorMontageState.OnScrollListener scrollListener;
    /**
     * Clip that the button states are computed for, or null when nothing is selected. Set by
     * seekTo, onScrollTo, onScrollEnd and onSelect. Cleared by clearSelectedClip, and by onSelect
     * for non-video models.
     */
    private IVideoClip selectedClip;
    /**
     * Clip whose speed was just changed. While it is set, onScrollTo leaves the selection alone
     * until the scroll time falls strictly inside this clip. onScrollStart also clears it.
     */
    private IVideoClip pendingClip;
    /**
     * Receives the selected index when the centre line thumbnail is tapped.
     */
    private OnThumbnailListener thumbnailListener;
    private TimelineViewModel timelineViewModel;
    private float[] speedSteps = {
            0.1f, 1.0f, 2.0f, 3.0f, 4.0f
    };
    /**
     * Set when a trim drag begins or ends and cleared only in onClipChanged. While it is true,
     * canCutAt returns false, so the cut button stays disabled.
     */
    private boolean adjusting = false;
    private String sourceTag;
    private String previewTag = "preview";
    private ImageView trimCancelIcon;
    private ImageView trimDoneIcon;
    /**
     * Only stored here and read back through isInteractionLocked; nothing in this class branches
     * on it.
     */
    private boolean interactionLocked = false;
    /**
     * Tracks whether the 3D cartoon entry counts as new. updateRedDots sets it from the guide
     * preference, loadIconDrawable clears it on a 3D cartoon tap, and getCartoonMark reports it.
     */
    private boolean cartoon3dNew = false;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this controller. Message 3 is the only one used here, and it runs reportEditTabs.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                reportEditTabs();
            }
        }
    };

    public EditorMontageUIController(Context context, ViewGroup root, EditorBaseState state, ShowAnimationEndListener listener) {
        super(context, root, state, listener);
    }

    /**
     * getLocalVisibleRect returns false when the view is fully clipped, for example when it is
     * scrolled out of the horizontal button row. reportEditTabs therefore counts only tabs that
     * are at least partly on screen. A null view counts as not visible.
     */
    private boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getLocalVisibleRect(new Rect());
    }

    public void setSourceTag(String source) {
        sourceTag = source;
    }

    public void setTimelineViewModel(TimelineViewModel viewModel) {
        timelineViewModel = viewModel;
    }

    public void setThumbnailListener(OnThumbnailListener listener) {
        thumbnailListener = listener;
    }

    public void setSpeedChangeListener(OnSpeedChangeListener listener) {
        speedChangeListener = listener;
    }

    /**
     * Scrolls the timeline to the pixel offset of position at the current zoom. On the next UI
     * pass it selects the clip under position and refreshes the buttons. If no clip is found
     * (index below zero), the old selection is kept and the refresh still runs. If the clip list
     * is shorter than the index, it returns without refreshing. Without a view model nothing
     * happens.
     */
    public void seekTo(long position) {
        if (timelineViewModel != null) {

            timelineViewModel.scrollToPosition((int) ZoomUtil.getInstance().timeToScaledPixels(position));

            parentView.post(new Runnable() {
                @Override
                public void run() {
                    int clipIndex = timelineViewModel.selectClipIndexAt(position);
                    if (clipIndex >= 0) {
                        List clips = state.getVideoClips();
                        if (clips == null || clips.size() <= clipIndex) {
                            return;
                        }
                        selectedClip = (IVideoClip) clips.get(clipIndex);
                    }
                    refreshAtTime(position);
                }
            });
        }
    }

    /**
     * Also hides the activity's key frame control. The buttons keep their current state until the
     * next refreshAtTime or refreshEditState call.
     */
    public void clearSelectedClip() {
        selectedClip = null;
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setKeyFrameVisibility(View.GONE);
        }
    }

    /**
     * Uses the presence of a selected clip as hasClip, so with nothing selected every
     * clip-dependent button is disabled.
     */
    public void refreshAtTime(long position) {
        refreshEditState(position, selectedClip != null);
    }

    /**
     * Recomputes every button's enabled state, and only does so for an EditorMontageState. When
     * the selected clip has clip type 1, updateAllEnabled(true) leaves only delete usable.
     * Otherwise cut depends on canCutAt, delete and sort on hasMultipleClips, and most other
     * buttons simply follow hasClip. The 3D cartoon, reverse and volume buttons also check the
     * clip's video type.
     */
    public void refreshEditState(long position, boolean hasClip) {
        if (state instanceof EditorMontageState) {
            if (isTailClip()) {
                updateAllEnabled(true);
            } else {
                setCutEnabled(canCutAt(position));
                updateDeleteSortState(hasMultipleClips());
                if (speedIcon != null) {
                    speedIcon.setEnabled(hasClip);
                    speedText.setEnabled(hasClip);
                }
                if (rotationIcon != null) {
                    rotationIcon.setEnabled(hasClip);
                    rotationText.setEnabled(hasClip);
                }
                if (cartoonIcon != null) {
                    cartoonIcon.setEnabled(hasClip);
                    cartoonText.setEnabled(hasClip);
                }
                // For 3D cartoon, video type 1 follows hasClip. Video type 0 is enabled only if
                // one of its cloud effects is recognised by CloudEffectUseManager, whatever
                // hasClip says. Any other type leaves the button untouched. With no clip, the
                // button is disabled and its dot is hidden.
                if (cartoon3dIcon != null) {
                    boolean hasCartoon;
                    IVideoClip clip = removeBottomViews();
                    if (clip != null) {
                        int clipType = clip.getVideoType();
                        if (clipType == 1) {
                            cartoon3dLayout.setEnabled(hasClip);
                            cartoon3dIcon.setEnabled(hasClip);
                            cartoon3dText.setEnabled(hasClip);
                            // The dot comes back only while cartoon3dNew is set, that is, while
                            // the guide flag was still false at the last updateRedDots.
                            if (cartoon3dNew && this.cartoon3dRedDot.getVisibility() == View.GONE) {
                                this.cartoon3dRedDot.setVisibility(View.VISIBLE);
                            }
                        } else if (clipType == 0) {
                            List<BaseCloudEffectInfo> effectList = clip.getCloudEffectList();
                            // A null or empty effect list gives the same result as a list with no
                            // matching entry: hasCartoon stays false.
                            if (effectList == null || effectList.size() <= 0) {
                                hasCartoon = false;
                            } else {
                                hasCartoon = false;
                                for (BaseCloudEffectInfo info : effectList) {
                                    if (CloudEffectUseManager.getInstance().isCloudEffectInfo(info)) {
                                        hasCartoon = true;
                                        break;
                                    }
                                }
                            }
                            cartoon3dLayout.setEnabled(hasCartoon);
                            cartoon3dIcon.setEnabled(hasCartoon);
                            cartoon3dText.setEnabled(hasCartoon);
                            // Losing the matching effect hides the dot but leaves cartoon3dNew
                            // unchanged.
                            if (this.cartoon3dRedDot.getVisibility() == View.VISIBLE && !hasCartoon) {
                                this.cartoon3dRedDot.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        cartoon3dLayout.setEnabled(false);
                        cartoon3dIcon.setEnabled(false);
                        cartoon3dText.setEnabled(false);
                        if (this.cartoon3dRedDot.getVisibility() == View.VISIBLE) {
                            this.cartoon3dRedDot.setVisibility(View.GONE);
                        }
                    }
                }
                // Reverse is offered only for a video type 0 clip with no cloud effect, and only
                // when hasClip is true. Type 1 and a missing clip disable it; any other type
                // leaves it as it was.
                if (reverseIcon != null) {
                    boolean hasCartoon;
                    IVideoClip clip = removeBottomViews();
                    if (clip != null) {
                        int clipType = clip.getVideoType();
                        if (clipType == 0) {
                            if (hasClip && !clip.hasCloudEffect()) {
                                hasCartoon = true;
                            } else {
                                hasCartoon = false;
                            }
                            reverseLayout.setEnabled(hasCartoon);
                            reverseIcon.setEnabled(hasCartoon);
                            if (hasClip && !clip.hasCloudEffect()) {
                                hasCartoon = true;
                            } else {
                                hasCartoon = false;
                            }
                            reverseText.setEnabled(hasCartoon);
                        } else if (clipType == 1) {
                            reverseLayout.setEnabled(false);
                            reverseIcon.setEnabled(false);
                            reverseText.setEnabled(false);
                        }
                    } else {
                        reverseLayout.setEnabled(false);
                        reverseIcon.setEnabled(false);
                        reverseText.setEnabled(false);
                    }
                }
                if (backgroundIcon != null) {
                    backgroundIcon.setEnabled(hasClip);
                    backgroundText.setEnabled(hasClip);
                }
                // Volume is available only for video type 0. A missing clip or any other type
                // disables it, whatever hasClip says.
                if (volumeLayout != null) {
                    IVideoClip clip = removeBottomViews();
                    if (clip == null || clip.getVideoType() != 0) {
                        volumeLayout.setEnabled(false);
                        volumeIcon2.setEnabled(false);
                        volumeText.setEnabled(false);
                    } else {
                        volumeLayout.setEnabled(hasClip);
                        volumeIcon2.setEnabled(hasClip);
                        volumeText.setEnabled(hasClip);
                    }
                }
                // During the offline period the filter button is skipped here, so the disable
                // applied in createView stays in force.
                if (!TimeUtil.isOfflinePeriod() && filterIcon != null) {
                    filterIcon.setEnabled(hasClip);
                    filterText.setEnabled(hasClip);
                }
                if (effectIcon != null) {
                    effectIcon.setEnabled(hasClip);
                    effectText.setEnabled(hasClip);
                }
                if (replaceIcon != null) {
                    replaceIcon.setEnabled(hasClip);
                    replaceText.setEnabled(hasClip);
                }
                // Outside the type 1 case the speed bar is always shown again, which undoes the
                // hide done by updateAllEnabled(true).
                if (speedSeekBar != null) {
                    speedSeekBar.setVisibility(View.VISIBLE);
                }
                if (maskIcon != null) {
                    maskIcon.setEnabled(hasClip);
                    maskText.setEnabled(hasClip);
                }
                if (voiceEnhancementIcon != null) {
                    voiceEnhancementIcon.setEnabled(hasClip);
                    voiceEnhancementText.setEnabled(hasClip);
                }
                if (this.maskLayout != null) {
                    this.maskLayout.setEnabled(hasClip);
                }
                if (this.voiceEnhancementLayout != null) {
                    this.voiceEnhancementLayout.setEnabled(hasClip);
                }
                if (this.tailorLayout != null) {
                    this.tailorLayout.setEnabled(hasClip);
                    this.tailorText.setEnabled(hasClip);
                    this.tailorIcon.setEnabled(hasClip);
                }
                if (this.aiLayout != null) {
                    this.aiLayout.setEnabled(hasClip);
                    this.aiIcon.setEnabled(hasClip);
                    this.aiText.setEnabled(hasClip);
                }
            }
        }
    }

    /**
     * Does not null-check its views, so it needs createView to have run first.
     */
    public void setCutEnabled(boolean enabled) {
        cuttingText.setEnabled(enabled);
        cuttingIcon.setEnabled(enabled);
        cuttingLayout.setEnabled(enabled);
    }

    /**
     * Allows a cut only when position is at least 100000 past the clip's in point and more than
     * 100000 before its out point, and never during a trim drag. Example with in 0 and out
     * 1000000: 100000 passes; 99999 fails the first test; 900000 fails because 900000 + 100000 is
     * not below 1000000.
     */
    private boolean canCutAt(long position) {
        if (adjusting) {
            return false;
        }
        IVideoClip currentClip = removeBottomViews();
        if (currentClip == null) {
            Debugger.logError(TAG, "isEnableCut: currentClip == null");
            return false;
        }

        if (currentClip.getInPoint() + 100000 > position
                || position + 100000 >= currentClip.getOutPoint()) {
            return false;
        }
        return true;
    }

    /**
     * Clip type 1 is the case that gets the restricted menu in refreshEditState and the hidden key
     * frame control in updateKeyFrameState. With no selection it answers false.
     */
    private boolean isTailClip() {
        IVideoClip currentClip = removeBottomViews();
        if (currentClip == null) {
            Debugger.logError(TAG, "IsTailClip: currentClip == null");
            return false;
        }
        return currentClip.getClipType() == 1;
    }

    /**
     * Returns selectedClip and has no other effect; the clip-dependent checks in this class read
     * the selection through it.
     */
    public IVideoClip removeBottomViews() {
        return selectedClip;
    }

    /**
     * Position of the selected clip in main track 0 as reported by the track, or -1 when track 0
     * is missing.
     */
    public int getSelectedClipIndex() {
        ITimeline timeline = state.getEditorEngine().getTimeline();
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "isEnabledDeleteAndSort: current track is invalid!");
            return -1;
        }
        return videoTrack.getClipIndex(selectedClip);
    }

    /**
     * Returns "1" only when from is "cartoon" and cartoon3dNew is set, otherwise "0".
     * reportEditTabs passes "cartoon" for the tricks tab.
     */
    public String getCartoonMark(String from) {
        return (TextUtils.equals("cartoon", from) && cartoon3dNew) ? "1" : "0";
    }

    /**
     * True when track 0 holds more than one user clip. It is also true when the track cannot be
     * found, so a missing track does not by itself disable delete and sort.
     */
    private boolean hasMultipleClips() {
        ITimeline timeline = state.getEditorEngine().getTimeline();
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "isEnabledDeleteAndSort: current track is invalid!");
            return true;
        }

        return videoTrack.getUserClipCount() > 1;
    }

    /**
     * Resets the timeline layout; without a view model nothing happens.
     */
    public void onPreviewStop() {
        if (timelineViewModel != null) {
            timelineViewModel.resetLayout();
        }
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_montage_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_montage_submenu_layout;
    }

    /**
     * Covers only the listed labels. The mask, voice enhancement, AI and tailor labels keep
     * whatever visibility they had.
     */
    public void showAllButtons() {
        this.cuttingText.setVisibility(View.VISIBLE);
        this.deleteText.setVisibility(View.VISIBLE);
        this.reverseText.setVisibility(View.VISIBLE);
        this.rotationText.setVisibility(View.VISIBLE);
        this.speedText.setVisibility(View.VISIBLE);
        this.sortText.setVisibility(View.VISIBLE);
        this.cartoonText.setVisibility(View.VISIBLE);
        this.cartoon3dText.setVisibility(View.VISIBLE);
        this.backgroundText.setVisibility(View.VISIBLE);
        this.volumeText.setVisibility(View.VISIBLE);
        this.filterText.setVisibility(View.VISIBLE);
        this.replaceText.setVisibility(View.VISIBLE);
        this.effectText.setVisibility(View.VISIBLE);
    }

    /**
     * Each time the bottom views appear, the labels are shown again and the red dot preferences
     * are read again, so a guide flag changed elsewhere shows up here.
     */
    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);
        showAllButtons();
        updateRedDots();
    }

    /**
     * Looks up the menu views, makes this controller the click listener for each button layout and
     * most icons, and registers the speed bar callbacks. The speed bar and the trim cancel and
     * done icons come from parentView rather than container. It ends by binding the tab report
     * listeners, reading the red dot flags and disabling filter during the offline period.
     */
    @Override
    public void createView() {
        super.createView();

        Debugger.logDebug(TAG, "createView");

        adjustSpeedContainer = container.findViewById(R.id.editor_video_adjust_speed);

        cuttingIcon = container.findViewById(R.id.montage_cutting);
        deleteIcon = container.findViewById(R.id.montage_delete);

        cuttingText = container.findViewById(R.id.edit_montage_cut_tx);
        deleteText = container.findViewById(R.id.edit_montage_delete_tx);
        cuttingLayout = container.findViewById(R.id.montage_cutting_layout);
        deleteLayout = container.findViewById(R.id.montage_delete_layout);
        sortLayout = container.findViewById(R.id.montage_sort_layout);
        speedLayout = container.findViewById(R.id.montage_speed_layout);
        cartoonLayout = container.findViewById(R.id.montage_cartoon_layout);
        aiLayout = container.findViewById(R.id.montage_ai_layout);
        cartoon3dLayout = container.findViewById(R.id.montage_3d_cartoon_layout);
        aiIcon = container.findViewById(R.id.montage_ai_icon);
        aiRedDot = container.findViewById(R.id.montage_ai_protrait_red_dot);
        tailorLayout = container.findViewById(R.id.montage_tailor_layout);
        aiText = container.findViewById(R.id.edit_montage_ai_tx);

        backgroundLayout = container.findViewById(R.id.montage_background_layout);
        volumeLayout = container.findViewById(R.id.montage_volume_layout);
        replaceLayout = container.findViewById(R.id.montage_replace_layout);
        reverseLayout = container.findViewById(R.id.montage_reverse_layout);
        rotationLayout = container.findViewById(R.id.montage_rotation_layout);
        maskLayout = container.findViewById(R.id.montage_mask_layout);
        voiceEnhancementLayout = container.findViewById(R.id.montage_voice_enhancement_layout);

        speedIcon = container.findViewById(R.id.montage_speed);
        cartoonIcon = container.findViewById(R.id.montage_cartoon);
        tailorIcon = container.findViewById(R.id.montage_tailor_iv);
        tailorText = container.findViewById(R.id.edit_montage_tailor_tx);
        cartoon3dIcon = container.findViewById(R.id.montage_3d_cartoon);
        sortIcon = container.findViewById(R.id.montage_sort);

        reverseIcon = container.findViewById(R.id.montage_reverse);
        rotationIcon = container.findViewById(R.id.montage_rotation);

        speedText = container.findViewById(R.id.edit_montage_speed_tx);
        sortText = container.findViewById(R.id.edit_montage_sort_tx);
        cartoonText = container.findViewById(R.id.edit_montage_cartoon_tx);
        cartoon3dText = container.findViewById(R.id.edit_montage_3d_cartoon_tx);
        reverseText = container.findViewById(R.id.edit_montage_reverse_tx);
        rotationText = container.findViewById(R.id.edit_montage_rotation_tx);
        maskIcon = container.findViewById(R.id.iv_montage_mask);
        maskText = container.findViewById(R.id.edit_montage_mask_tx);
        voiceEnhancementIcon = container.findViewById(R.id.iv_voice_enhancement_mask);
        voiceEnhancementText = container.findViewById(R.id.edit_montage_voice_enhancement_tx);

        cartoon3dRedDot = container.findViewById(R.id.montage_3d_red_dot);
        tailorRedDot = container.findViewById(R.id.montage_tailor_red_dot);
        voiceEnhancementRedDot = container.findViewById(R.id.montage_voice_enhancement_red_dot);

        scrollLayout = container.findViewById(R.id.scroll_layout);
        speedLayoutTop = container.findViewById(R.id.speed_layout_top);
        scrollView = container.findViewById(R.id.scroll_view);
        backgroundIcon = container.findViewById(R.id.montage_background);
        backgroundText = container.findViewById(R.id.edit_montage_background_tx);
        volumeIcon2 = container.findViewById(R.id.montage_volume);
        volumeText = container.findViewById(R.id.edit_montage_volume_tx);
        filterIcon = container.findViewById(R.id.montage_filter);
        filterText = container.findViewById(R.id.edit_montage_filter_tx);
        effectIcon = container.findViewById(R.id.montage_effect);
        effectText = container.findViewById(R.id.edit_montage_effect_tx);
        replaceIcon = container.findViewById(R.id.montage_replace);
        replaceText = container.findViewById(R.id.edit_montage_replace_tx);
        speedSeekBar = parentView.findViewById(R.id.select_speed_seekbar);

        trimCancelIcon = parentView.findViewById(R.id.editor_trim_cancel);
        trimDoneIcon = parentView.findViewById(R.id.editor_trim_done);

        cuttingLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        cartoonLayout.setOnClickListener(this);
        cartoon3dLayout.setOnClickListener(this);
        aiLayout.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        volumeLayout.setOnClickListener(this);
        replaceLayout.setOnClickListener(this);
        reverseLayout.setOnClickListener(this);
        rotationLayout.setOnClickListener(this);
        maskLayout.setOnClickListener(this);
        voiceEnhancementLayout.setOnClickListener(this);
        tailorLayout.setOnClickListener(this);
        cuttingIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        trimCancelIcon.setOnClickListener(this);
        trimDoneIcon.setOnClickListener(this);

        speedIcon.setOnClickListener(this);
        cartoonIcon.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        reverseIcon.setOnClickListener(this);
        rotationIcon.setOnClickListener(this);
        backgroundIcon.setOnClickListener(this);
        volumeIcon2.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        effectIcon.setOnClickListener(this);
        replaceIcon.setOnClickListener(this);

        showAllButtons();
        // Puts the speed, reverse and cut ids into the base class's selectedIndexes, and the
        // replace and delete ids into tempIndexes. What those collections do is up to the base
        // class.
        selectedIndexes.add(R.id.montage_speed);
        selectedIndexes.add(R.id.montage_speed_layout);
        selectedIndexes.add(R.id.montage_reverse);
        selectedIndexes.add(R.id.montage_reverse_layout);
        selectedIndexes.add(R.id.montage_cutting);
        selectedIndexes.add(R.id.montage_cutting_layout);
        tempIndexes.add(R.id.montage_replace);
        tempIndexes.add(R.id.montage_replace_layout);
        tempIndexes.add(R.id.montage_delete);
        tempIndexes.add(R.id.montage_delete_layout);

        // Starting a drag stops playback and resets the timeline layout. When the drag finishes,
        // selectedClip is stored in pendingClip before speedChangeListener gets the final value.
        // onScrollTo then leaves the selection alone until the scroll lands inside that clip
        // again.
        speedSeekBar.setOnSelectSpeedChangeListener(new OverseaSelectSpeedSeekBar.OnSelectSpeedChangeListener() {
            @Override
            public void onSpeedChangeStarted(float speed) {
                EditorEngine editorEngine = state.getEditorEngine();
                if (editorEngine != null && editorEngine.isPlaying()) {
                    editorEngine.stop();
                }

                if (timelineViewModel != null) {
                    timelineViewModel.resetLayout();
                }
            }

            @Override
            public void onSpeedChanging(float speed) {
            }

            @Override
            public void onSpeedChangeFinished(float speed) {
                pendingClip = selectedClip;

                if (speedChangeListener != null) {
                    speedChangeListener.onSpeedChanged(speed);
                }
            }
        });

        // For an EditorStateContext, the AI entry stays visible only while it reports loading. Any
        // other context leaves the entry as inflated.
        if (context instanceof EditorStateContext) {
            EditorStateContext stateContext = (EditorStateContext) context;
            if (!stateContext.isLoading()) {
                aiLayout.setVisibility(View.GONE);
            }
        }

        // The 3D cartoon entry's visibility comes from this preference read, which is not repeated
        // anywhere else in this class.
        if (!PrefUtils.isEditorCartoonIsShow(context)) {
            cartoon3dLayout.setVisibility(View.GONE);
        } else {
            cartoon3dLayout.setVisibility(View.VISIBLE);
        }
        bindScrollListeners();
        updateRedDots();
        // refreshEditState and updateAllEnabled both skip filter during the offline period, so
        // this disable holds until the view is rebuilt.
        if (TimeUtil.isOfflinePeriod()) {
            filterIcon.setEnabled(false);
            filterText.setEnabled(false);
        }
    }

    /**
     * Two triggers post message 3. Each scroll of the button row removes any pending message 3 and
     * posts a new one 1000 ms later, so only a row that rests for a second gets reported. The
     * first global layout posts one report and then removes its own listener, so later layouts do
     * not repeat it.
     */
    public void bindScrollListeners() {
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                messageHandler.removeMessages(3);
                // 防抖
                messageHandler.sendEmptyMessageDelayed(3, 1000);
            }
        });

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                messageHandler.sendEmptyMessageDelayed(3, 1000);
            }
        });
    }

    /**
     * Shows each red dot while its guide preference is still false and hides it once the
     * preference is true; null dots are skipped. The 3D cartoon dot also sets cartoon3dNew to
     * match. The tailor dot is shown only when PhoneUtils.getVersionCode returns at most 13700;
     * above that, with the guide unseen, its visibility is left unchanged.
     */
    public void updateRedDots() {
        if (cartoon3dRedDot != null) {
            if (!PrefUtils.isEditorCartoonGuide(context)) {
                cartoon3dNew = true;
                cartoon3dRedDot.setVisibility(View.VISIBLE);
            } else {
                cartoon3dNew = false;
                cartoon3dRedDot.setVisibility(View.GONE);
            }
        }
        if (aiRedDot != null) {
            if (!PrefUtils.getBoolean(context, "editor_ai_portrait_guide", false)) {
                aiRedDot.setVisibility(View.VISIBLE);
            } else {
                aiRedDot.setVisibility(View.GONE);
            }
        }
        if (voiceEnhancementRedDot != null) {
            if (!PrefUtils.getBoolean(context, "editor_voice_enhancement_guide", false)) {
                voiceEnhancementRedDot.setVisibility(View.VISIBLE);
            } else {
                voiceEnhancementRedDot.setVisibility(View.GONE);
            }
        }
        if (tailorRedDot != null) {
            if (!PrefUtils.getBoolean(context, "editor_cuttailor_guide", false)) {
                if (PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext()) <= 13700) {
                    tailorRedDot.setVisibility(View.VISIBLE);
                }
            } else {
                tailorRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the id of a tapped view, hides the matching dot and stores its guide flag so
     * updateRedDots keeps the dot hidden. The 3D cartoon, AI and voice enhancement flags are
     * written only when their dot was visible. The tailor flag is written on every tailor tap.
     * Other ids do nothing.
     */
    public void loadIconDrawable(int viewId) {
        if (viewId == R.id.montage_3d_cartoon || viewId == R.id.montage_3d_cartoon_layout) {
            if (this.cartoon3dRedDot.getVisibility() == View.VISIBLE) {
                cartoon3dNew = false;
                this.cartoon3dRedDot.setVisibility(View.GONE);
                PrefUtils.setEditorCartoonGuide(context, true);
            }
        } else if (viewId != R.id.montage_ai_layout && viewId != R.id.montage_ai_icon) {
            if ((viewId == R.id.montage_voice_enhancement_layout || viewId == R.id.iv_voice_enhancement_mask)) {
                if (this.voiceEnhancementRedDot != null && voiceEnhancementRedDot.getVisibility() == View.VISIBLE) {
                    voiceEnhancementRedDot.setVisibility(View.GONE);
                    PrefUtils.setBoolean(context, "editor_voice_enhancement_guide", true);
                }
            } else if (viewId == R.id.montage_tailor_layout) {
                if (this.tailorRedDot != null) {
                    this.tailorRedDot.setVisibility(View.GONE);
                }
                PrefUtils.setBoolean(context, "editor_cuttailor_guide", true);
            }
        } else if (this.aiRedDot != null && aiRedDot.getVisibility() == View.VISIBLE) {
            aiRedDot.setVisibility(View.GONE);
            PrefUtils.setBoolean(context, "editor_ai_portrait_guide", true);
        }
    }

    /**
     * Registers this controller as the view model's listener for scrolling, selection, clip
     * changes, icons and scaling, sets one track and unlocks the timeline. The adjust listener
     * stops playback at both the start and the end of a trim drag and sets adjusting, which only
     * onClipChanged clears. Ticks and seeks during the drag reach scrollListener as positions with
     * false.
     */
    public void bindTimeline() {
        if (timelineViewModel != null) {
            timelineViewModel.setScrollingListener(this);
            timelineViewModel.setSelectListener(this);
            timelineViewModel.setClipChangeListener(this);
            timelineViewModel.setMainTrackIconClickListener(this);
            timelineViewModel.setClipScaleListener(this);
            timelineViewModel.setTrackCount(1);
            timelineViewModel.setClipAdjustListener(new OnClipAdjustListener() {
                @Override
                public void onAdjustBegin() {
                    EditorEngine editorEngine = state.getEditorEngine();
                    if (editorEngine.isPlaying()) {
                        editorEngine.stop();
                    }
                    adjusting = true;
                }

                @Override
                public void onAdjustTick(long position) {
                    if (scrollListener != null) {
                        scrollListener.onScrolling(position, false);
                    }
                }

                @Override
                public void onAdjustDone() {
                    EditorEngine editorEngine = state.getEditorEngine();
                    if (editorEngine.isPlaying()) {
                        editorEngine.stop();
                    }
                    adjusting = true;
                }

                @Override
                public void onAdjustSeek(long position) {
                    if (scrollListener != null) {
                        scrollListener.onScrolling(position, false);
                    }
                }
            });
            timelineViewModel.setTimelineLocked(false);
        }
    }

    /**
     * Builds one JSON object for each listed icon that is at least partly on screen, each with
     * item_type edit_tab and an item_id for the tab. The 3D cartoon entry also carries is_mark
     * from getCartoonMark. Null icons count as not visible. The array goes to
     * EditorActivity.reportExpose; any other context drops it.
     */
    private void reportEditTabs() {
        JsonArray jsonArray = new JsonArray();

        if (isViewVisible(volumeIcon2)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "volume");
            jsonArray.add(object);
        }

        if (isViewVisible(filterIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "filter");
            jsonArray.add(object);
        }

        if (isViewVisible(cuttingIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "cut");
            jsonArray.add(object);
        }

        if (isViewVisible(deleteIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "delete");
            jsonArray.add(object);
        }

        if (isViewVisible(cartoonIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "animation");
            jsonArray.add(object);
        }

        if (isViewVisible(aiIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "keying");
            jsonArray.add(object);
        }

        if (isViewVisible(backgroundIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "background");
            jsonArray.add(object);
        }

        if (isViewVisible(replaceIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "replace");
            jsonArray.add(object);
        }

        if (isViewVisible(reverseIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "reverse");
            jsonArray.add(object);
        }

        if (isViewVisible(rotationIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "rotate");
            jsonArray.add(object);
        }

        if (isViewVisible(sortIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "order");
            jsonArray.add(object);
        }

        if (isViewVisible(speedIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "speed");
            jsonArray.add(object);
        }
        if (isViewVisible(cartoon3dIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "tricks");
            object.addProperty("is_mark", getCartoonMark("cartoon"));
            jsonArray.add(object);
        }
        if (isViewVisible(tailorIcon)) {
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "edit_tab");
            object.addProperty("item_id", "clip");
            jsonArray.add(object);
        }

        if (context instanceof EditorActivity) {
            ((EditorActivity) context).reportExpose(jsonArray);
        }
    }

    public void setScrollListener(EditorMontageState.OnScrollListener listener) {
        scrollListener = listener;
    }


    // 设置编辑模型，选择和编辑
    public void setEditorMode(boolean editable) {
        // With editable true, track 0 is first asked to select at the selected clip's in point, or
        // at -1 when no clip is selected. The gesture flags change on the next UI pass. All of
        // them take editable, except clip selectability on track 0, which takes the opposite.
        // After that, the clip under the engine's playhead is selected again.
        EditorEngine editorEngine = state.getEditorEngine();
        // 停止播放，并定位到选中项目的位置
        if (editorEngine != null && editorEngine.isPlaying()) {
            editorEngine.stop();
        }

        if (timelineViewModel != null) {
            if (editable) {
                long inPoint = -1;
                if (selectedClip != null) {
                    inPoint = selectedClip.getInPoint();
                }
                timelineViewModel.selectClipAtTime(0, inPoint, false);
            }

            parentView.post(new Runnable() {
                @Override
                public void run() {
                    timelineViewModel.setHorizontalScrollEnabled(editable);//视频tabbar手势
                    timelineViewModel.setMainTrackSelectable(editable);//视频tabbar能不能选择
                    timelineViewModel.setVerticalScrollEnabled(editable);//视频tabbar能不能上下移动
                    timelineViewModel.setGesturesEnabled(editable);//视频tabbar能不能编辑
                    timelineViewModel.setZoomEnabled(editable);//视频缩放
                    timelineViewModel.setTimelineLocked(editable);//界面内容锁定
                    timelineViewModel.setClipsSelectable(0, !editable);//时间线内容
                    EditorEngine editorEngine = state.getEditorEngine();
                    if (editorEngine != null) {
                        timelineViewModel.selectClipIndexAt(editorEngine.getCurrentPosition());
                    }
                }
            });
        }
        // 更新UI的可见性
        if (editable) {
            // [UI]->编辑模式，隐藏正常状态的UI
            // 调整视频”水平、速度“选择按钮位置
            RelativeLayout menuLayout = (RelativeLayout) container.findViewById(R.id.editor_montage_menu_layout);
            // Built with the ViewGroup.LayoutParams constructor, so only width and height carry
            // over from the old params. The other margins start at zero and gravity at its
            // default.
            FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(menuLayout.getLayoutParams());
            menuLayoutParams.bottomMargin = 0;
            menuLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_tab_bar_menu_layout_height);
            menuLayout.setLayoutParams(menuLayoutParams);

            // Edit mode swaps the scrolling button row for the speed row, shows the speed
            // container, and hides the caption panel and the preview tab bar. The else branch
            // reverses each of these.
            scrollLayout.setVisibility(View.GONE);
            speedLayoutTop.setVisibility(View.VISIBLE);

            adjustSpeedContainer.setVisibility(View.VISIBLE);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setCaptionPanelVisible(false);
            }
            ((HorizontalListView) parentView.findViewById(R.id.editor_preview_tab)).setVisibility(View.GONE);
        } else {
            // [UI]->正常模式，隐藏编辑模式专用的UI
            // 恢复水平“水平、速度”选择按钮默认位置
            RelativeLayout menuLayout = (RelativeLayout) container.findViewById(R.id.editor_montage_menu_layout);

            // Same rebuild as in the edit branch, but it restores the margin above the bottom tab
            // bar and the normal menu height from resources.
            FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(menuLayout.getLayoutParams());
            menuLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_tab_bar_height);
            menuLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_menu_layout_height);
            menuLayout.setLayoutParams(menuLayoutParams);
            // 隐藏”速度“文字区
            scrollLayout.setVisibility(View.VISIBLE);
            speedLayoutTop.setVisibility(View.GONE);

            // ”速度“选择条隐藏
            adjustSpeedContainer.setVisibility(View.GONE);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setCaptionPanelVisible(true);
            }
            ((HorizontalListView) parentView.findViewById(R.id.editor_preview_tab)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Every timeline change reapplies the main track's mute style.
     */
    @Override
    public void onTimelineChanged(ITimeline timeline) {
        refreshMuteButton(timeline);
    }

    /**
     * Works on track 0 only and returns early when that track is missing. After initResources, the
     * mute flag from resetVideoTrackMuted goes to the view model together with the base class's
     * text colours and icons, so the track header reflects it.
     */
    @Override
    public void refreshMuteButton(ITimeline timeline) {
        IVideoTrack mainTrack = timeline.getVideoTrack(0);
        if (mainTrack == null) {
            return;
        }
        initResources();
        boolean mute = resetVideoTrackMuted(mainTrack);
        if (timelineViewModel != null) {
            timelineViewModel.setTrackStyle(this.originalMusicText, this.selectedTextColors, this.textColors, this.volumeIcon, this.muteIcon, mute);
        }
    }

    /**
     * onScrollTo calls this whenever it changes the selection. It needs createView to have
     * assigned speedSeekBar.
     */
    public void updateSpeedSeekBar(IVideoClip videoClip) {
        speedSeekBar.bindClip(videoClip);
    }

    /**
     * Enables reverse only when disabled is false and a clip is selected. Unlike refreshEditState,
     * it ignores the clip's type and cloud effects.
     */
    public void setReverseDisabled(boolean disabled) {
        boolean enabled = !disabled;
        if (selectedClip == null) {
            enabled = false;
        }
        reverseLayout.setEnabled(enabled);
        reverseIcon.setEnabled(enabled);
        reverseText.setEnabled(enabled);
    }

    /**
     * Index of selectedClip in the state's clip list, as passed to thumbnailListener. Returns -1
     * when nothing is selected or the list is null. Returns 0 when the clip is not in the list,
     * because a -1 from indexOf is mapped to 0.
     */
    public int getSelectedIndex() {
        if (selectedClip != null) {
            List clips = state.getVideoClips();
            if (clips != null) {
                int index = clips.indexOf(selectedClip);
                return index < 0 ? 0 : index;
            }
        }
        return -1;
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    public void setPreviewTag(String tag) {
        previewTag = tag;
    }

    public void setInteractionLocked(boolean locked) {
        interactionLocked = locked;
    }

    public boolean isInteractionLocked() {
        return interactionLocked;
    }

    /**
     * The parameter is inverted for most buttons. With true, delete and its label and layout are
     * enabled, every other button is disabled, and the speed bar is hidden. With false, each of
     * these is reversed. Filter is skipped during the offline period, so its forced disable
     * survives.
     */
    public void updateAllEnabled(boolean enable) {
        if (sortIcon != null) {
            sortIcon.setEnabled(!enable);
            sortText.setEnabled(!enable);
        }
        if (sortLayout != null) {
            sortLayout.setEnabled(!enable);
        }
        if (cuttingText != null) {
            cuttingText.setEnabled(!enable);
            cuttingIcon.setEnabled(!enable);
        }
        if (cuttingLayout != null) {
            cuttingLayout.setEnabled(!enable);
        }
        if (deleteIcon != null) {
            deleteIcon.setEnabled(enable);
            deleteText.setEnabled(enable);
        }
        if (deleteLayout != null) {
            deleteLayout.setEnabled(enable);
        }
        if (speedIcon != null) {
            speedIcon.setEnabled(!enable);
            speedText.setEnabled(!enable);
        }
        if (speedLayout != null) {
            speedLayout.setEnabled(!enable);
        }
        if (reverseIcon != null) {
            reverseIcon.setEnabled(!enable);
            reverseText.setEnabled(!enable);
        }
        if (reverseLayout != null) {
            reverseLayout.setEnabled(!enable);
        }
        if (cartoonIcon != null) {
            cartoonIcon.setEnabled(!enable);
            cartoonText.setEnabled(!enable);
        }
        if (cartoon3dLayout != null) {
            cartoon3dLayout.setEnabled(!enable);
            cartoon3dIcon.setEnabled(!enable);
            cartoon3dText.setEnabled(!enable);
        }
        if (this.maskIcon != null) {
            this.maskIcon.setEnabled(!enable);
            this.maskText.setEnabled(!enable);
        }
        if (this.voiceEnhancementIcon != null) {
            this.voiceEnhancementIcon.setEnabled(!enable);
            this.voiceEnhancementText.setEnabled(!enable);
        }
        if (this.maskLayout != null) {
            this.maskLayout.setEnabled(!enable);
        }
        if (this.voiceEnhancementLayout != null) {
            this.voiceEnhancementLayout.setEnabled(!enable);
        }
        if (this.tailorLayout != null) {
            this.tailorLayout.setEnabled(!enable);
            this.tailorText.setEnabled(!enable);
            this.tailorIcon.setEnabled(!enable);
        }
        if (cartoonLayout != null) {
            cartoonLayout.setEnabled(!enable);
        }
        if (rotationIcon != null) {
            rotationIcon.setEnabled(!enable);
            rotationText.setEnabled(!enable);
        }
        if (rotationLayout != null) {
            rotationLayout.setEnabled(!enable);
        }
        if (volumeIcon2 != null) {
            volumeIcon2.setEnabled(!enable);
            volumeText.setEnabled(!enable);
        }
        if (backgroundLayout != null) {
            backgroundLayout.setEnabled(!enable);
        }
        if (volumeLayout != null) {
            volumeLayout.setEnabled(!enable);
        }
        if (backgroundIcon != null) {
            backgroundIcon.setEnabled(!enable);
            backgroundText.setEnabled(!enable);
        }
        if (!TimeUtil.isOfflinePeriod() && filterIcon != null) {
            filterIcon.setEnabled(!enable);
            filterText.setEnabled(!enable);
        }
        if (effectIcon != null) {
            effectIcon.setEnabled(!enable);
            effectText.setEnabled(!enable);
        }
        if (replaceIcon != null) {
            replaceIcon.setEnabled(!enable);
            replaceText.setEnabled(!enable);
        }
        if (replaceLayout != null) {
            replaceLayout.setEnabled(!enable);
        }

        if (aiLayout != null) {
            aiLayout.setEnabled(!enable);
            aiIcon.setEnabled(!enable);
            aiText.setEnabled(!enable);
        }
        if (speedSeekBar != null) {
            if (enable) {
                speedSeekBar.setVisibility(View.GONE);
            } else {
                speedSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Delete follows enabled only while a clip is selected and is forced off when none is. Sort
     * follows enabled either way. Example: two user clips and nothing selected give delete off and
     * sort on.
     */
    public void updateDeleteSortState(boolean enabled) {
        if (deleteIcon != null) {
            if (selectedClip == null) {
                deleteIcon.setEnabled(false);
                deleteText.setEnabled(false);
                if (deleteLayout != null) {
                    deleteLayout.setEnabled(false);
                }
            } else {
                deleteIcon.setEnabled(enabled);
                deleteText.setEnabled(enabled);
                if (deleteLayout != null) {
                    deleteLayout.setEnabled(enabled);
                }
            }
        }
        if (sortIcon != null) {
            sortIcon.setEnabled(enabled);
            sortText.setEnabled(enabled);
            if (sortLayout != null) {
                sortLayout.setEnabled(enabled);
            }
        }
    }

    /**
     * A tap on the centre line thumbnail goes straight to thumbnailListener and skips the fast
     * click filter. Any other view is dropped when ClickUtil.isFastClick reports a repeat.
     * Otherwise the timeline layout is reset and buttonClickListener decides what the tapped view
     * does.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.editor_timeline_center_line_up) {
            if (thumbnailListener != null) {
                thumbnailListener.onThumbnailSelected(getSelectedIndex());
            }
            return;
        }

        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onClick() isDoubleClick v = " + v);
            return;
        }

        if (timelineViewModel != null) {
            timelineViewModel.resetLayout();
        }

        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(v);
        }
    }

    /**
     * Turns a finished trim on a video clip into changeClipTrim on the montage state. The new edge
     * is the model's trim in or trim out, depending on trimIn. adjusting is cleared on every call,
     * video clip or not, which lets canCutAt allow cuts again.
     */
    @Override
    public void onClipChanged(ClipViewWrapper wrapper, int track, int clipIndex, ClipModel clipModel, long delta, boolean trimIn) {
        if (clipModel.isVideoClip() && state instanceof EditorMontageState) {
            EditorMontageState montageState = (EditorMontageState) state;
            long position = trimIn ? clipModel.getTrimIn() : clipModel.getTrimOut();

            // On layer 2 the edge is derived from the underlying clip's trim out shifted by delta.
            // Example: trim out 5000000 and delta 200000 give 4800000 when trimIn is true and
            // 5200000 when it is false.
            if (clipModel.getLayerIndex() == 2) {
                position = trimIn ? clipModel.getClip().getTrimOut() - delta : clipModel.getClip().getTrimOut() + delta;
            }
            montageState.changeClipTrim(clipIndex, trimIn, position, 0L);
        }
        adjusting = false;
    }

    /**
     * Converts the pixel offset to time at the current zoom; only user scrolls are forwarded to
     * scrollListener. Otherwise the clip under that time on track 0 becomes selectedClip, and the
     * speed bar and key frame control follow it. A missing engine, timeline, track or clip stops
     * the update and keeps the old selection.
     */
    @Override
    public void onScrollTo(long pixels, boolean fromUser, boolean drag) {

        long scaledPosition = ZoomUtil.getInstance().pixelsToScaledTime(pixels);
        if (scrollListener != null && fromUser) {
            scrollListener.onScrolling(scaledPosition, false);
        }

        if (timelineViewModel != null) {
            if (pendingClip != null) {
                // The range test is strict at both ends. With in point 2000000 and duration
                // 1000000, a time of 2500000 clears pendingClip, while 2000000 does not. Either
                // way this call returns without selecting.
                if (pendingClip.getInPoint() < scaledPosition && pendingClip.getInPoint() + pendingClip.getDuration() > scaledPosition) {
                    pendingClip = null;
                }
                return;
            }
            int index = timelineViewModel.selectClipIndexAt(scaledPosition);
            EditorEngine editorEngine = state.getEditorEngine();
            if (editorEngine == null) {
                return;
            }
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                return;
            }
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack == null) {
                return;
            }
            IVideoClip videoClip = (IVideoClip) videoTrack.getClip(index);
            if (videoClip == null) {
                return;
            }
            selectedClip = videoClip;
            updateSpeedSeekBar(selectedClip);
            updateKeyFrameState(selectedClip);
        }
    }

    /**
     * Hides the activity's key frame control when there is no clip, no selection in the view
     * model, or the clip has type 1. Otherwise the control is marked as on a key frame when any
     * key frame lies near the playhead, as judged by KeyFrameUtil.isNearInZoomView.
     */
    private void updateKeyFrameState(IVideoClip videoClip) {
        if (videoClip == null || timelineViewModel.getSelectedClip() == null || videoClip.getClipType() == 1) {
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setKeyFrameVisibility(View.GONE);
            }
        } else {
            List<BaseKeyFrameInfo> keyFrameInfoList = videoClip.getKeyFrameList();
            boolean isContains = false;
            if (keyFrameInfoList != null) {
                for (BaseKeyFrameInfo frameInfo : keyFrameInfoList) {
                    // Both sides are offsets into the clip. Example: trim in 1000000 and key frame
                    // 1500000 give 500000; in point 2000000 and playhead 2500000 also give 500000.
                    if (KeyFrameUtil.isNearInZoomView(frameInfo.getTime() - timelineViewModel.getSelectedClip().getTrimIn(),
                            state.getEditorEngine().getCurrentPosition() - videoClip.getInPoint())) {
                        isContains = true;
                        break;
                    }
                }
            }
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).changeKeyFrameIconStatus(isContains, false, false, "main");
            }
        }
    }

    /**
     * Needs a selected clip, a view model selection and an effect of type 1 on the clip; otherwise
     * nothing happens. Delete removes the first key frame whose time equals the view model's
     * selected key frame time, then sets that time to -1. Either way the clip view is redrawn,
     * updateClip records an undo entry with the matching text, and the activity's icon is updated.
     */
    public void toggleKeyFrame(boolean delete, boolean click) {
        if (selectedClip != null && timelineViewModel.getSelectedClip() != null) {
            BaseVideoClipEffect clipEffect = selectedClip.getEffectByType(1);
            if (clipEffect == null) {
                return;
            }
            BaseKeyFrameInfo baseKeyFrameInfo;
            long trimIn = timelineViewModel.getSelectedClip().getTrimIn();
            if (delete) {
                List<BaseKeyFrameInfo> keyFrameInfoList = selectedClip.getKeyFrameList();
                if (keyFrameInfoList != null) {
                    for (Iterator<BaseKeyFrameInfo> iterator = keyFrameInfoList.iterator(); iterator.hasNext(); ) {
                        BaseKeyFrameInfo info = iterator.next();
                        if (info.getTime() == timelineViewModel.getSelectedKeyFrameTime()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            } else {
                baseKeyFrameInfo = new BaseKeyFrameInfo();
                // Key frame times are source times: playhead minus in point plus trim in. Example:
                // 3000000 - 2000000 + 500000 = 1500000. The same value becomes the selected key
                // frame time.
                baseKeyFrameInfo.setTime(state.getEditorEngine().getCurrentPosition() - selectedClip.getInPoint() + trimIn);
                // If the effect already has key frames, the new key frame copies the values the
                // effect gives at the clip-relative playhead (playhead minus in point, without
                // trim in). Otherwise it copies the effect's fixed local values.
                if (clipEffect.hasKeyframe()) {
                    long time = state.getEditorEngine().getCurrentPosition() - selectedClip.getInPoint();
                    baseKeyFrameInfo.setX(clipEffect.getFloatValAtTime("Trans X", time));
                    baseKeyFrameInfo.setY(clipEffect.getFloatValAtTime("Trans Y", time));
                    baseKeyFrameInfo.setScaleX(clipEffect.getFloatValAtTime("Scale X", time));
                    baseKeyFrameInfo.setScaleY(clipEffect.getFloatValAtTime("Scale Y", time));
                    baseKeyFrameInfo.setRotation(clipEffect.getFloatValAtTime("Rotation", time));
                } else {
                    baseKeyFrameInfo.setX(clipEffect.getLocalFloatValue("Trans X"));
                    baseKeyFrameInfo.setY(clipEffect.getLocalFloatValue("Trans Y"));
                    baseKeyFrameInfo.setScaleX(clipEffect.getLocalFloatValue("Scale X"));
                    baseKeyFrameInfo.setScaleY(clipEffect.getLocalFloatValue("Scale Y"));
                    baseKeyFrameInfo.setRotation(clipEffect.getLocalFloatValue("Rotation"));
                }
                selectedClip.addKeyFrame(baseKeyFrameInfo);
            }
            if (delete) {
                timelineViewModel.setSelectedKeyFrameTime(-1L);
            } else {
                timelineViewModel.setSelectedKeyFrameTime(state.getEditorEngine().getCurrentPosition() - selectedClip.getInPoint() + trimIn);
            }
            ClipViewWrapper clipViewWrapper = timelineViewModel.getSelectedWrapper();
            if (clipViewWrapper != null) {
                clipViewWrapper.invalidateClip();
            }
            String undoText = context.getString(delete ? R.string.editor_text_key_frame_del_undo :
                    R.string.editor_text_key_frame_add_undo);
            updateClip(selectedClip, true, click, undoText, false);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).changeKeyFrameIconStatus(!delete, true, click, "main");
            }
        }
    }

    /**
     * A new scroll stops playback and drops pendingClip, so the selection follows this scroll even
     * right after a speed change.
     */
    @Override
    public void onScrollStart() {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine != null && editorEngine.isPlaying()) {
            editorEngine.stop();
        }

        pendingClip = null;
    }

    /**
     * When scrolling stops, stores the clip under the engine's playhead as selectedClip, using the
     * index returned by the second selectClipIndexAt. An index past the clip list returns early
     * and a negative index keeps the old selection. The buttons are not refreshed here.
     */
    @Override
    public void onScrollEnd() {
        long position = state.getEditorEngine().getCurrentPosition();
        if (timelineViewModel != null) {
            timelineViewModel.selectClipIndexAt(position);

            int clipIndex = timelineViewModel.selectClipIndexAt(position);
            if (clipIndex >= 0) {
                List clips = state.getVideoClips();
                if (clips == null || clips.size() <= clipIndex) {
                    return;
                }
                selectedClip = (IVideoClip) clips.get(clipIndex);
            }
        }
    }

    /**
     * Opens the transition after clip trackIndex1 of track 0. It refuses with a toast when either
     * existing clip is shorter than 100000; for example, durations 80000 and 500000 are refused.
     * When the engine, timeline or track is missing, the length check is skipped and the
     * transition still opens.
     */
    @Override
    public void onTrackIconClick(int trackIndex1, int trackIndex2) {
        if (state != null) {
            EditorEngine editorEngine = state.getEditorEngine();
            if (editorEngine != null) {
                ITimeline timeline = editorEngine.getTimeline();
                if (timeline != null) {
                    IVideoTrack videoTrack = timeline.getVideoTrack(0);
                    if (videoTrack != null) {
                        IClip clip1 = videoTrack.getClip(trackIndex1);
                        IClip clip2 = videoTrack.getClip(trackIndex2);
                        if ((clip1 != null) && (clip1.getDuration() < 100000)
                                || ((clip2 != null) && (clip2.getDuration() < 100000))) {
                            ScreenUtils.showToast(context, R.string.editor_timeline_add_transition_clip_too_short);//时间太短无法添加过渡效果
                            return;
                        }
                    }
                }
            }
            state.onTransitionClick(trackIndex1);
        }
    }

    /**
     * Adding to the track sends the user to the material picker through the state.
     */
    @Override
    public void onTrackAdd() {
        if (state != null) {
            state.jumpToMaterialPicker();
        }
    }

    /**
     * The expanded flag is passed to state.setMute unchanged.
     */
    @Override
    public void onTrackExpandChanged(boolean expanded) {
        if (state != null) {
            state.setMute(expanded);
        }
    }

    /**
     * In EditorMontageState, removing the track calls handleAddTail; other states ignore it.
     */
    @Override
    public void onTrackRemove() {
        if (state instanceof EditorMontageState) {
            ((EditorMontageState) state).handleAddTail();
        }
    }

    /**
     * In EditorMontageState, calls enterPipMode for the clip whose icon was tapped; other states
     * ignore it.
     */
    @Override
    public void onClipIconClick(IVideoClip videoClip) {
        if (state instanceof EditorMontageState) {
            ((EditorMontageState) state).enterPipMode(videoClip);
        }
    }

    /**
     * Always allows expansion. Before answering, it resets the montage state's selection and then
     * selects the current clip again on its own track at its in point.
     */
    @Override
    public boolean canExpandTrack() {
        if (state instanceof EditorMontageState) {
            ((EditorMontageState) state).resetSelection();
        }
        IVideoClip clip = removeBottomViews();
        if (timelineViewModel != null && clip != null) {
            timelineViewModel.selectClipAtTime(clip.getTrackIndex(), clip.getInPoint(), false);
        }
        return true;
    }

    /**
     * Refuses non-video clips. When addToSelection is set and a clip is selected both here and in
     * the view model, the tap snaps to a key frame within 30 pixels of xPosition. The timeline
     * scrolls to that key frame and the method returns true; with no hit it returns false. Without
     * addToSelection or a selection it also returns false.
     */
    @Override
    public boolean onSelectAt(ClipViewWrapper wrapper, boolean addToSelection, ClipModel clipModel, float xPosition) {
        boolean result = clipModel == null || clipModel.getClip() == null || (clipModel.getClip() instanceof IVideoClip);
        if (!result) {
            return false;
        }
        if (addToSelection && selectedClip != null && timelineViewModel.getSelectedClip() != null) {
            List<BaseKeyFrameInfo> keyFrameList = selectedClip.getKeyFrameList();
            for (int i = 0; i < keyFrameList.size(); i++) {
                // Pixel offset of the key frame from the clip start at the current zoom. The
                // scroll target adds back the in point: key frame 1500000, trim in 500000 and in
                // point 2000000 give 3000000.
                int keyFramePos = (int) ZoomUtil.getInstance().timeToScaledPixels(keyFrameList.get(i).getTime() - timelineViewModel.getSelectedClip().getTrimIn());
                Debugger.logDebug(TAG, ",baseKeyFrameInfo.getInPoint()" + keyFrameList.get(i).getTime() + " ,mTimelineViewModel.getSelectedClip().getTrimIn() =" + timelineViewModel.getSelectedClip().getTrimIn() + ", eventX=" + xPosition + ",keyframeX =" + keyFramePos);
                //校正点击位置
                if (Math.abs(keyFramePos - xPosition) <= 30.0f) {
                    timelineViewModel.scrollToTime(keyFrameList.get(i).getTime() - timelineViewModel.getSelectedClip().getTrimIn()
                            + timelineViewModel.getSelectedClip().getInPoint());
                    return true;
                }
            }
            return false;
        }
        Debugger.logDebug(TAG, "mSelectClip =" + selectedClip + ", mTimelineViewModel.getSelectedClip()  =" + timelineViewModel.getSelectedClip() + ", selected =" + addToSelection);
        return false;
    }

    /**
     * Returns false for every clip.
     */
    @Override
    public boolean canSelect(ClipViewWrapper wrapper, ClipModel clipModel) {
        return false;
    }

    /**
     * Ignores non-video clips. selectedClip is reset, then set from a video model. A user pick
     * stores the picked clip and updates the key frame control. The menu is then refreshed at the
     * playhead.
     */
    @Override
    public void onSelect(ClipViewWrapper wrapper, boolean fromUser, ClipModel clipModel) {
        boolean result = clipModel == null || clipModel.getClip() == null || (clipModel.getClip() instanceof IVideoClip);
        if (!result) {
            return;
        }

        selectedClip = null;
        if (clipModel != null && clipModel.isVideoClip()) {
            selectedClip = (IVideoClip) clipModel.getClip();
        }
        if (fromUser && clipModel != null) {
            selectedClip = (IVideoClip) clipModel.getClip();
            // A user pick outside the playhead moves the playhead 10000 inside the nearer edge.
            // Example: in point 4000000 with playhead 1000000 seeks to 4010000.
            if (clipModel.getInPoint() > state.getEditorEngine().getCurrentPosition()) {
                if (state instanceof EditorMontageState) {
                    ((EditorMontageState) state).seekTo(clipModel.getInPoint() + 10000L);
                }
            } else if (clipModel.getInPoint() + clipModel.getEffectiveDuration() < state.getEditorEngine().getCurrentPosition()) {
                // Example: in point 4000000 and effective duration 2000000 end at 6000000; a
                // playhead at 7000000 seeks to 5990000.
                if (state instanceof EditorMontageState) {
                    ((EditorMontageState) state).seekTo((clipModel.getInPoint() + clipModel.getEffectiveDuration()) - 10000L);
                }
            }
            updateKeyFrameState(selectedClip);
        }
        // The activity gets the clip only when the user picked a video clip, and null otherwise.
        // This method requires context to be an EditorActivity, because the cast that follows is
        // not guarded.
        IVideoClip currentClip = (fromUser && clipModel != null && clipModel.isVideoClip()) ? (IVideoClip) clipModel.getClip() : null;
        ((EditorActivity) context).onCurrentClipChanged(currentClip);
        refreshAtTime(state.getEditorEngine().getCurrentPosition());
        // A code-driven clear (no wrapper or no model) empties the view model selection. Otherwise
        // a code-driven pick selects by in point, and a user pick updates the selection on the
        // clip's track with the user flag set.
        if ((wrapper == null || clipModel == null) && !fromUser) {
            timelineViewModel.updateSelection(-1, -1L, false);
            return;
        }
        if (clipModel != null) {
            if (!fromUser) {
                timelineViewModel.selectClipIndexAt(clipModel.getInPoint());
            } else {
                timelineViewModel.updateSelection(clipModel.getTrackIndex(), clipModel.getInPoint(), true);
            }
        }
    }

    /**
     * When sort is enabled, a deselect gives a 100 ms vibration on devices that have a vibrator.
     * It then performs a click on the sort icon, which goes through onClick to buttonClickListener
     * like a tap.
     */
    @Override
    public void onDeselect(ClipViewWrapper wrapper, ClipModel clipModel) {
        if (sortIcon.isEnabled()) {
            Vibrator vibrator = (Vibrator) AppUtil.getInstance().getAppGlobal().getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            sortIcon.performClick();
        }
    }

    public void onScrollPosition(long positionUs) {
    }

    public void onSelectModeChanged(boolean enable) {
    }

    /**
     * Empty; onScaleStart is the only scale callback that does any work.
     */
    @Override
    public void onScaleChanged(float newScale) {
    }

    public void onTimelineReset(ITimeline timeline) {
    }

    /**
     * A pinch zoom stops playback first, as scrolls and trim drags do.
     */
    @Override
    public void onScaleStart() {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine != null && editorEngine.isPlaying()) {
            editorEngine.stop();
        }
    }

    @Override
    public void onScaleEnd() {
    }

    /**
     * Returns null for every input.
     */
    @Override
    public ClipModel resolveClip(ClipViewWrapper wrapper, int trackIndex, int position, int clipIndex, int duration, long extra, ClipModel clipModel) {
        return null;
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    /**
     * Returns 0 instead of a layout resource id.
     */
    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    public String getEmptyTag() {
        return "";
    }

    public void onPreviewToggle(boolean visible) {
    }

    /**
     * The listener is not stored; this interface and OnPipSelectorClickListener declare no
     * methods.
     */
    public void setAddTailClickListener(OnAddTailClickListener listener) {
    }

    public void setPipSelectorClickListener(OnPipSelectorClickListener listener) {
    }

    public interface OnPipSelectorClickListener {
    }

    public interface OnAddTailClickListener {
    }

    /**
     * Receives the speed the speed bar reached when its drag finished.
     */
    public interface OnSpeedChangeListener {
        void onSpeedChanged(float speed);
    }

    /**
     * Receives menu taps that pass onClick's filter, including the sort icon click performed in
     * onDeselect.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View view);
    }

    /**
     * Receives getSelectedIndex: -1 with no selection, and 0 if the selected clip is missing from
     * the list.
     */
    public interface OnThumbnailListener {
        void onThumbnailSelected(int position);
    }
}
