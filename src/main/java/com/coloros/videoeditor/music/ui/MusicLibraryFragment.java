/*
 * Shows a full-screen dialog over the editor that hosts an import-music child fragment, and while
 * it is open it mutes the timeline's existing audio tracks and appends one extra audio track. The
 * engine snapshot (timeline and position) taken in setEditorEngine and the trackEnabled flag are
 * read when the view is created, so the setters must run before the dialog is shown. Every exit
 * (back button, back key, a picked song, recreation) goes through dismissWithResult. It removes
 * the appended track, restores the saved mute flags, reloads the saved timeline on cancel, reports
 * to the DialogListener and makes the editor container visible again. Time spent on the page is
 * reported when the view is destroyed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.EditorStatistics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Music library page
 *
 */
public class MusicLibraryFragment extends DialogFragment implements DialogInterface.OnKeyListener,
        BaseFragment.OnMusicSelectListener<BaseMusicEntity> {
    private static final String TAG = "MusicLibraryFragment";

    /**
     * Passed to the import child as its source tag, so picks coming back through onMusicSelectedAt
     * can be traced to that tab.
     */
    private static final String TAG_IMPORT_MUSIC_FRAGMENT = "import_music";

    /**
     * The LinkedHashMap keeps the three tab keys in the order the static block puts them in.
     */
    private static LinkedHashMap<String, Integer> tabTitles = new LinkedHashMap<>();

    /**
     * Dialog call result Callback
     *
     */
    public interface DialogListener {
        /**
         * @param isSaved 是否确认选择了歌曲
         * @param isFromTemplate 是否来自模板
         * @param entity 选择的歌曲
         * @param categoryId 分类ID
         * @param sourceId 来源ID
         */
        void onDialogResult(boolean isSaved,boolean isFromTemplate,
                BaseMusicEntity entity, int categoryId, String sourceId);
    }

    /* Back button */
    private ImageView backImageView = null;
    /* Import tab fragment */
    private ImportMusicFragment importFragment = null;
    /**
     * Handed to the import child as its ready flag in initImportFragment, so it only reaches the
     * child if setTrackEnabled runs before onCreateView.
     */
    private boolean trackEnabled = false;
    /**
     * True only after ensureAudioTrack appended a track successfully; dismissWithResult removes
     * the last track once and resets it, so repeated dismiss calls never remove a second track.
     */
    private boolean audioTrackAppended = false;
    private EditorEngine editorEngine;
    /**
     * Timeline captured in setEditorEngine; on cancel it is reloaded into the engine, undoing
     * changes made while previewing.
     */
    private ITimeline timeline;
    private DialogListener dialogListener;
    /**
     * Engine position at the time setEditorEngine ran, passed to the import child.
     */
    private long currentPosition = 0;
    private boolean fromTemplate;
    /**
     * Holds each audio track's mute flag by track index, not a volume; filled by
     * storeTrackVolume(false) and replayed by storeTrackVolume(true).
     */
    private ArrayList<Boolean> trackVolumes = new ArrayList<>();
    private long resumeTime;
    private String importTab = "import";
    private LinkedList<String> pickerItems = new LinkedList<>();
    /**
     * importPickerItem forwards a pick only while this index is below the size of pickerItems.
     */
    private int pickerIndex = 0;
    private String source;
    private boolean autoPlay = true;
    private int tabIndex = 0;

    private FragmentActivity hostActivity;
    private View backView;

    /**
     * Options travel in the argument Bundle so they survive recreation; is_from_template is read
     * in onViewCreated and music_path_list in initImportFragment.
     */
    public static MusicLibraryFragment newInstance(ArrayList<String> startPaths,
            boolean isFromTemplate,String defaultTab,boolean isAutoEnterImport) {
        MusicLibraryFragment fragment = new MusicLibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("default_tab", defaultTab);
        bundle.putBoolean("is_from_template", isFromTemplate);
        bundle.putStringArrayList("music_path_list", startPaths);
        bundle.putBoolean("is_enter_music_library_is_auto", isAutoEnterImport);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.logDebug(TAG, "onCreate savedInstanceState:"+savedInstanceState);
        // On recreation the setter-provided fields are null again, so the dialog dismisses itself
        // at once; dismissWithResult then stops at its null-engine check and the listener is not
        // called.
        if(savedInstanceState != null) {
            dismissWithResult(false,null,-1,null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.music_library_fragment, container);
        initBackButton(contentView);
        // initImportFragment reads editorEngine, currentPosition and trackEnabled, so those
        // setters must have run before the view is created.
        initImportFragment();
        configureWindow();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touching outside does nothing; the back key is routed to onKey so it also goes through
        // dismissWithResult.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(this);
        }

        Bundle args = getArguments();
        if (args != null) {
            fromTemplate = args.getBoolean("is_from_template", false);
        }

        // Start of the page-duration measurement reported in onDestroyView.
        enterTime = SystemClock.elapsedRealtime();
        initData();
        hostActivity = getActivity();

    }

    @Override
    public void onResume() {
        // Wall-clock time of the latest resume. enterTime uses elapsedRealtime instead.
        resumeTime = System.currentTimeMillis();
        super.onResume();
        FragmentActivity hostActType = getActivity();
        // The editor container is hidden while the library is in front; dismissWithResult makes it
        // visible again.
        if (hostActType instanceof EditorActivity) {
            ((EditorActivity) hostActType).getEditorContainer().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity host = getActivity();
        // enterTime stays 0 until onViewCreated runs, so a view that was never set up reports
        // nothing.
        if (host instanceof EditorActivity && enterTime != 0) {
            EditorActivity activity = (EditorActivity) host;
            EditorStatistics statistics = activity.getEditorStatistics();
            StatisticsEvent event = statistics.createEvent("duration");
            // For example, entering at elapsed time 10000 ms and destroying the view at 25500 ms
            // reports page_duration "15500".
            long duration = SystemClock.elapsedRealtime() - enterTime;
            event.putParam("page_duration", String.valueOf(duration));
            event.putParam("is_aicreate", String.valueOf(activity.isAiCreate()));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from super.show, such as the one thrown once the manager's state is saved,
        // is logged and swallowed, so the dialog simply does not appear.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            Debugger.logError(TAG, "show, state error.");
        }
    }

    /**
     * Set up the engine
     *
     */
    public void setEditorEngine(EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
        // With a null engine the previous timeline and position are kept, and later
        // engine-dependent steps log and return.
        if (this.editorEngine != null) {
            timeline = this.editorEngine.getCurrentTimeline();
            currentPosition = this.editorEngine.getCurrentPosition();
        }
    }

    /**
     * 设置音乐轨道是否开启，并追加一条新的音频轨道
     */
    public void setTrackEnabled(boolean enabled) {
        this.trackEnabled = enabled;
        // Needs the engine already set; otherwise ensureAudioTrack logs and neither mutes nor
        // appends anything.
        ensureAudioTrack();
    }

    /**
     * 设置来源
     */
    public void setSource(String source) {
        this.source = source;
    }

    private void initBackButton(View contentView) {
        backView = contentView.findViewById(R.id.btn_music_library_back);
        backView.setOnClickListener(view -> onBackClick(view));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backView.getLayoutParams();
        // The top margin is status bar height plus the app bar margin, because configureWindow
        // makes the bars transparent and the content would otherwise sit under the status bar.
        params.topMargin = WindowUtils.getStatusBarHeight(getContext()) + getResources()
                .getDimensionPixelOffset(com.coloros.common.R.dimen.common_app_bar_margin);
        backView.setLayoutParams(params);
    }

    /**
     * 退出当前界面
     */
    private void onBackClick(View view) {
        // Cancels with no song and category -1, the same result the back key gives.
        dismissWithResult(false, null, -1, null);
        clearState();
    }

    /**
     *  初始化导入fragment
     */
    private void initImportFragment() {
        ArrayList<String> receivePathList = null;
        if (getArguments() != null) {
            receivePathList = getArguments().getStringArrayList("music_path_list");
        }
        // With no arguments the child receives a null path list.
        importFragment = ImportMusicFragment.newInstance(receivePathList);
        importFragment.setEditorEngine(editorEngine);
        importFragment.setPosition(currentPosition);
        importFragment.setReady(trackEnabled);
        importFragment.setSourceName(importTab);
        importFragment.setSourceTag(TAG_IMPORT_MUSIC_FRAGMENT);
        importFragment.setMusicSelectListener(this);
        // commitAllowingStateLoss keeps the add from throwing if the host state has already been
        // saved.
        getChildFragmentManager().beginTransaction().add(R.id.import_music_fragment, importFragment).commitAllowingStateLoss();
    }

    public void clearState() {
    }

    private void initData() {
    }

    private void dismissWithResult(boolean isSave, BaseMusicEntity musicItem, int categoryId,
            String source) {
        // When the activity is gone nothing happens at all: the dialog is not dismissed and the
        // listener is not called.
        if(getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            Debugger.logError(TAG, "cancel, activity is finish .");
            return;
        }

        // Dismissal happens before the engine checks, so with a null engine the dialog closes but
        // the listener is not notified and the editor container stays hidden.
        dismissAllowingStateLoss();
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            int trackCount = timeline.getAudioTrackCount();
            // The appended track is taken to be the last one; with 3 tracks, index 2 is emptied
            // and then removed.
            if (audioTrackAppended && trackCount != 0) {
                audioTrackAppended = false;
                int lastIndex = trackCount - 1;
                IAudioTrack lastTrack = timeline.getAudioTrack(lastIndex);
                if (lastTrack != null) {
                    lastTrack.removeAllClips();
                    timeline.removeAudioTrack(lastIndex);
                }
            }
            // Runs after the removal, so the recorded flags line up with the original tracks;
            // recorded [false, true] unmutes track 0 and mutes track 1.
            storeTrackVolume(timeline, true);
        }
        // Emptied so a later storeTrackVolume(false) starts from a fresh list.
        trackVolumes.clear();

        // On cancel, playback is stopped and the timeline captured in setEditorEngine is loaded
        // back, discarding preview edits.
        if (!isSave) {
            if (editorEngine.isPlaying()) {
                editorEngine.stop();
            }
            if (this.timeline != null) {
                editorEngine.loadTimeline(this.timeline, true);
            }
        }
        if (dialogListener != null) {
            // A non-null song can arrive with isSaved false when onMusicSelectedAt receives
            // category -1.
            dialogListener.onDialogResult(isSave,fromTemplate, musicItem, categoryId, source);
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof EditorActivity) {
            ((EditorActivity) activity).getEditorContainer().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (importFragment != null) {
            // Stops the child's preview playback when the dialog loses the foreground.
            importFragment.pausePlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getDialog() != null) {
            // DialogFragment hides its dialog in onStop; showing it again keeps the dialog
            // displayed across a stop.
            getDialog().show();
        }
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    private void configureWindow() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // When the navigation bar is hidden, its height is added so the bottom-gravity window
            // reaches the screen edge, for example 2400 + 126 = 2526 px.
            if (ScreenUtils.isNavigationBarShown()) {
                layoutParams.height = ScreenUtils.getScreenHeight();
            }else{
                layoutParams.height = ScreenUtils.getScreenHeight() + ScreenUtils.getNavigationBarHeight(getContext());
            }
            // The dim flag is set with amount 0, so nothing behind the window is visibly dimmed.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.0f;
            window.setAttributes(layoutParams);
            window.getDecorView().setBackgroundResource(R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AICaptionDialogAnimator);
            ScreenUtils.setTransparentBars(window, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen metrics are reloaded first so configureWindow computes the height for the new
        // orientation.
        ScreenUtils.loadScreenMetrics(requireContext());
        configureWindow();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down of BACK dismisses; returning true consumes it so the dialog's default
        // cancel does not also run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            dismissWithResult(false, null, -1, null);
            return true;
        }
        return false;
    }

    private void ensureAudioTrack() {
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is  null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            // Mute flags are recorded and tracks muted before appending, so the new track is
            // neither recorded nor muted.
            storeTrackVolume(timeline, false);
            IAudioTrack track = timeline.appendAudioTrack();
            if (track == null) {
                Debugger.logError(TAG, "create audioTrack fail!");
            } else {
                audioTrackAppended = true;
            }
        }
    }

    private void storeTrackVolume(ITimeline timeline, boolean isRestore) {
        if (timeline == null) {
            Debugger.logError(TAG, "storeTrackVolume: timeline is null");
            return;
        }
        if(trackVolumes == null) {
            return;
        }
        // Storing uses the live track count; restoring uses the recorded count, so the appended
        // track is not touched even if it is still present.
        int size = isRestore ? trackVolumes.size() : timeline.getAudioTrackCount();
        if (!isRestore) {
            trackVolumes.clear();
        }
        for (int i = 0; i < size; i++) {
            IAudioTrack audioTrack = timeline.getAudioTrack(i);
            if (audioTrack != null) {
                if (!isRestore) {
                    // The old flag is recorded before muting so the restore pass can put it back.
                    trackVolumes.add(audioTrack.isMuted());
                    audioTrack.setMuted(true);
                } else {
                    Boolean oldMuted = trackVolumes.get(i);
                    if (oldMuted != null) {
                        audioTrack.setMuted(oldMuted.booleanValue());
                    }
                }
            }
        }
    }


    static {
        // Maps each tab key to its title string resource.
        tabTitles.put("collect_music", R.string.my_collection);
        tabTitles.put("music_lib", R.string.editor_music_library);
        tabTitles.put("import_local", R.string.editor_video_music_import_music);
    }

    @Override
    public void onMusicSelectedAt(BaseMusicEntity item, int categoryId, String sourceId,
            int position) {
            Debugger.logDebug(TAG, "onSelected categoryId = " + categoryId + ", sourceId = " +
                sourceId + ", entity = " + item);
        if(item != null) {
            // A null item is ignored and the dialog stays open; category -1 closes it as not saved
            // while still passing the song.
            if(categoryId == -1) {
                dismissWithResult(false, item, categoryId, sourceId);
            } else{
                dismissWithResult(true, item, categoryId, sourceId);
            }
        }
    }

    public void importPickerItem(PickerUtils.PickerItemInfo info) {
        // Stops any pick from being forwarded unless pickerItems has an entry at pickerIndex.
        if (pickerIndex >= pickerItems.size()) {
            return;
        }
        importFragment.onPickerItemSelected(info);
    }

    /********************************* data statistic *****************************************/
    public long enterTime;
}
