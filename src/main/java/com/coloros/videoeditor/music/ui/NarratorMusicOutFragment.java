/*
 * Shows a bottom dialog that lets the user pick a sound effect from a single-page ViewPager
 * holding a NarratorMusicFragment, while the editor's audio is set up for previewing.
 * setEditorEngine must come first to capture the timeline and playhead, then setInEditor, which
 * records and mutes every existing audio track and appends an empty one; both must run before the
 * view is built, since initFragments and updateWindowLayout read that state. Closing by back
 * button, back key, a selection or a restore from saved state all go through closeDialog. It drops
 * the last audio track, restores the recorded mute flags and, when nothing was chosen, reloads the
 * captured timeline before notifying the DialogListener.
 */
package com.coloros.videoeditor.music.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.NarratorPresenter;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.MusicStatistics;

import java.util.ArrayList;

public class NarratorMusicOutFragment extends DialogFragment implements DialogInterface.OnKeyListener, BaseFragment.OnMusicSelectListener<BaseMusicEntity> {
    private static final String TAG = "NarratorMusicOutFragment";
    private static final String SELECT_DEFAULT_TAB = "default_tab";
    private static final String IS_FROM_TEMPLATE = "is_from_template";
    private static final String IS_ENTER_MUSIC_LIBRARY_IS_AUTO = "is_enter_music_library_is_auto";
    private static final String KEY_MUSIC_PATH = "music_path_list";
    private FragmentActivity hostActivity;
    private EditorEngine editorEngine;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Set from elapsedRealtime in onViewCreated; while it is still zero, onDestroyView sends no
     * duration report.
     */
    public long pageStartTime;
    private ArrayList<Fragment> pageFragments;
    private View backButton;
    private ViewPager viewPager;
    /**
     * Timeline captured when the engine was set; closeDialog reloads it when the dialog closes
     * without a selection.
     */
    private ITimeline timeline;
    private DialogListener dialogListener;
    private NarratorMusicFragment musicFragment = null;
    private long playheadTime = 0L;
    /**
     * Chooses the window height, whether the editor container stays visible, the child's ready
     * flag and whether the is_auto parameter is reported.
     */
    private boolean inEditor = false;
    private boolean fromTemplate;
    /**
     * Wall-clock milliseconds of the latest onResume, so the reported page_duration covers only
     * the time since the last resume.
     */
    private long resumeTime;
    /**
     * Entry i holds the muted flag that audio track i had before prepareAudioTrack muted it; it is
     * filled once per open and cleared on close.
     */
    private ArrayList<Boolean> trackMutedStates = new ArrayList<>();
    private int currentPageIndex = 0;

    private int firstTabIndex = 0;
    private String sourceTabId;
    private String closeValue;

    /**
     * 旁白出来的新创建方法
     *
     * @param isFromTemplate 是否来自模版
     * @return NarratorMusicOutFragment
     */
    public static NarratorMusicOutFragment newInstance(ArrayList<String> musicPathList, boolean isFromTemplate,
                                                       String selectDefaultTab, boolean isEnterMusicLibraryIsAuto) {
        NarratorMusicOutFragment fragment = new NarratorMusicOutFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SELECT_DEFAULT_TAB, selectDefaultTab);
        bundle.putBoolean(IS_FROM_TEMPLATE, isFromTemplate);
        bundle.putStringArrayList(KEY_MUSIC_PATH, musicPathList);
        bundle.putBoolean(IS_ENTER_MUSIC_LIBRARY_IS_AUTO, isEnterMusicLibraryIsAuto);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.logDebug(TAG, "onCreate savedInstanceState:" + savedInstanceState);
        // editorEngine and dialogListener arrive only through setters, so a restored instance has
        // neither, and closeDialog dismisses it and returns at the null engine check.
        if (savedInstanceState != null) {
            //从保存的状态重建时直接关闭
            closeDialog(false, null, -1, null);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.narrator_music_out_fragment, container);
        initViews(contentView);
        // The pages must exist before the adapter is attached, because getCount and getItem read
        // pageFragments.
        initFragments();
        updateWindowLayout();
        // With this behaviour only the page on screen is moved to the resumed state.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            // Touches outside cannot dismiss the dialog, and the back key is sent to onKey so that
            // every close runs the track cleanup in closeDialog.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(this);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromTemplate = arguments.getBoolean(IS_FROM_TEMPLATE, false);
        }
        pageStartTime = SystemClock.elapsedRealtime();
        // Kept for the adapter, which checks it before showing or hiding pages.
        hostActivity = getActivity();
    }

    @Override
    public void onResume() {
        resumeTime = System.currentTimeMillis();
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorActivity) {
            View container = ((EditorActivity) activity).getEditorContainer();
            // In editor mode the dialog is short and the editor stays visible behind it; otherwise
            // the dialog covers the screen and the container is hidden until closeDialog shows it
            // again.
            if (inEditor) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //页面时长上报
        FragmentActivity activity = getActivity();
        // A zero start time means onViewCreated never ran, so no duration is reported.
        if ((activity instanceof EditorActivity) && pageStartTime != 0) {
            boolean isAICreate = ((EditorActivity) activity).isStickerEditing();
            EditorStatistics editorStatistics = ((EditorActivity) activity).getEditorStatistics();
            StatisticsEvent event = editorStatistics.createEvent("duration");
            event.putParam("page_duration", String.valueOf(SystemClock.elapsedRealtime() - pageStartTime));
            event.putParam("is_aicreate", String.valueOf(isAICreate));
            editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // super.show commits a transaction and can throw once the activity's state is saved; the
        // error is logged and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            Debugger.logError(TAG, "show, state error.");
        }
    }

    /**
     * A null engine leaves the captured timeline and playhead unchanged; this must run before the
     * view is created because initFragments passes these values to the child fragment.
     */
    public void setEditorEngine(EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
        if (this.editorEngine != null) {
            this.timeline = this.editorEngine.getCurrentTimeline();
            this.playheadTime = this.editorEngine.getCurrentPosition();
        }
    }

    /**
     * Each call records and mutes the tracks and appends another track, so it is meant to run
     * once, after setEditorEngine and before the view is created.
     */
    public void setInEditor(boolean isEditor) {
        inEditor = isEditor;
        prepareAudioTrack();
    }

    private void initViews(View contentView) {
        backButton = contentView.findViewById(R.id.btn_music_library_back);
        backButton.setOnClickListener(this::onBackClick);
        sourceTabId = "sound_effect";

        viewPager = contentView.findViewById(R.id.music_fragment_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page listener is registered in initViews, before onCreateView creates the
                // adapter, so page events can arrive while it is still null.
                if (pagerAdapter == null) {
                    return;
                }
                // The page that is being left is told about the new position first, and only then
                // does currentPageIndex move to it.
                if (currentPageIndex >= 0 && currentPageIndex < pagerAdapter.getCount()) {
                    Fragment fragment = pagerAdapter.getItem(currentPageIndex);
                    if (fragment instanceof BaseNetMusicFragment) {
                        MusicListFragment currentFragment = ((BaseNetMusicFragment) fragment).getCurrentFragment();
                        if (currentFragment != null) {
                            currentFragment.onTabChanged(position, -1);
                        }
                    }
                    currentPageIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void onBackClick(View view) {
        // The dialog is closed first and then the music_library event is reported.
        closeDialog(false, null, -1, null);
        reportStatistics();
    }

    private void initFragments() {
        pageFragments = new ArrayList<>();
        Bundle args = getArguments();
        ArrayList<String> trackPathList = null;
        if (args != null) {
            trackPathList = args.getStringArrayList(KEY_MUSIC_PATH);
        }
        // The engine, playhead and inEditor values are copied into the child here, so later
        // changes to these fields do not reach it.
        musicFragment = NarratorMusicFragment.newInstance(trackPathList);
        musicFragment.setEditorEngine(editorEngine);
        musicFragment.setPosition(this.playheadTime);
        musicFragment.setReady(inEditor);
        musicFragment.setSourceName("sound_effect");
        musicFragment.setSourceTag(sourceTabId);
        musicFragment.setMusicSelectListener(this);
        new NarratorPresenter(musicFragment);
        pageFragments.add(musicFragment);
    }

    /**
     * Sends a music_library event whose page_duration is the current time minus resumeTime; for
     * example, a resume at 10,000 ms and a close at 14,500 ms report 4500.
     */
    public void reportStatistics() {
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorActivity) {
            MusicStatistics musicStatistics = ((EditorActivity) getActivity()).getEditorStatistics().getMusicStatistics();
            StatisticsEvent event = musicStatistics.createEvent("music_library");
            event.putParam("is_aicreate", String.valueOf(((EditorActivity) activity).isStickerEditing()))
                    .putParam("close_value", closeValue)
                    .putParam("source_tab_id", sourceTabId)
                    .putParam("first_tab_id", String.valueOf(getTabId(firstTabIndex)))
                    .putParam("item_id", "10")
                    .putParam("page_duration", String.valueOf(System.currentTimeMillis() - resumeTime));
            if (!inEditor) {
                // The is_auto flag comes from the creation arguments and is sent only when the
                // dialog was not opened in the editor.
                event.putParam("is_auto", String.valueOf(getArguments().getBoolean(IS_ENTER_MUSIC_LIBRARY_IS_AUTO, false)));
            }
            musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    private void closeDialog(boolean hasSelectMusic, BaseMusicEntity baseMusic, int categoryId, String sourceId) {
        // When the activity is gone or going away nothing is done at all, not even the dismiss.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            Debugger.logError(TAG, "cancel, activity is finish .");
            return;
        }
        // The state-loss variant lets the dismiss happen even after onSaveInstanceState.
        dismissAllowingStateLoss();
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null");
            return;
        }
        // This is the engine's current timeline, which holds the appended preview track, not the
        // timeline captured in setEditorEngine.
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            //去掉最后一条音轨
            int audioTrackCount = timeline.getAudioTrackCount();
            if (audioTrackCount != 0) {
                // The track appended by prepareAudioTrack is the last one; with four tracks, index
                // 3 is emptied and removed, and with no tracks nothing is removed.
                int audioTrackIndex = audioTrackCount - 1;
                IAudioTrack audioTrack = timeline.getAudioTrack(audioTrackIndex);
                if (audioTrack != null) {
                    audioTrack.removeAllClips();
                    timeline.removeAudioTrack(audioTrackIndex);
                }
            }
            //恢复其它音轨的静音状态
            storeOrRestoreTrackVolume(timeline, true);
        }
        // Clearing makes sure a later close cannot apply stale flags.
        trackMutedStates.clear();
        // Without a selection, playback stops and the timeline captured at setup is reloaded,
        // discarding any preview changes.
        if (!hasSelectMusic) {
            if (editorEngine.isPlaying()) {
                editorEngine.stop();
            }
            if (this.timeline != null) {
                editorEngine.loadTimeline(this.timeline, true);
            }
        }
        if (dialogListener != null) {
            dialogListener.onMusicDialogClosed(hasSelectMusic, fromTemplate, baseMusic, categoryId, sourceId);
        }
        FragmentActivity activity = getActivity();
        // Undoes the hiding that onResume does outside editor mode.
        if (activity instanceof EditorActivity) {
            ((EditorActivity) activity).getEditorContainer().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // DialogFragment.onStop hides its dialog; showing it again here keeps it visible after the
        // fragment is stopped.
        if (getDialog() != null) {
            getDialog().show();
        }
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * 更新窗口样式
     */
    private void updateWindowLayout() {
        // Height: a fixed dimension in editor mode; otherwise the screen height, with the status
        // bar height added when the navigation bar is hidden.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            if (inEditor) {
                attributes.height = (int) getResources().getDimension(R.dimen.editor_music_view_height);
            } else {
                if (ScreenUtils.isNavigationBarShown()) {
                    attributes.height = ScreenUtils.getScreenHeight();
                } else {
                    //全面屏情况下,弹窗需要伸展到StatusBar所在区域
                    attributes.height = ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight();
                }
            }
            // The dim flag is set with a dim amount of zero, so nothing behind the dialog is
            // visibly darkened.
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.dimAmount = 0;
            window.setAttributes(attributes);
            window.getDecorView().setBackgroundResource(R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AICaptionDialogAnimator);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the window size after a rotation, because the screen height used above
        // changes.
        ScreenUtils.setStatusBarContentMode(newConfig.orientation);
        updateWindowLayout();
    }

    /**
     * Records and mutes every existing audio track, then appends an empty track at the end;
     * closeDialog later removes it as the last track. A failed append is only logged, so the last
     * original track would be removed on close.
     */
    private void prepareAudioTrack() {
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is  null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            storeOrRestoreTrackVolume(timeline, false);
            IAudioTrack audioTrack = timeline.appendAudioTrack();
            if (audioTrack == null) {
                Debugger.logError(TAG, "create audioTrack fail!");
            }
        }
    }

    /**
     * With false, it records each track's muted flag and mutes it; with true, it applies the
     * recorded flags to the first size() tracks. Example: flags [false, true, false] recorded from
     * three tracks come back unchanged on restore, and a track that is now missing (null) is
     * skipped.
     */
    private void storeOrRestoreTrackVolume(ITimeline timeline, boolean isStore) {
        if (timeline == null) {
            Debugger.logError(TAG, "storeTrackVolume: timeline is null");
            return;
        }
        if (trackMutedStates != null) {
            // On restore the count comes from the saved list, not the timeline, so the appended
            // preview track is never touched by this loop.
            int trackCount = isStore ? trackMutedStates.size() : timeline.getAudioTrackCount();
            if (!isStore) {
                trackMutedStates.clear();
            }
            for (int i = 0; i < trackCount; i++) {
                IAudioTrack track = timeline.getAudioTrack(i);
                if (track != null) {
                    if (!isStore) {
                        trackMutedStates.add(track.isMuted());
                        track.setMuted(true);
                    } else {
                        Boolean muted = trackMutedStates.get(i);
                        if (muted != null) {
                            track.setMuted(muted);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMusicSelectedAt(BaseMusicEntity baseMusic, int categoryId, String sourceId, int position) {
        Debugger.logDebug(TAG, "onSelected categoryId = " + categoryId + ", sourceId = " + sourceId + ", entity = " + baseMusic);
        if (baseMusic != null) {
            // A category id of -1 is treated as no selection, so the timeline is reloaded even
            // though an entity is passed to the listener; a null entity is ignored and the dialog
            // stays open.
            if (categoryId == -1) {
                closeDialog(false, baseMusic, categoryId, sourceId);
            } else {
                closeDialog(true, baseMusic, categoryId, sourceId);
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only the down event of the back key closes the dialog, and returning true consumes it.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog(false, null, -1, null);
            return true;
        }
        return false;
    }

    /**
     * Called from closeDialog only when the activity is alive and the engine is set, after the
     * tracks and timeline have been restored.
     */
    public interface DialogListener {
        void onMusicDialogClosed(boolean hasSelectMusic, boolean fromTemplate, BaseMusicEntity baseMusic, int categoryId, String sourceId);
    }

    /**
     * Pages come from pageFragments; instead of attaching and detaching them as the base adapter
     * does, this adapter only shows and hides them, so page fragments keep their views.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        private ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.fragmentManager = fm;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments == null ? 0 : pageFragments.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Once the host is finishing or destroyed, no show transaction is committed, to avoid
            // fragment transactions on a dead activity.
            if (hostActivity.isFinishing()) {
                Debugger.logError(TAG, "instantiateItem, activity isFinishing");
                return fragment;
            }
            if (hostActivity.isDestroyed()) {
                Debugger.logError(TAG, "instantiateItem, activity isDestroyed");
                return fragment;
            }
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            Debugger.logDebug(TAG, "instantiateItem fragmentName = " + fragment.getClass().getSimpleName() + ", isVisible = " + fragment.isVisible() + ", hiden = " + fragment.isHidden());
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (hostActivity.isFinishing()) {
                Debugger.logError(TAG, "destroyItem, activity isFinishing");
                return;
            }
            if (hostActivity.isDestroyed()) {
                Debugger.logError(TAG, "destroyItem, activity isDestroyed");
                return;
            }
            Fragment fragment = pageFragments.get(position);
            // destroyItem does not call super, so the fragment is hidden but stays added to the
            // manager.
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns "sound_effect" for every index.
     */
    private String getTabId(int index) {
        return "sound_effect";
    }
}
