/*
 * Runs the cartoon editing panel. A ViewPager holds three cartoon list pages (compound, enter and
 * out), and a two-thumb seek bar sets the duration. Cancel and done buttons close the panel. The
 * fragment tracks one selected clip, taken from the timeline view model's selection and scroll
 * callbacks, and pushes it to EditorCartoonsViewModel and to every page. It then reads the clip's
 * type 0 effects back to mark chosen items, tab dots and seek-bar thumbs. Item clicks and seek-bar
 * releases go through the view model, which reports back through two LiveData streams. A control
 * view must be bound through newInstance or setControlView before the view is created.
 */
package com.coloros.videoeditor.cartoon;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.FloatBubbleTwoSeekBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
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
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;

import java.util.ArrayList;
import java.util.List;

public class EditorCartoonFragment extends BaseFragment implements View.OnClickListener,
        OnScrollingListener, OnSelectListener {
    private static final String TAG = "EditorCartoonFragment";
    /**
     * Page indices of the three tabs; they also index cartoonFragments and tabTitleIds, so pages
     * must be added in exactly this order.
     */
    private static final int TYPE_COMPOUND = 0;
    private static final int TYPE_ENTER = 1;
    private static final int TYPE_OUT = 2;
    private ViewPager cartoonViewPager;
    private TextView durationHintText;
    private TimelineViewModel timelineViewModel;
    private EditorCartoonsViewModel cartoonsViewModel;
    private EditorControlView editorControlView;
    private ViewPagerAdapter viewPagerAdapter;
    private FloatBubbleTwoSeekBar durationSeekBar;
    private View trimCancelView;
    private View trimDoneView;
    private View outTabView;
    private View enterTabView;
    private View compoundTabView;
    private TextView outTabText;
    private TextView enterTabText;
    private TextView compoundTabText;
    private View outIndicator;
    private View enterIndicator;
    private View compoundIndicator;
    private View outChosenView;
    private View enterChosenView;
    private View compoundChosenView;
    /**
     * The three list pages, built once in initViews in compound, enter, out order; they stay empty
     * when no control view was bound, and every size check against this list then skips the page
     * work.
     */
    private List<CartoonListBaseFragment> cartoonFragments = new ArrayList<>(3);
    private ClipModel selectedClip;
    private EditorEngine editorEngine;
    /**
     * Title resources indexed by the TYPE_ constants.
     */
    private int[] tabTitleIds = new int[]{R.string.compound_cartoon, R.string.enter_cartoon, R.string.out_cartoon};
    /**
     * Page last handled by selectTab; it stays -1 until the first tab is selected after layout.
     */
    private int currentTabIndex = -1;
    /**
     * Set by any item click or seek-bar release. Only when true does dismissPanel record an undo
     * step.
     */
    private boolean cartoonEdited = false;

    /**
     * Binds the panel to a control view and its engine; the timeline listeners are not registered
     * here but in onCreateView.
     */
    public static EditorCartoonFragment newInstance(EditorControlView editorControlView) {
        EditorCartoonFragment editorCartoonFragment = new EditorCartoonFragment();
        editorCartoonFragment.editorControlView = editorControlView;
        editorCartoonFragment.editorEngine = editorControlView.getEditorEngine();
        // Only a preview state supplies the timeline view model: the one the clip or
        // picture-in-picture panel opening this screen selects its clip on. Without a preview
        // state it stays null, and every use below treats null as having no timeline.
        EditorBaseState state = editorControlView.getEditorStateManager().getPreviewState();
        if (state != null && state instanceof EditorPreviewState) {
            editorCartoonFragment.timelineViewModel = ((EditorPreviewUIController) ((EditorPreviewState) state).getUiController()).getTimelineViewModelRef().get();
        }
        return editorCartoonFragment;
    }

    /**
     * Detaches this fragment from the old timeline view model before replacing it, so its
     * callbacks stop reaching this panel; unlike newInstance it reads the top state and registers
     * the listeners right away. Pages already built keep the timeline view model they were created
     * with.
     */
    public void setControlView(EditorControlView editorControlView) {
        if (timelineViewModel != null) {
            timelineViewModel.removeSelectListener(this);
            timelineViewModel.removeScrollingListener(this);
        }
        this.editorControlView = editorControlView;
        this.editorEngine = editorControlView.getEditorEngine();
        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
        if (state != null && state instanceof EditorPreviewState) {
            timelineViewModel = ((EditorPreviewUIController) ((EditorPreviewState) state).getUiController()).getTimelineViewModelRef().get();
            if (timelineViewModel != null) {
                timelineViewModel.addScrollingListener(this);
                timelineViewModel.addSelectListener(this);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Undone in onDestroyView, so each view lifetime adds exactly one pair of listeners.
        if (timelineViewModel != null) {
            timelineViewModel.addScrollingListener(this);
            timelineViewModel.addSelectListener(this);
        }
        return inflater.inflate(R.layout.editor_montage_cartoon_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model outlives view recreation together with the
        // fragment.
        cartoonsViewModel = ViewModelProviders.of(this).get(EditorCartoonsViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and pages must exist before the clip is pushed to them and before the observers
        // below can touch the seek bar.
        initViews(view);
        // The host activity must be an EditorActivity; the cast throws otherwise.
        cartoonsViewModel.init(editorEngine, ((EditorActivity) activity).getEditorStatistics());
        selectedClip = findSelectClip(cartoonsViewModel.getCurrentTimeline());
        cartoonsViewModel.setClipModel(selectedClip);
        updateCartoonFragments(selectedClip);
        // The second setProgress argument is false only for playType 1, the same flag the out
        // branch of updateChosenPoints passes, and true for any other type; selection marks are
        // then redrawn without forcing the delay.
        cartoonsViewModel.getProgressLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                updateProgress((EditorCartoonsViewModel.ProgressLiveData) o);
            }

            public void updateProgress(EditorCartoonsViewModel.ProgressLiveData progressLiveData) {
                if (progressLiveData == null) {
                    return;
                }
                durationSeekBar.setProgress(progressLiveData.durationSeconds, progressLiveData.playType != 1);
                durationSeekBar.setEnabled(true);
                durationHintText.setEnabled(true);
                updateFragments(false);
            }
        });
        cartoonsViewModel.getDownloadProgressLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                updateDownloadProgress((EditorCartoonsViewModel.DownloadProgress) o);
            }

            public void updateDownloadProgress(EditorCartoonsViewModel.DownloadProgress downloadProgress) {
                // A blocked download clears the selection on the page currently shown.
                if (downloadProgress.isBlocked) {
                    if (cartoonFragments != null && currentTabIndex < cartoonFragments.size()) {
                        cartoonFragments.get(currentTabIndex).clearSelection();
                        cartoonFragments.get(currentTabIndex).selectCartoon(-1, -1, false);
                    }
                } else {
                    // Maps the effect play type back to a page: 2 goes to compound, 0 to enter,
                    // any other value to out; for example playType 1 with position 4 and progress
                    // 50 updates item 4 on the out page.
                    int compoundType = TYPE_ENTER;
                    if (downloadProgress.playType == 2) {
                        compoundType = TYPE_COMPOUND;
                    } else if (downloadProgress.playType != 0) {
                        compoundType = TYPE_OUT;
                    }
                    if (compoundType < cartoonFragments.size()) {
                        cartoonFragments.get(compoundType).updateItemRange(downloadProgress.position, downloadProgress.progress);
                    }
                }
            }
        });
        // The seek bar starts cleared with the hint greyed out, and cartoonEdited is reset so that
        // opening the view alone records no undo step.
        durationSeekBar.reset();
        durationHintText.setEnabled(false);
        cartoonEdited = false;
    }

    /**
     * Runs each time the panel is shown again: it re-reads the selected clip, resets the view
     * model's start time, pushes the clip to the pages and then turns to the tab matching the
     * clip's existing cartoon. A page change lets onPageSelected and selectTab do the refresh;
     * when the pager is already on that page, the refresh is done here.
     */
    public void onPanelShown() {
        cartoonEdited = false;
        if (cartoonsViewModel == null) {
            return;
        }
        selectedClip = findSelectClip(cartoonsViewModel.getCurrentTimeline());
        cartoonsViewModel.setClipModel(selectedClip);
        cartoonsViewModel.resetStartTime();
        updateCartoonFragments(selectedClip);
        if (selectedClip == null) {
            return;
        }
        if (selectedClip.getClip() == null) {
            return;
        }
        // The type 0 effect is the clip's cartoon; a clip without one opens on the compound page.
        BaseVideoClipEffect cartoonEffect = ((IVideoClip) selectedClip.getClip()).getEffectByType(0);
        if (cartoonEffect == null) {
            if (cartoonViewPager != null && currentTabIndex != TYPE_COMPOUND) {
                cartoonViewPager.setCurrentItem(TYPE_COMPOUND, false);
            } else {
                updateFragments(true);
                if (currentTabIndex < cartoonFragments.size()) {
                    cartoonFragments.get(currentTabIndex).refreshCartoons();
                }
            }
            return;
        } else if (cartoonEffect.getEffectPlayType() == 1) {
            BaseVideoClipEffect compoundCartoonEffect = cartoonsViewModel.getCartoonEffectByType(0);
            if (compoundCartoonEffect != null) {
                cartoonEffect = compoundCartoonEffect;
            }
        }
        // Compound is the fallback for compose and any unknown play type.
        int index = TYPE_COMPOUND;
        switch (cartoonEffect.getEffectPlayType()) {
            case BaseVideoClipEffect.PLAY_TYPE_IN:
                index = TYPE_ENTER;
                break;
            case BaseVideoClipEffect.PLAY_TYPE_OUT:
                index = TYPE_OUT;
                break;
            default:
                break;
        }

        // setCurrentItem fires onPageSelected only when the page actually changes, so the
        // same-page case refreshes here instead.
        if (cartoonViewPager != null && currentTabIndex != index) {
            cartoonViewPager.setCurrentItem(index, false);
        } else {
            updateFragments(true);
            if (currentTabIndex < cartoonFragments.size()) {
                cartoonFragments.get(currentTabIndex).refreshCartoons();
            }
        }
    }

    /**
     * Hands every page the same video clip; a null clip model leaves each page's previous clip in
     * place.
     */
    private void updateCartoonFragments(ClipModel clipModel) {
        for (CartoonListBaseFragment fragment : cartoonFragments) {
            if (clipModel != null) {
                fragment.setVideoClip((IVideoClip) clipModel.getClip());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView so a destroyed view gets no more scroll or
        // selection callbacks.
        if (timelineViewModel != null) {
            timelineViewModel.removeScrollingListener(this);
            timelineViewModel.removeSelectListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(@NonNull View containerView) {
        trimCancelView = containerView.findViewById(R.id.editor_trim_cancel);
        trimDoneView = containerView.findViewById(R.id.editor_trim_done);
        cartoonViewPager = containerView.findViewById(R.id.viewpager_cartoon_list);
        durationHintText = containerView.findViewById(R.id.tv_hint_duration);
        durationSeekBar = containerView.findViewById(R.id.edit_cartoon_duration_seek_bar);
        trimCancelView.setOnClickListener(this);
        trimDoneView.setOnClickListener(this);

        // The three tabs reuse one layout, so each child is looked up inside its own include;
        // include_1 is compound, include_2 enter and include_3 out.
        outTabView = containerView.findViewById(R.id.include_3);
        outTabText = outTabView.findViewById(R.id.tv_text);
        outIndicator = outTabView.findViewById(R.id.view_indicatior);
        outChosenView = outTabView.findViewById(R.id.view_chosen);

        enterTabView = containerView.findViewById(R.id.include_2);
        enterTabText = enterTabView.findViewById(R.id.tv_text);
        enterIndicator = enterTabView.findViewById(R.id.view_indicatior);
        enterChosenView = enterTabView.findViewById(R.id.view_chosen);

        compoundTabView = containerView.findViewById(R.id.include_1);
        compoundTabText = compoundTabView.findViewById(R.id.tv_text);
        compoundIndicator = compoundTabView.findViewById(R.id.view_indicatior);
        compoundChosenView = compoundTabView.findViewById(R.id.view_chosen);


        outTabText.setText(tabTitleIds[TYPE_OUT]);
        enterTabText.setText(tabTitleIds[TYPE_ENTER]);
        compoundTabText.setText(tabTitleIds[TYPE_COMPOUND]);
        outTabView.setOnClickListener(this);
        enterTabView.setOnClickListener(this);
        compoundTabView.setOnClickListener(this);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
        // state.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Pages are created only once per fragment; when the view is recreated, the existing list
        // is reused and handed to the new adapter.
        if (editorControlView != null && cartoonFragments.isEmpty()) {
            CartoonListBaseFragment compoundCartoonFragment = CompoundCartoonFragment.newInstance(editorControlView, timelineViewModel);
            compoundCartoonFragment.setItemClickListener(itemClickListener);
            compoundCartoonFragment.setOnCartoonsShown(onCartoonsShownListener);
            cartoonFragments.add(compoundCartoonFragment);
            CartoonListBaseFragment enterCartoonFragment = IncomeCartoonFragment.createFragment(editorControlView, timelineViewModel);
            enterCartoonFragment.setItemClickListener(itemClickListener);
            enterCartoonFragment.setOnCartoonsShown(onCartoonsShownListener);
            cartoonFragments.add(enterCartoonFragment);
            CartoonListBaseFragment outCartoonFragment = OutgoCartoonFragment.createFragment(editorControlView, timelineViewModel);
            outCartoonFragment.setItemClickListener(itemClickListener);
            outCartoonFragment.setOnCartoonsShown(onCartoonsShownListener);
            cartoonFragments.add(outCartoonFragment);
        }
        viewPagerAdapter.setFragments(cartoonFragments);
        // Swipes, tab clicks and setCurrentItem all go through selectTab, which keeps
        // currentTabIndex in step with the pager.
        cartoonViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        cartoonViewPager.setAdapter(viewPagerAdapter);
        durationSeekBar.setOnSeekBarChangeListener(new FloatBubbleTwoSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(FloatBubbleTwoSeekBar seekBar, float progress, boolean leftEnable, boolean fromUser) {
                // Progress set from code, such as LiveData updates, is ignored, so only a user
                // drag rewrites the effect duration.
                if (!fromUser) {
                    return;
                }
                // leftEnable tells the view model which thumb moved, which picks the effect to
                // change.
                BaseVideoClipEffect videoClipEffect = cartoonsViewModel.getCartoonEffect(leftEnable);
                if (videoClipEffect != null) {
                    long clipDuration = cartoonsViewModel.getClipDuration(cartoonsViewModel.getCurrentTimeline());
                    // the duration is capped at 60 seconds
                    if (clipDuration > 6E7F) {
                        clipDuration = 60000000L;
                    }
                    // Progress is in seconds, since the max comes from updateMaxDuration. Example:
                    // an 8 000 000 microsecond clip has max 8, and progress 2 gives 8 000 000 * 2
                    // / 8 = 2 000 000. A 90 s clip is capped to 60 000 000, and progress 30 gives
                    // 30 000 000.
                    float duration = clipDuration * durationSeekBar.getProgress(leftEnable) / durationSeekBar.getMax();

                    videoClipEffect.setEffectPlayDuration((long) duration);
                    // While dragging only the effect duration and the clip's timeline view change;
                    // the commit happens on release through applyProgress.
                    if (timelineViewModel != null) {
                        timelineViewModel.refreshClipWrapper(selectedClip);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(FloatBubbleTwoSeekBar seekBar, boolean leftEnable) {
                // Playback is stopped for the whole drag.
                editorEngine.stop();
            }

            @Override
            public void onStopTrackingTouch(FloatBubbleTwoSeekBar seekBar, boolean leftEnable) {
                // Marks the panel edited so dismissPanel records an undo step.
                cartoonEdited = true;
                Debugger.logDebug(TAG, "onStopTrackingTouch progress=" + durationSeekBar.getProgress(leftEnable) + ";left=" + leftEnable);
                cartoonsViewModel.applyProgress(durationSeekBar.getProgress(leftEnable), leftEnable);
            }

            @Override
            public void onLimitReached() {
                // Triggered when a thumb hits the 0.1 s minimum set below.
                ScreenUtils.showToast(activity, R.string.cartoon_duration_is_least_hint);
            }
        });
        durationSeekBar.setMin(0.1F);
        updateMaxDuration();
        // Posted so the first tab is selected after the pager has been attached and laid out.
        cartoonViewPager.post(() -> selectFirstTab());
    }

    private void selectFirstTab() {
        selectTab(TYPE_COMPOUND);
    }

    /**
     * Handles a tap on any page's list; the item is cached in the view model before any check
     * below.
     */
    BaseRecycleAdapter.OnItemClickListener itemClickListener = new BaseRecycleAdapter.OnItemClickListener<CartoonEntity>() {
        @Override
        public void onItemClicked(View itemView, int adapterPosition, CartoonEntity item) {
            cartoonEdited = true;
            cartoonsViewModel.cacheCartoon(item);
            // Position 0 goes straight to the view model without the clip checks, limits the
            // seek-bar thumbs and seeks the preview to the clip start.
            if (adapterPosition == 0) {
                cartoonsViewModel.onItemClick(adapterPosition, item, timelineViewModel);
                applyEntityLimits(item);
                editorControlView.seekTo(cartoonsViewModel.getClipStartTime(), 0, true);
                return;
            }
            if (selectedClip != null) {
                IVideoClip iVideoClip = (IVideoClip) selectedClip.getClip();
                // Rejects clips shorter than 100 000 microseconds (0.1 s, the seek-bar minimum). A
                // null clip passes this test and is dropped by the next one.
                if (iVideoClip != null
                        && iVideoClip.getDuration() < 100000L) {
                    ScreenUtils.showToast(activity, R.string.editor_timeline_add_cartoon_clip_too_short);
                    return;
                }
                // Clip type 2 is ignored silently, while type 1 gets a toast; with no selected
                // clip at all the click reaches the view model unchecked.
                if (iVideoClip == null
                        || iVideoClip.getClipType() == 2) {
                    return;
                }
                if (iVideoClip.getClipType() == 1) {
                    ScreenUtils.showToast(activity, R.string.tip_cartoon_tail_not_support);
                    return;
                }
            }


            cartoonsViewModel.onItemClick(adapterPosition, item, timelineViewModel);
        }

        // For clip type 1, the current page's selection is cleared again by selecting -1 with the
        // clip's duration.
        @Override
        public void onItemSelected(View itemView, int adapterPosition, CartoonEntity item, boolean first) {
            if (selectedClip != null) {
                IVideoClip clip = (IVideoClip) selectedClip.getClip();
                if (clip == null) {
                    return;
                }
                if (clip.getClipType() == 1 && cartoonFragments != null && currentTabIndex < cartoonFragments.size()) {
                    cartoonFragments.get(currentTabIndex).selectCartoon(-1, clip.getDuration(), false);
                }
            }
        }

        @Override
        public void onItemUnselected(int position) {

        }
    };

    /**
     * Lets the view model cache the cartoons each page currently shows.
     */
    CartoonListBaseFragment.OnCartoonsShown onCartoonsShownListener = new CartoonListBaseFragment.OnCartoonsShown() {
        @Override
        public void onCartoonsShown(SparseArray<CartoonEntity> cartoons) {
            if (cartoonsViewModel != null) {
                cartoonsViewModel.cacheCartoons(cartoons);
            }
        }
    };

    /**
     * playType 1 disables the right thumb and every other type disables the left, then the marks
     * are redrawn.
     */
    private void applyEntityLimits(CartoonEntity cartoon) {
        if (cartoon.getPlayType() == 1) {
            durationSeekBar.setRightEnable(false);
        } else {
            durationSeekBar.setLeftEnable(false);
        }
        updateFragments(false);
    }

    /**
     * Converts the clip duration from microseconds to seconds as the seek-bar max; a zero or
     * negative duration, or no clip, leaves the max unchanged.
     */
    private void updateMaxDuration() {
        if (selectedClip != null && selectedClip.getClip() != null) {
            long duration = selectedClip.getClip().getDuration();
            if (duration > 0) {
                // Example: 2 500 000 gives 2.5; 90 000 000 gives 90, which is capped to 60.
                float max = duration * 1.f / 1E6F;
                if (max > 60.0F) {
                    max = 60.0F;
                }
                durationSeekBar.setMax(max);
            }
        }
    }

    /**
     * Maps the page to the view model's cartoon type: compound 2, enter 0, out 1, the same numbers
     * the download observer maps back to pages. Compound uses one progress colour and enter and
     * out share another. An index outside 0 to 2 changes only currentTabIndex and the refresh.
     */
    private void selectTab(int index) {
        currentTabIndex = index;
        int colorId = R.color.color_4eab9b;
        if (index == TYPE_COMPOUND) {
            compoundTabText.setSelected(true);
            enterTabText.setSelected(false);
            outTabText.setSelected(false);
            compoundIndicator.setVisibility(View.VISIBLE);
            enterIndicator.setVisibility(View.INVISIBLE);
            outIndicator.setVisibility(View.INVISIBLE);
            colorId = R.color.color_4eab9b;
            cartoonsViewModel.setCartoonType(2);
        } else if (index == TYPE_ENTER) {
            compoundTabText.setSelected(false);
            enterTabText.setSelected(true);
            outTabText.setSelected(false);
            compoundIndicator.setVisibility(View.INVISIBLE);
            enterIndicator.setVisibility(View.VISIBLE);
            outIndicator.setVisibility(View.INVISIBLE);
            colorId = R.color.color_e16060;
            cartoonsViewModel.setCartoonType(0);
        } else if (index == TYPE_OUT) {
            compoundTabText.setSelected(false);
            enterTabText.setSelected(false);
            outTabText.setSelected(true);
            compoundIndicator.setVisibility(View.INVISIBLE);
            enterIndicator.setVisibility(View.INVISIBLE);
            outIndicator.setVisibility(View.VISIBLE);
            colorId = R.color.color_e16060;
            cartoonsViewModel.setCartoonType(1);
        }
        // The right-thumb colour is the same for every tab.
        if (durationSeekBar != null) {
            durationSeekBar.setProgressColor(activity.getColor(colorId));
            durationSeekBar.setProgressRightColor(activity.getColor(R.color.color_6c77dc));
        }
        // Forces delayed selection, then asks the new page to reload its cartoons.
        updateFragments(true);
        if (index < cartoonFragments.size()) {
            cartoonFragments.get(index).refreshCartoons();
        }
    }

    @Override
    public void onClick(View clickView) {
        if (clickView.getId() == R.id.editor_trim_cancel) {
            cancelPanel(true);
        } else if (clickView.getId() == R.id.editor_trim_done) {
            dismissPanel(true);
        } else {
            // Any view other than cancel, done or the enter and out tabs falls back to the
            // compound page.
            int index = TYPE_COMPOUND;
            if (clickView == enterTabView) {
                index = TYPE_ENTER;
            } else if (clickView == outTabView) {
                index = TYPE_OUT;
            }
            FragmentManager fragmentManager = getFragmentManager();
            Activity activity = this.activity;
            // The page is switched only while the fragment is attached and the activity is not
            // finishing; playback is stopped first.
            if (fragmentManager != null && activity != null && !activity.isFinishing()) {
                if (editorEngine != null && editorEngine.isPlaying()) {
                    editorEngine.stop();
                }
                cartoonViewPager.setCurrentItem(index, false);
            }
        }
    }

    /**
     * Commits the panel: it optionally switches the host to tab 1 and pauses playback. An undo
     * step is saved only when something was edited. The engine is told the timeline changed and
     * re-seeks to the same position. Statistics are reported as applied for clips on track 0.
     */
    public void dismissPanel(boolean updateTab) {
        if (activity instanceof EditorActivity && updateTab) {
            ((EditorActivity) activity).setCurrentTab(1);
        }
        cartoonsViewModel.pauseEngineIfPlaying();
        // The edited flag is cleared only after a save, so a panel without a save helper keeps it
        // set.
        if (editorControlView.getOperationSaveHelper() != null && cartoonEdited) {
            editorControlView.getOperationSaveHelper().save(activity.getString(R.string.cartoon_undo_add));
            cartoonEdited = false;
        }
        // Re-seeking to the current position after the change notice refreshes the preview at the
        // playhead.
        editorEngine.notifyTimelineChanged(true);
        editorEngine.seekTo(editorEngine.getTimelineCurrentPosition(), 0);
        if (selectedClip != null && selectedClip.getTrackIndex() == 0) {
            cartoonsViewModel.reportDurationStatistics(true);
        }
    }

    /**
     * Discards the edit by restoring the saved timeline and then moves the playhead. Statistics are
     * reported as cancelled for track 0 clips only.
     */
    public void cancelPanel(boolean updateTab) {
        if (updateTab && activity instanceof EditorActivity) {
            ((EditorActivity) activity).setCurrentTab(1);
        }
        // Playback is paused before the saved timeline replaces the edited one.
        cartoonsViewModel.pauseEngineIfPlaying();
        if (editorControlView.getOperationSaveHelper() != null) {
            editorControlView.getOperationSaveHelper().restoreTimeline(false);
        }
        // The playhead moves after the restore so the preview shows the restored timeline.
        cartoonsViewModel.nudgePlayhead();
        if (selectedClip != null && selectedClip.getTrackIndex() == 0) {
            cartoonsViewModel.reportDurationStatistics(false);
        }
    }

    /**
     * Returns null for a null timeline or a missing timeline view model, which makes
     * updateFragments a no-op.
     */
    private ClipModel findSelectClip(ITimeline timeline) {
        if (timeline == null) {
            return null;
        }
        ClipModel clipModel;
        if (timelineViewModel == null) {
            clipModel = null;
        } else if (timelineViewModel.isKeyFrameEnabled()) {
            clipModel = timelineViewModel.getClipAt(editorEngine.getTimelineCurrentPosition());
        } else {
            clipModel = timelineViewModel.getSelectedVideoClip();
        }
        return clipModel;
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScrollEnd() {
    }

    /**
     * Follows timeline scrolling: the pixel offset is turned into a time through ZoomUtil.
     */
    @Override
    public void onScrollTo(long x, boolean smooth, boolean immediately) {
        long sourceTime = (int) ZoomUtil.getInstance().pixelsToScaledTime(x);
        if (timelineViewModel == null) {
            return;
        }
        // In keyframe mode the clip under the scrolled-to time becomes the selection. The same
        // clip is only pushed again; a new clip also gets its marks redrawn.
        if (timelineViewModel.isKeyFrameEnabled()) {
            ClipModel clip = timelineViewModel.getClipAt(sourceTime);
            if (editorEngine == null) {
                return;
            }
            if (editorEngine.getTimeline() == null) {
                return;
            }
            if (clip == null) {
                return;
            }
            if (clip == selectedClip) {
                cartoonsViewModel.setClipModel(selectedClip);
                updateCartoonFragments(selectedClip);
                return;
            }
            selectedClip = clip;
        } else {
            // Outside keyframe mode the current selection is pushed again to the view model and
            // the pages.
            ClipModel clip = selectedClip;
            if (clip == null) {
                return;
            }
            if (clip == selectedClip) {
                cartoonsViewModel.setClipModel(clip);
                updateCartoonFragments(selectedClip);
                return;
            }
            Debugger.logDebug(TAG, "onScrolling getSelectClip " + clip);
            selectedClip = clip;
        }
        cartoonsViewModel.setClipModel(selectedClip);
        updateCartoonFragments(selectedClip);
        updateFragments(false);
    }

    /**
     * Redraws every selection mark for the selected clip from the effects it carries, and does
     * nothing without a clip.
     */
    private void updateFragments(boolean delay) {
        if (selectedClip == null || selectedClip.getClip() == null) {
            return;
        }
        // Delay is forced whenever the timeline view model reports its panel cover hidden.
        if (timelineViewModel != null && !timelineViewModel.isPanelCoverVisible()) {
            delay = true;
        }
        // Every dot and every page selection is cleared first, so only effects still on the clip
        // end up marked.
        compoundChosenView.setVisibility(View.INVISIBLE);
        enterChosenView.setVisibility(View.INVISIBLE);
        outChosenView.setVisibility(View.INVISIBLE);
        long clipDuration = selectedClip.getClip().getDuration();
        for (CartoonListBaseFragment aCartoonFragment : cartoonFragments) {
            aCartoonFragment.selectCartoon(-1, clipDuration, delay);
        }
        // Example: a clip with one enter effect of 1 500 000 microseconds calls updateChosenPoints
        // with 1.5 and selects that effect id on the enter page.
        List<BaseVideoClipEffect> effects = ((IVideoClip) selectedClip.getClip()).getEffectsByType(0);
        if (effects != null && !effects.isEmpty()) {
            durationSeekBar.reset();
            //遍历所有effect，更新item选中状态及seekbar进度
            for (BaseVideoClipEffect cartoonEffect : effects) {
                long effectDuration = cartoonEffect.getEffectPlayDuration();
                int playType = cartoonEffect.getEffectPlayType();
                long inTime = cartoonEffect.getInTime();
                long outTime = cartoonEffect.getOutTime();
                int effectId = cartoonEffect.getEffectId();
                Debugger.logDebug(TAG, "updateFragments cartoonEffect:effectDuration-" + effectDuration + ", clipDuration-" + clipDuration + ",playType-" + playType);
                Debugger.logDebug(TAG, "updateFragments cartoonEffect:inTime-" + inTime + ", outTime-" + outTime);
                // The width is only logged.
                int effectWidth = (int) ZoomUtil.getInstance().timeToScaledPixels(effectDuration);
                Debugger.logDebug(TAG, "updateFragments cartoonEffect:effectWidth-" + effectWidth);
                //选中进度线
                updateChosenPoints(playType, effectDuration * 1.f / 1000000);

                //选中卡通item
                switch (playType) {
                    case BaseVideoClipEffect.PLAY_TYPE_IN:
                        if (TYPE_ENTER < cartoonFragments.size()) {
                            cartoonFragments.get(TYPE_ENTER).selectCartoon(effectId, clipDuration, delay);
                        }
                        break;
                    case BaseVideoClipEffect.PLAY_TYPE_OUT:
                        if (TYPE_OUT < cartoonFragments.size()) {
                            cartoonFragments.get(TYPE_OUT).selectCartoon(effectId, clipDuration, delay);
                        }
                        break;
                    case BaseVideoClipEffect.PLAY_TYPE_COMPOSE:
                        if (TYPE_COMPOUND < cartoonFragments.size()) {
                            cartoonFragments.get(TYPE_COMPOUND).selectCartoon(effectId, clipDuration, delay);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            durationSeekBar.reset();
            durationHintText.setEnabled(false);
        }

    }

    /**
     * Shows the dot only on tabs other than the current one, so it flags a cartoon applied on
     * another tab. It drives the thumb that belongs to the current tab: enter uses the left thumb,
     * out the right thumb, and compose the left thumb with the right one disabled.
     */
    private void updateChosenPoints(int playType, float progress) {
        Debugger.logDebug(TAG, "updateChosenPoints cartoonType:" + playType + ",progress:" + progress);
        // The max is refreshed first so the progress below fits the current clip.
        updateMaxDuration();
        switch (playType) {
            case BaseVideoClipEffect.PLAY_TYPE_IN:
                if (currentTabIndex != TYPE_ENTER) {
                    enterChosenView.setVisibility(View.VISIBLE);
                }
                compoundChosenView.setVisibility(View.INVISIBLE);
                // On the compound tab an enter or out effect clears the seek bar; a progress of 0
                // leaves the thumbs as reset.
                if (currentTabIndex == TYPE_COMPOUND) {
                    durationSeekBar.reset();
                    durationHintText.setEnabled(false);
                } else if (progress > 0) {
                    durationSeekBar.setEnabled(true);
                    durationSeekBar.setLeftEnable(true);
                    durationSeekBar.setProgress(progress, true);
                    durationHintText.setEnabled(true);
                }
                break;
            case BaseVideoClipEffect.PLAY_TYPE_OUT:
                compoundChosenView.setVisibility(View.INVISIBLE);
                if (currentTabIndex != TYPE_OUT) {
                    outChosenView.setVisibility(View.VISIBLE);
                }
                if (currentTabIndex == TYPE_COMPOUND) {
                    durationSeekBar.reset();
                    durationHintText.setEnabled(false);
                } else if (progress > 0) {
                    durationSeekBar.setEnabled(true);
                    durationSeekBar.setRightEnable(true);
                    durationSeekBar.setProgress(progress, false);
                    durationHintText.setEnabled(true);
                }
                break;
            case BaseVideoClipEffect.PLAY_TYPE_COMPOSE:
                if (currentTabIndex != TYPE_COMPOUND) {
                    compoundChosenView.setVisibility(View.VISIBLE);
                }
                enterChosenView.setVisibility(View.INVISIBLE);
                outChosenView.setVisibility(View.INVISIBLE);
                // On the enter or out tab a compose effect clears the seek bar instead.
                if (currentTabIndex != TYPE_COMPOUND) {
                    durationSeekBar.reset();
                    durationHintText.setEnabled(false);
                } else if (progress > 0) {
                    durationSeekBar.setEnabled(true);
                    durationSeekBar.setLeftEnable(true);
                    durationSeekBar.setRightEnable(false);
                    durationSeekBar.setProgress(progress, true);
                    durationHintText.setEnabled(true);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Answers false for every clip.
     */
    @Override
    public boolean canSelect(ClipViewWrapper viewWrapper, ClipModel clipModel) {
        return false;
    }

    /**
     * Ignored in keyframe mode, where scrolling picks the clip.
     */
    @Override
    public void onSelect(ClipViewWrapper viewWrapper, boolean first, ClipModel clipModel) {
        if (timelineViewModel != null &&
                timelineViewModel.isKeyFrameEnabled()) {
            return;
        }
        Debugger.logDebug(TAG, "onSelected clip :" + clipModel);
        // Only the first selection of a video clip replaces the selected clip.
        if (first && clipModel != null && clipModel.getClip() != null && clipModel.getClip() instanceof IVideoClip) {
            selectedClip = clipModel;
            cartoonsViewModel.setClipModel(selectedClip);
            updateCartoonFragments(selectedClip);
            updateFragments(false);
        }
    }

    @Override
    public void onDeselect(ClipViewWrapper viewWrapper, ClipModel clipModel) {

    }


    /**
     * Hides pages instead of removing them: instantiateItem shows the fragment, and destroyItem
     * hides it without calling super, so pages scrolled away keep their fragment.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private List<CartoonListBaseFragment> fragments = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.fragmentManager = fm;
        }

        /**
         * Copies the given list, so later changes to cartoonFragments are not seen by the adapter.
         */
        public void setFragments(List<CartoonListBaseFragment> categoryList) {
            this.fragments.clear();
            this.fragments.addAll(categoryList);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page instantiated by the pager is shown again in its own committed transaction.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(f).commit();
            return f;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Looks up the page by position in its own list rather than using the passed object.
            Fragment f = fragments.get(position);
            fragmentManager.beginTransaction().hide(f).commit();
        }

    }
}
