/*
 * Turns a finished pick into the editor's input in stages that move between threads.
 * processMaterialPickImport runs on the main thread; processPicker and each convertNextFile run as
 * thread-pool jobs; the converter's finish callback schedules the next job; and reportConvertTime
 * posts onMediaImport back to mainHandler. The stages share mConvertFiles and mConvertIndex, which
 * only resetConvertState and processPicker rebuild, and convertCancelled, which the finish
 * callback and the posted import check so that a cancelled or destroyed page stops there.
 * loadingDismissed gates new imports, so none can start while the previous import's dialog is
 * pending or up. Subclasses fill in the hooks, chiefly processPickerList and onDoGoEditor.
 */
package com.coloros.videoeditor.picker;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IConvertTimeoutListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConvertListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConverter;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.fragment.BaseMaterialListFragment;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the picker's pages (media, template media, audio, AI editor): the media list of
 * BaseMaterialListFragment whose import picker collects PickerItemInfo items, the second type
 * being what the picker imports into (Object, or the template for template media).
 *
 * It carries the import after the pick: the picker's done button (onPickDone) leads to
 * processMaterialPickImport, which shows the loading dialog and runs processPicker; that walks
 * the picked files through the convert chain (convertNextFile / onConvertFinished), and at its end
 * reportConvertTime hands the picked items to onMediaImport, which builds the PickerItemInfo list
 * and its timeline (processPickerList) and goes on through onDoGoEditor.
 */
public abstract class BaseMaterialFragment<V> extends BaseMaterialListFragment<List<PickerUtils.PickerItemInfo>, V>
        implements IFileConvertListener, IConvertTimeoutListener {

    private static final String TAG = "BaseMaterialFragment";

    /**
     * Told when the selection bar is shown, with the bottom padding the host keeps clear for it.
     */
    public interface BottomBarCallback {
        /**
         * Called from showSelectionBar, always with shown true and the padding measured in
         * onCreate.
         */
        void onBottomBarChanged(boolean shown, int bottomPadding);
    }

    /**
     * One file of a conversion batch: the source, the converted file, its thumbnail, the media
     * type that decides whether it is converted, its duration once converted, and whether its
     * conversion failed.
     */
    public class ConvertFileInfo {
        public String srcPath;
        /**
         * Set just before a conversion starts, inside the convert folder of the app's files
         * directory. It stays null for files that skip conversion, and onMediaImport uses that to
         * decide needConvert.
         */
        public String dstPath;
        public String thumbnailPath;
        public int type;
        /**
         * Read from the source for type 4 items in processPicker, then replaced by the output's
         * duration after a successful conversion when that value is positive.
         */
        public long duration;
        /**
         * Set when convertFile refuses to start or the finish callback reports a non-zero code;
         * onMediaImport leaves such items out.
         */
        public boolean failed;
        /**
         * The picked item this entry came from; findConvertInfo matches on this reference, not on
         * the path.
         */
        public MediaItem mediaItem;
    }

    // ---- convert chain ----
    /** The picked files of the current import, walked from mConvertIndex. */
    protected ArrayList<ConvertFileInfo> mConvertFiles = new ArrayList<>();
    /**
     * Index of the file being converted or checked next. convertNextFile puts it back to 0 at the
     * end of the batch, which isImportFinished also counts as finished.
     */
    protected int mConvertIndex = 0;
    /**
     * Wall-clock start of the chain, set in processPicker; the difference at the end is the
     * reported convert_time.
     */
    protected long mConvertStartTime = 0L;
    /**
     * Created lazily by initConverter and kept across imports; only onDestroy releases it.
     */
    protected IFileConverter mVideoConverter;
    /** The picked items the running import hands to onMediaImport at the end of the chain. */
    protected List<MediaItem> convertMediaItems = new ArrayList<>();
    /**
     * The latest pool job of the chain. Each step replaces it, and the cancelling paths cancel
     * whichever job is current.
     */
    protected Future<Void> convertJob;
    /** Set when the import is given up; the convert chain then goes no further. */
    protected volatile boolean convertCancelled = false;
    protected long convertStartNanos = 0L;
    /** Set while the editor is being opened for the current import. */
    protected AtomicBoolean editorLaunching = new AtomicBoolean(false);

    // ---- progress of the import shown in the loading dialog ----
    protected CustomAlertDialog loadingDialog;
    /** False while a loading dialog of an earlier import has not been dismissed yet. */
    protected boolean loadingDismissed = true;
    /**
     * String.format fills this with progressValue when updateProgress sets the title, so it may
     * carry one integer placeholder.
     */
    protected String loadingMessage;
    /** Where the progress of the conversion starts (after downloads) and the value shown. */
    protected int progressBase = 0;
    /**
     * Only rises within an import: setImportProgress keeps the larger of the old value and the new
     * one capped at 100, and resetConvertState zeroes it.
     */
    protected int progressValue = 0;
    /** Conversion steps of the import: how many files convert, the current one, the last seen index. */
    protected int maxStep = 1;
    /**
     * maxStep, declared above, never drops below 1: processPicker sets it to the larger of 1 and
     * the number of type 4 items, so two such items and a photo give 2, and photos alone give 1.
     */
    protected double currentStep = 0d;
    protected int lastIndex = -1;

    // ---- import timing and template/material download state ----
    protected long importStartTime = 0L;
    /**
     * Stamped in onMediaImport once the timeline is built, just before the editor is opened.
     */
    protected long importEndTime = 0L;
    /**
     * Stamped by prepareDownload when a download the import waits for begins.
     */
    protected long loadStartTime = 0L;
    protected long requestStartTime = 0L;
    /** The template or material the import needs is still downloading. */
    protected boolean mIsDownloading = false;
    /** The import was asked for while the download ran; the download's end resumes it. */
    protected boolean importReady = false;
    /**
     * Cleared by prepareDownload at the start of each download.
     */
    protected boolean downloadFailed = false;

    // ---- entry extras ----
    protected long unlockMaterialId = -1L;
    protected TaskDecoratorInfo taskDecoratorInfo;
    protected String jumpFeedId;
    protected String enterSource;
    protected boolean isAiTemplate = false;
    protected boolean aiTemplateReady = false;
    protected boolean pendingGoEditor = false;
    protected int mTemplateMultipleType = -1;
    protected int mRecommendId = -1;
    protected boolean mIsThemePlay = false;
    /** The page is being rebuilt from saved state. */
    protected boolean isRestoring = false;
    /** A material download put off until the user goes on (needDownloadOnGo) or to be redone. */
    protected boolean needDownloadOnGo = false;
    protected boolean needRedownload = false;
    /** A subtitle of the story guide is still to come. */
    protected boolean pendingSubtitle = false;
    /** The pick was opened from a guide. */
    protected boolean guideFlag = false;
    protected int mEditorMusicId = -1;

    // ---- bottom bar ----
    protected BottomBarCallback bottomBarCallback;
    /**
     * The navigation bar height taken in onCreate when a host activity is attached, else 0; it is
     * what BottomBarCallback receives.
     */
    protected int bottomPadding = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The padding is measured only when a host activity is attached; otherwise it stays 0.
        if (hostActivity != null) {
            bottomPadding = ScreenUtils.getNavigationBarHeightIfShown();
        }
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A non-null bundle means the page is being rebuilt; subclasses read isRestoring.
        isRestoring = savedInstanceState != null;
        // Lets a subclass fix the mode; the default getMaterialMode returns the field, so this
        // assignment leaves it unchanged.
        materialMode = getMaterialMode();
        return view;
    }

    /**
     * The pick mode (1 single replace, 2 import, 3 from a special entry...); the page's argument
     * unless the page fixes it.
     */
    protected int getMaterialMode() {
        return materialMode;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runs the base setup first, then the argument-free hook for subclasses.
        super.initData(savedInstanceState);
        initData();
    }

    /**
     * Page data set up after the base's initData.
     */
    protected void initData() {
    }

    /**
     * The loading dialog of an import closes once the next page covers the picker.
     */
    @Override
    public void onStop() {
        super.onStop();
        // dismissConvertDialog also sets loadingDismissed, so a delayed show that runs after stop
        // displays nothing and a new import is allowed.
        dismissConvertDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so that a converter callback or a posted import arriving during teardown stops
        // early.
        convertCancelled = true;
        if (convertJob != null) {
            convertJob.cancel();
            convertJob = null;
        }
        // The converter is cancelled before it is released and then dropped, so a later
        // initConverter would create a fresh one.
        if (mVideoConverter != null) {
            mVideoConverter.cancelConvert();
            mVideoConverter.release();
            mVideoConverter = null;
        }
        // Also nulls loadingDialog, so any later show creates a new dialog instead of reusing this
        // one.
        dismissDialogs();
    }

    // ---- hooks the base list calls ----

    @Override
    protected boolean isMaterialLoadComplete() {
        return true;
    }

    @Override
    public void onTabChanged(int position) {
    }

    @Override
    protected void onTimelineScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    protected void onTimelineScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * Whether the item can be picked; the states getItemValue gives are told to the user.
     */
    @Override
    public boolean isItemCheckable(MediaItem mediaItem) {
        // States are checked in order. State 8 is refused silently; states 1, 2, and 4 or 256 are
        // refused with a toast; any other state, 0 included, can be picked.
        int state = mediaItem.getState();
        if (state == 8) {
            return false;
        } else if (state == 1) {
            ScreenUtils.showToast(getContext(), com.coloros.videoeditor.gallery.R.string.material_format_not_support_import);
            return false;
        } else if (state == 2) {
            ScreenUtils.showToast(getContext(), com.coloros.videoeditor.gallery.R.string.editor_add_video_time_too_short);
            return false;
        } else if (state == 4 || state == 256) {
            ScreenUtils.showToast(getContext(), com.coloros.videoeditor.gallery.R.string.editor_import_too_short);
            return false;
        }
        return true;
    }

    @Override
    protected void showPickerBar(int selCount) {
        super.showPickerBar(selCount);
        // On the make-same flow, the guide hook fires on every bar update that has three or more
        // items picked, starting with the third pick.
        if (isMakeSameVideo && selCount >= 3) {
            onGuideShown(selCount);
        }
        showSelectionBar();
    }

    /**
     * The selection bar is showing: tells the host.
     */
    protected void showSelectionBar() {
        if (bottomBarCallback != null) {
            bottomBarCallback.onBottomBarChanged(true, bottomPadding);
        }
    }

    @Override
    protected void onInitMaterialView() {
        super.onInitMaterialView();
        // Runs after the base has built the views. Each step below checks timelineAdapter,
        // timelineRecyclerView or materialImportPicker for null before using them.
        onViewInit(contentView);
        initSelectionState();
        updateBottomPadding();
        onPickerAttached();
    }

    /**
     * The picker's view is in place; contentView is the host's content.
     */
    protected void onViewInit(View contentView) {
    }

    /**
     * Sets how the media list shows selection, for this page's mode.
     */
    protected void initSelectionState() {
        if (timelineAdapter != null) {
            timelineAdapter.setShowSelectAll(allowsSelectAll());
        }
    }

    /**
     * Keeps the list clear of the host's bottom bar, or of the import picker where it shows.
     */
    protected void updateBottomPadding() {
        if (timelineRecyclerView != null) {
            // The bottom padding is pickerHeight while the picker's view is visible, and
            // getPickerPadding() otherwise; left, top and right padding are kept.
            timelineRecyclerView.setPadding(timelineRecyclerView.getPaddingLeft(), timelineRecyclerView.getPaddingTop(),
                    timelineRecyclerView.getPaddingRight(), materialImportPicker != null
                    && materialImportPicker.getPickViewVisibility() == View.VISIBLE ? pickerHeight : getPickerPadding());
        }
    }

    /**
     * The import picker is attached under the list.
     */
    protected void onPickerAttached() {
    }

    /**
     * The make-same guide of the picker shows for count picked items.
     */
    protected void onGuideShown(int count) {
    }

    @Override
    protected void refreshPickerBar(boolean autoShowBar) {
        super.refreshPickerBar(autoShowBar);
        // The flag passed is the inverse of autoShowBar; refreshSelectedCount in this class
        // ignores it and pushes the same count either way.
        refreshSelectedCount(!autoShowBar);
    }

    /**
     * Pushes the picked count to the list.
     */
    protected void refreshSelectedCount(boolean isSelectedOnly) {
        if (timelineAdapter != null) {
            // Without a picker the list is told 0.
            timelineAdapter.setSelectedCount(materialImportPicker == null ? 0 : materialImportPicker.getSelectedCount());
        }
    }

    /**
     * Redraws the list's selection after the picks changed outside it.
     */
    protected void refreshSelection() {
        refreshSelectedCount(true);
        if (timelineAdapter != null) {
            timelineAdapter.refreshItemSelection();
        }
    }

    /** Whether the list offers selecting a whole date group. */
    protected boolean allowsSelectAll() {
        // Defaults to the base list's multi-select setting.
        return allowsMultiSelect();
    }

    /** Whether a file at path may be listed and picked. */
    protected boolean acceptsPath(String path) {
        // By default only null or empty paths are refused.
        return !TextUtils.isEmpty(path);
    }

    /** Whether picked material can be added to the pick now. */
    protected boolean canAddMaterial() {
        return true;
    }

    /** Whether the pick was opened from the editor's advanced import. */
    protected boolean isImportFromAdvance() {
        return false;
    }

    protected boolean isCameraEnabled() {
        return false;
    }

    protected boolean isClipSelectMode() {
        return false;
    }

    protected boolean isTemplateMode() {
        return false;
    }

    /** Whether tapping an item opens its preview. */
    protected boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public void onMediaItemClick(MediaItem item, int position, View itemView, List<MediaItem> currentList) {
        // With previews off, the tap goes to onItemClick and the base handler is skipped.
        if (!isPreviewEnabled()) {
            onItemClick(item, position);
            return;
        }
        super.onMediaItemClick(item, position, itemView, currentList);
    }

    /**
     * An item was tapped where no preview opens.
     */
    public void onItemClick(MediaItem item, int position) {
    }

    // ---- the import picker's callbacks ----

    @Override
    public void onItemSelected(MediaItem item, int mediaPosition) {
        // The base's onItemSelected is not called here; only the bar is refreshed, with auto-show
        // on.
        refreshPickerBar(true);
    }

    @Override
    public void onItemUnselected(int mediaPosition, MediaItem item) {
        super.onItemUnselected(mediaPosition, item);
        // The hooks run after the base removal, and the count is the picker's new count, or 0
        // without a picker.
        onItemRemoved(item, mediaPosition);
        onItemCountUpdated(materialImportPicker == null ? 0 : materialImportPicker.getSelectedCount());
    }

    /** An item left the pick at index. */
    public void onItemRemoved(MediaItem item, int index) {
    }

    /** The number of picked items changed. */
    public void onItemCountUpdated(int count) {
    }

    /** The import failed with errorCode. */
    public void onImportError(int errorCode) {
    }

    /** Puts the list back to its top. */
    protected void resetScrollPosition() {
        if (timelineRecyclerView != null) {
            timelineRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onPickDone(List<MediaItem> items) {
        // The base handles the pick before the import is tried.
        super.onPickDone(items);
        // A template whose timeline still loads (or failed to) takes the pick in onMediaImport.
        if (!processMaterialPickImport() && isTemplateMode() && mIsDownloading) {
            onMediaImport(items);
        }
    }

    // ---- the import ----

    /**
     * Starts the import of the picked items. Returns true when the import was started.
     */
    protected boolean processMaterialPickImport() {
        if (materialImportPicker == null) {
            return false;
        }
        List<MediaItem> selected = materialImportPicker.getSelectedItems();
        if (selected == null || selected.isEmpty()) {
            return false;
        }
        // A dialog still pending or up from an earlier import refuses this one, so two imports
        // never share mConvertFiles and mConvertIndex at once.
        if (!loadingDismissed) {
            Debugger.logError(TAG, "processMaterialPickImport, the last loading is not dismissed");
            return false;
        }
        // Resets the progress and the chain, clears the editor guard, and schedules the dialog to
        // appear after 500 ms. showLoading marks loadingDismissed false, which blocks any
        // overlapping import from here on.
        resetConvertState();
        editorLaunching.set(false);
        showLoadingDialog(500);
        convertStartNanos = System.nanoTime();
        // processPicker runs on the pool, so duration reads and conversion starts stay off the
        // main thread.
        convertJob = BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                processPicker();
                return null;
            }
        });
        return true;
    }

    /**
     * Clears the progress and the convert chain for a new import.
     */
    protected void resetConvertState() {
        progressBase = 0;
        progressValue = 0;
        maxStep = 1;
        currentStep = 0d;
        lastIndex = -1;
        mConvertIndex = 0;
        mConvertFiles.clear();
        convertCancelled = false;
    }

    /**
     * Builds the batch from the picked items and walks it through the convert chain.
     */
    protected void processPicker() {
        // Reads the picker again instead of using onPickDone's list. The copy keeps later
        // selection changes out of this import.
        List<MediaItem> selected = materialImportPicker == null ? null : materialImportPicker.getSelectedItems();
        convertMediaItems = selected == null ? new ArrayList<MediaItem>() : new ArrayList<>(selected);
        mConvertFiles.clear();
        mConvertIndex = 0;
        int convertCount = 0;
        for (MediaItem item : convertMediaItems) {
            // Items without a file path get no ConvertFileInfo; onMediaImport then finds no info
            // for them and lists them with their own path.
            if (item == null || TextUtils.isEmpty(item.getFilePath())) {
                continue;
            }
            ConvertFileInfo info = new ConvertFileInfo();
            info.mediaItem = item;
            info.srcPath = item.getFilePath();
            info.type = item.getMediaType();
            // Only type 4 items count toward conversion and have their duration read now; other
            // items are listed but skipped by convertNextFile.
            if (info.type == 4) {
                info.duration = FileConvertUtil.getVideoFileDuration(info.srcPath);
                convertCount++;
            }
            mConvertFiles.add(info);
        }
        maxStep = Math.max(1, convertCount);
        onImportResult(convertCount);
        // The converter is made only when something may need converting, and the listeners are set
        // on every import because the converter persists. If it cannot be made, mVideoConverter
        // stays null and convertNextFile skips every file, so the import goes on with the sources.
        if (convertCount > 0 && initConverter()) {
            mVideoConverter.setFileConvertListener(this);
            mVideoConverter.setConvertorTimeoutListener(this);
        }
        mConvertStartTime = System.currentTimeMillis();
        // Starts the chain on this pool thread; when no file starts converting, it runs straight
        // through to reportConvertTime.
        convertNextFile();
    }

    /**
     * Told how many picked files go through the conversion.
     */
    protected void onImportResult(int resultCount) {
    }

    protected boolean initConverter() {
        // Reuses the converter from an earlier import.
        if (mVideoConverter != null) {
            return true;
        }
        EditorEngineGlobalContext engine = EditorEngineGlobalContext.getInstance();
        if (engine == null) {
            return false;
        }
        mVideoConverter = engine.createFileConverter();
        if (mVideoConverter == null) {
            return false;
        }
        // Both branches pass an application context, the app's own when the fragment is detached.
        mVideoConverter.initConvertor(getContext() == null ? BaseApplication.getAppContext() : getContext().getApplicationContext());
        return true;
    }

    /**
     * Walks mConvertFiles from mConvertIndex until a conversion starts (true; onConvertFinished
     * goes on), or to the end of the batch, where the total time goes to reportConvertTime (false).
     * A video is converted when it needs it (FileConvertUtil.needConvert); its output goes next to
     * the app's files.
     */
    protected boolean convertNextFile() {
        // At the end of the batch mConvertIndex goes back to 0 before the report, and
        // isImportFinished treats that as finished.
        if (mConvertIndex >= mConvertFiles.size()) {
            Debugger.logDebug(TAG, "All convert complete");
            mConvertIndex = 0;
            reportConvertTime(System.currentTimeMillis() - mConvertStartTime);
            return false;
        }
        ConvertFileInfo info = mConvertFiles.get(mConvertIndex);
        // Skipped without converting: null entries, items other than type 4, a missing converter,
        // an empty source, or a file needConvert reports as not needing conversion. Such entries
        // keep a null dstPath.
        if (info == null || info.type != 4 || mVideoConverter == null || TextUtils.isEmpty(info.srcPath)
                || !FileConvertUtil.needConvert(info.srcPath, getConvertContext())) {
            mConvertIndex++;
            // The method recurses once per skipped file, so a batch of n skipped files nests n
            // calls deep before it reaches the end.
            return convertNextFile();
        }
        File dir = new File(FileUtil.getFilesDirPath(), "convert");
        // If the directory cannot be made, this file is skipped without being marked failed, so
        // its source is imported instead.
        if (!dir.exists() && !dir.mkdirs()) {
            Debugger.logError(TAG, "convert directory make failed!");
            mConvertIndex++;
            return convertNextFile();
        }
        String name = new File(info.srcPath).getName();
        // The millisecond prefix keeps outputs of same-named sources apart: a source /x/clip.mp4
        // becomes convert/<current millis>_clip.mp4.
        info.dstPath = new File(dir, System.currentTimeMillis() + "_" + name).getPath();
        // Converts the whole file, from 0 to Long.MAX_VALUE. A result of 0 means the conversion
        // started, and onConvertFinished continues the chain.
        int result = mVideoConverter.convertFile(info.srcPath, info.dstPath, 0, Long.MAX_VALUE, false, true, true);
        // If the start fails, any partial output is removed, the file is marked failed so
        // onMediaImport leaves it out, and the chain moves to the next file.
        if (result != 0) {
            if (FileUtil.isPathExists(info.dstPath)) {
                new File(info.dstPath).delete();
            }
            info.failed = true;
            mConvertIndex++;
            return convertNextFile();
        }
        // Returning true ends the current pool job; the chain resumes only from onConvertFinished.
        return true;
    }

    private android.content.Context getConvertContext() {
        return getContext() == null ? BaseApplication.getAppContext() : getContext().getApplicationContext();
    }

    @Override
    public void onConvertFinished(String dstFile, int errCode) {
        // A cancelled import ignores late results and leaves mConvertIndex as it is.
        if (convertCancelled) {
            return;
        }
        // mConvertIndex still points at the file whose conversion just ended, because
        // convertNextFile advances only past skipped or failed files.
        ConvertFileInfo info = mConvertIndex < mConvertFiles.size() ? mConvertFiles.get(mConvertIndex) : null;
        if (info != null) {
            if (errCode == 0) {
                // The output's duration replaces the source's only when it is positive; otherwise
                // the value read in processPicker stays.
                long duration = FileConvertUtil.getVideoFileDuration(dstFile);
                if (duration > 0) {
                    info.duration = duration;
                }
            } else {
                info.failed = true;
            }
        }
        mConvertIndex++;
        // The next step is handed to the pool instead of running in this callback. The new job
        // replaces convertJob, so a cancel reaches it.
        convertJob = BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                convertNextFile();
                return null;
            }
        });
    }

    @Override
    public void onConvertProgress(int progress) {
    }

    @Override
    public void onConvertTimeout(String uri) {
        // deleteCurrentConvertFile removes the output of the file at mConvertIndex. The rest of
        // the cancel is posted to the main thread because it dismisses the dialog, and it sets
        // convertCancelled so no later callback goes on.
        if (mVideoConverter != null) {
            mVideoConverter.cancelConvert();
        }
        deleteCurrentConvertFile();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelConvertLoadingDialog();
            }
        });
    }

    /**
     * Stops the running conversion and removes its partial output.
     */
    protected void deleteCurrentConvertFile() {
        if (mVideoConverter != null) {
            mVideoConverter.cancelConvert();
        }
        // Only the output at the current index is removed; outputs of files that finished earlier
        // stay.
        if (mConvertIndex < mConvertFiles.size()) {
            ConvertFileInfo info = mConvertFiles.get(mConvertIndex);
            if (info != null && !TextUtils.isEmpty(info.dstPath) && FileUtil.isPathExists(info.dstPath)) {
                new File(info.dstPath).delete();
            }
        }
    }

    /**
     * End of the convert chain: reports its time and hands the picked items on, on the main thread.
     */
    protected void reportConvertTime(long time) {
        Debugger.logDebug(TAG, "reportConvertTime:" + time);
        // The event carries the media_import name, convert_time in milliseconds as a string, and
        // whatever addExtraParams adds.
        StatisticsEvent event = buildStatisticsEvent(null, null);
        event.putParam("convert_time", String.valueOf(time));
        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event));
        // Captured on the pool thread, so the posted runnable hands on this list even if a new
        // import replaces the field.
        final List<MediaItem> items = convertMediaItems;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled import or a finishing host drops the result here.
                if (convertCancelled || hostActivity == null || hostActivity.isFinishing()) {
                    return;
                }
                onMediaImport(items);
            }
        });
    }

    /**
     * True once the convert chain has walked every picked file.
     */
    protected boolean isImportFinished() {
        // Also true before any import has run, since mConvertIndex starts at 0.
        return mConvertIndex == 0 || mConvertIndex >= mConvertFiles.size();
    }

    /**
     * The picked items are imported: builds the PickerItemInfo list (converted files in place of
     * their sources, failed ones left out) and the timeline from it, then goes on to the editor.
     */
    public void onMediaImport(List<MediaItem> mediaItems) {
        // The shared list from PickerUtils is emptied and refilled, so whatever an earlier import
        // left there is gone.
        ArrayList<PickerUtils.PickerItemInfo> pickerList = PickerUtils.getPickedItems();
        pickerList.clear();
        int failed = 0;
        for (MediaItem item : mediaItems) {
            // A failed item is counted and left out. Items that were never converted keep their
            // source path.
            ConvertFileInfo info = findConvertInfo(item);
            if (info != null && info.failed) {
                failed++;
                continue;
            }
            PickerUtils.PickerItemInfo itemInfo = new PickerUtils.PickerItemInfo();
            itemInfo.srcFilePath = item.getFilePath();
            // With a dstPath, the converted file is used and needConvert is true; otherwise the
            // source path is used and needConvert is false.
            itemInfo.path = info != null && !TextUtils.isEmpty(info.dstPath) ? info.dstPath : item.getFilePath();
            itemInfo.needConvert = info != null && !TextUtils.isEmpty(info.dstPath);
            itemInfo.fileSystemPath = item.getSubtitle();
            // Type 4 maps to mediaType 0, and every other type to 1.
            itemInfo.mediaType = item.getMediaType() == 4 ? 0 : 1;
            itemInfo.width = item.getWidth();
            // Width and height come straight from the item. For the duration below, a LocalVideo
            // of 3000 ms with no positive converted duration gives 3000000, the millis times 1000.
            itemInfo.height = item.getHeight();
            // A photo has no length here (PickerUtils gives it its default); a video its own.
            itemInfo.duration = info != null && info.duration > 0 ? info.duration
                    : item instanceof LocalVideo ? ((LocalVideo) item).getDurationMillis() * 1000L : 0;
            itemInfo.labelNames = item.getTags();
            pickerList.add(itemInfo);
        }
        // The whole-batch message shows when every item failed, as with 3 of 3; 1 of 3 shows the
        // partial one.
        if (failed > 0) {
            ScreenUtils.showToast(getContext(), failed >= mediaItems.size()
                    ? R.string.picker_convert_failed : R.string.picker_some_convert_failed);
        }
        // With nothing left to open, the import is cancelled and the dialog closed. onImportError
        // receives the failed count as its code, which is 0 if the list was empty to begin with.
        if (pickerList.isEmpty()) {
            cancelConvertLoadingDialog();
            onImportError(failed);
            return;
        }
        reportImportSuccess(mediaItems);
        ITimeline timeline = processPickerList(pickerList);
        // The timeline reaches the editor through IntentDataHolder under data_timeline; a null
        // timeline puts nothing there.
        if (timeline != null) {
            IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        }
        importEndTime = System.currentTimeMillis();
        dismissConvertDialog();
        // getAndSet lets only the first caller through until a new import or a cancel clears the
        // flag, so a repeated onMediaImport for the same import does not open the editor twice.
        if (!editorLaunching.getAndSet(true) && hostActivity != null) {
            onDoGoEditor(hostActivity, true);
        }
    }

    private ConvertFileInfo findConvertInfo(MediaItem item) {
        for (ConvertFileInfo info : mConvertFiles) {
            // Matched by identity, so the items must be the same objects processPicker copied into
            // convertMediaItems.
            if (info != null && info.mediaItem == item) {
                return info;
            }
        }
        return null;
    }

    /**
     * The picked items were imported.
     */
    public void reportImportSuccess(List<MediaItem> selectedList) {
        Debugger.logDebug(TAG, "reportImportSuccess:" + selectedList.size());
    }

    /**
     * The timeline the editor opens with, built from the picked items.
     */
    public ITimeline processPickerList(ArrayList<PickerUtils.PickerItemInfo> pickerList) {
        // Builds the timeline with both flags false; subclasses may override this to build it
        // differently.
        return PickerUtils.buildTimeline(pickerList, false, false);
    }

    /**
     * Goes on with the imported items (opens the editor, or returns them to the caller).
     */
    public void onDoGoEditor(Activity activity, boolean newProject) {
        Debugger.logDebug(TAG, "onDoGoEditor newProject:" + newProject);
    }

    /**
     * The AI experiment the pick runs under, if any.
     */
    protected String getAiExperienceId() {
        return null;
    }

    // ---- downloads the import waits for ----

    protected void prepareDownload() {
        // Marks a download as running; while this is set, onPickDone sends a template pick that
        // did not start an import to onMediaImport.
        mIsDownloading = true;
        downloadFailed = false;
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * The download is done: an import the user asked for while it ran goes on now.
     */
    protected void notifyDownloadComplete() {
        mIsDownloading = false;
        // Resumes only when an import was marked ready and its dialog is still pending or up.
        // loadingDismissed is set first so the guard in processMaterialPickImport lets the resumed
        // import through; if the import still doesn't start, the dialog is closed.
        if (importReady && isUserWaiting()) {
            loadingDismissed = true;
            if (!processMaterialPickImport()) {
                dismissConvertDialog();
            }
        }
    }

    /**
     * True while the loading dialog of an asked-for import is up.
     */
    protected boolean isUserWaiting() {
        // A show that is only scheduled counts as up, since showLoading clears loadingDismissed
        // before the dialog appears.
        return !loadingDismissed;
    }

    protected void refreshPickerState() {
        refreshPickerBar(true);
    }

    protected void cancelSelectionAnimation() {
        if (timelineRecyclerView != null) {
            timelineRecyclerView.stopSlideAndLock();
        }
    }

    // ---- loading dialog ----

    protected String getLoadingMessage() {
        return hostActivity == null ? null : hostActivity.getString(R.string.picker_loading);
    }

    /**
     * Shows the import's loading dialog; a delayed one appears after a short wait unless the
     * import is done by then, or showConvertDialog has shown it (a failure may have closed it since).
     */
    protected void showLoading(final boolean delayShow, final String message) {
        loadingMessage = message;
        loadingDismissed = false;
        // Even a delay of 0 defers the show to a later turn of the main loop.
        mainHandler.postDelayed(showLoadingTask, delayShow ? 500 : 0);
    }

    private final Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            // loadingDismissed is read when the task runs, so a dismiss before the delay ends
            // cancels the show.
            if (loadingDismissed || hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                return;
            }
            // Reuses a dialog already made by showLoadingDialog or showConvertDialog.
            if (loadingDialog == null) {
                loadingDialog = CustomDialogHelper.createProgressDialog(hostActivity, loadingMessage);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    };

    /**
     * Shows the loading dialog after delay milliseconds; cancelling it stops the conversion.
     */
    protected void showLoadingDialog(int delay) {
        // A delayed show creates its dialog now with CustomDialogHelper.create, so showLoadingTask
        // finds it and makes no progress dialog. An immediate show leaves creation to the task.
        if (delay > 0 && loadingDialog == null && hostActivity != null) {
            loadingDialog = CustomDialogHelper.create(hostActivity, getLoadingMessage(), null);
        }
        showLoading(delay > 0, getLoadingMessage());
    }

    protected void hideDialog(String message) {
        // Keeps the message for the next show but leaves loadingDismissed unchanged, unlike
        // dismissConvertDialog, so a pending delayed show can still appear.
        loadingMessage = message;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the progress of the import in the loading dialog.
     */
    protected void showConvertDialog() {
        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
            return;
        }
        // Cancels a pending delayed show; this call shows the dialog itself.
        mainHandler.removeCallbacks(showLoadingTask);
        if (loadingDialog == null) {
            loadingDialog = CustomDialogHelper.createProgressDialog(hostActivity, loadingMessage);
        }
        updateProgress(loadingMessage);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void updateProgress(String message) {
        loadingMessage = message;
        if (loadingDialog != null) {
            loadingDialog.setProgress(progressValue);
            if (message != null) {
                // With a message holding %d and progressValue 40, the title shows 40.
                loadingDialog.setTitleText(String.format(message, progressValue));
            }
        }
    }

    protected void setImportProgress(int progress) {
        // With progressValue at 60, a call with 50 keeps 60, and a call with 120 gives 100.
        progressValue = Math.max(progressValue, Math.min(100, progress));
        // The value is stored on the caller's thread; the dialog update is posted to the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(loadingMessage);
            }
        });
    }

    protected void dismissConvertDialog() {
        // Marked dismissed even when no dialog exists, which frees the way for the next import and
        // stops a pending delayed show.
        loadingDismissed = true;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void dismissDialogs() {
        dismissConvertDialog();
        loadingDialog = null;
    }

    /**
     * The import is given up: stops the chain and closes the loading dialog.
     */
    protected void cancelConvertLoadingDialog() {
        // The flag is set first so that callbacks already under way stop at their checks.
        convertCancelled = true;
        if (convertJob != null) {
            convertJob.cancel();
            convertJob = null;
        }
        if (mVideoConverter != null) {
            mVideoConverter.cancelConvert();
        }
        // Clears the editor guard so a later import can open the editor.
        editorLaunching.set(false);
        dismissConvertDialog();
    }

    // ---- statistics ----

    protected StatisticsEvent buildStatisticsEvent(String tabId, String position) {
        // Every event from this builder is named media_import; a null tab or position is left out.
        StatisticsEvent event = getPickStatistics().createEvent("media_import");
        if (tabId != null) {
            event.putParam("tab_id", tabId);
        }
        if (position != null) {
            event.putParam("position", position);
        }
        addExtraParams(event);
        return event;
    }

    /**
     * Page parameters added to the events this page sends.
     */
    protected void addExtraParams(StatisticsEvent event) {
    }

    protected void addCommonParams(StatisticsEvent event) {
        Map<String, String> common = CommonStatisticsKey.getInstance().getCommonParams();
        // Null common parameters add nothing; entries with a null key are skipped, and null values
        // are passed on as they are.
        if (common != null) {
            for (Map.Entry<String, String> item : common.entrySet()) {
                if (item.getKey() != null) {
                    event.putParam(item.getKey(), item.getValue());
                }
            }
        }
    }
}
