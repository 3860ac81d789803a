/*
 * Shows one effect category's preview picture, lays the chosen video effect over a timeline built
 * from that picture, and plays the effect's span. Arguments supply the category bean and position.
 * onViewCreated then creates the view model, adds the effect list child fragment and asks for the
 * picture. When the picture's local path arrives through LiveData, the timeline is loaded and the
 * first selected effect applied; list callbacks then add or remove effects through applyEffect and
 * installFx, which either install an asset package and wait for onAssetInstalled or add the effect
 * directly. currentEffect holds the single effect on the timeline, and updateTaskState decides
 * whether the use button opens an unlock task dialog.
 */
package com.coloros.oversea.preview.videofx;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.BottomSheetDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.oversea.preview.base.TimelinePreviewFragment;
import com.coloros.oversea.preview.base.listener.PreviewPageListener;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaFxCategoryFragment;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetDialog;

import java.util.List;

/**
 * Oversea version, Fx effect preview page.
 */
public class FxPreviewFragment extends TimelinePreviewFragment implements PreviewPageListener, IAssetProcessListener, IVideoPlayerListener {
    public static final String TAG2 = FxPreviewFragment.class.getSimpleName();
    private FxPreviewViewModel viewModel;
    /**
     * The one effect currently on the timeline, or null when none; it is removed before a
     * replacement is added, so at most one effect is shown.
     */
    private BaseVideoEffect currentEffect;
    private FxCategoryBean categoryBean = null;
    private String previewPicturePath = null;
    private TextView useButton;
    private OverseaFxCategoryFragment categoryFragment;
    /**
     * Span count handed to the effect list fragment.
     */
    private int columnCount = 4;
    /**
     * Id of the effect last sent to installFx; it stays set after unapplyFx, and applyEffect
     * compares against it to skip reapplying the same effect.
     */
    private int appliedFxId = 0;
    private LiveData<Resource<String>> previewLiveData = null;
    /**
     * trackIndex and clipIndex are never reassigned in this class, so findCurrentClip always looks
     * at clip 0 of track 0.
     */
    private int trackIndex = 0;
    private int clipIndex = 0;
    /**
     * Start offset used when an effect is added; it stays 0 here, so effects always begin at the
     * start of the timeline.
     */
    private int startTime = 0;
    /**
     * True once the initially selected effect has been applied; applySelectedFx and onItemsAdded
     * do nothing after that.
     */
    private boolean fxApplied = false;
    /**
     * First item of the first non-empty list delivered by onItemsAdded; kept so applySelectedFx
     * can apply it once the picture is ready.
     */
    private FxEntity selectedFx = null;
    /**
     * Counts startPlayer calls since the last stopPlayer; initStatistics replays the whole
     * timeline only while this is below 2.
     */
    private int playCount = 0;
    /**
     * Whether a material task must be finished first; the use button then opens showTaskDialog. It
     * is only set to true in branches where materialTask is non-null.
     */
    private boolean taskPending = false;
    private MaterialTaskBean materialTask;

    @Override
    public void onItemAdded(Object item) {
        // The list fragment hands over its item as an Object; anything other than an FxEntity
        // would throw ClassCastException here.
        applyFx((FxEntity) item);
    }

    @Override
    public void onItemRemoved(Object item) {
        unapplyFx((FxEntity) item);
    }

    /**
     * Create FxPreviewFragment instance.
     */
    public static FxPreviewFragment newInstance(FxCategoryBean fxCategoryBean, int pos) {
        // The bundle keys must match the ones readArguments reads back.
        FxPreviewFragment fragment = new FxPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("category_bean", fxCategoryBean);
        bundle.putInt("category_position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (editorEngine != null) {
            // Registered here and removed in onDestroyView.
            editorEngine.addVideoPlayerListener(this);
        }
        useButton = view.findViewById(R.id.tv_use);
        // Without arguments the view model is never created, so later loadPreviewPicture calls
        // only log and return.
        if (getArguments() != null) {
            initViewModel();
            setupCategoryFragment(view);
            loadPreviewPicture();
        }
    }

    /**
     * Task id 0 means no task. Status 1 with a countdown of 0 or less locks the effect; status 1
     * with a positive countdown shows the remaining days and unlocks; status 3 unlocks; any other
     * status locks. For example, status 1 with countdown 5 shows the plural "remaining days" text
     * for 5 and leaves the use button enabled for applying.
     */
    protected void updateTaskState() {
        if (categoryBean == null) {
            return;
        }
        countdownView.setVisibility(View.GONE);
        foldLayout.setVisibility(View.GONE);
        if (categoryBean.getOverseasTaskId() == 0) {
            taskPending = false;
        } else {
            materialTask = viewModel.getMaterialTask((long) categoryBean.getOverseasTaskId());
            if (materialTask == null) {
                taskPending = false;
            } else if (1 == materialTask.getTaskStatus()) {
                int countDown = materialTask.getCountDownTime();
                if (countDown <= 0) {
                    taskPending = true;
                    foldLayout.setText(R.string.task_Tips);
                    foldLayout.setVisibility(View.VISIBLE);
                    foldLayout.setupListeners();
                } else {
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setText(String.format(getResources().getQuantityString(R.plurals.remaining_days,
                            countDown, countDown)));
                    taskPending = false;
                    foldLayout.setText(R.string.task_finish_Tips);
                    foldLayout.setVisibility(View.VISIBLE);
                    foldLayout.setupListeners();
                }
            } else if (3 == materialTask.getTaskStatus()) {
                taskPending = false;
            } else {
                taskPending = true;
                foldLayout.setText(R.string.task_Tips);
                foldLayout.setVisibility(View.VISIBLE);
                foldLayout.setupListeners();
            }
        }
        // The button text and the lock overlay both follow the final taskPending value.
        if (taskPending) {
            useButton.setText(R.string.to_finish);
            lockView.setVisibility(View.VISIBLE);
        } else {
            useButton.setText(R.string.template_operation_use_template);
            lockView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean readArguments(Bundle agrs) {
        if (!super.readArguments(agrs)) {
            return false;
        }
        Parcelable parcelable = agrs.getParcelable("category_bean");
        if (parcelable instanceof FxCategoryBean) {
            categoryBean = (FxCategoryBean) parcelable;
            category = categoryBean.getId();
        } else {
            Debugger.logError(TAG2, "onViewCreated parcelable is not instanceof FxCategoryBean");
        }
        categoryPosition = agrs.getInt("category_position");
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when no path was received yet or when the cached file has been removed, for
        // example after the cache was cleared while the page was paused.
        if (previewPicturePath == null || !FileUtil.isPathExists(previewPicturePath)) {
            loadPreviewPicture();
        }
        updateTaskState();
    }

    /** Initialize FxPreviewViewModel. */
    private void initViewModel() {
        // Scoped to this fragment, so the view model and its downloads live as long as the
        // fragment.
        viewModel = ViewModelProviders.of(this).get(FxPreviewViewModel.class);
        viewModel.setCategoryId(category);
        previewLiveData = viewModel.getPreviewLiveData();
        // A raw Observer is used, so the value is cast to Resource of String inside
        // handleResource.
        previewLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleResource((Resource<String>) obj);
            }

            public void handleResource(Resource<String> resource) {
                if (resource == null) {
                    Debugger.logError(TAG2, "onChanged resource == null");
                    return;
                }
                if (resource.status != Status.SUCCESS) {
                    Debugger.logError(TAG2, "onChanged status != SUCCESS");
                    return;
                }
                // Null, failed and missing-file results are dropped, leaving the previous picture
                // and timeline in place.
                if (!FileUtil.isPathExists(resource.data)) {
                    Debugger.logError(TAG2, "onChanged path is invalid " + resource.data);
                    return;
                }
                previewPicturePath = resource.data;
                // The timeline must be loaded first, because applyEffect refuses to work until the
                // picture path exists.
                loadTimeline(previewPicturePath);
                applySelectedFx();
            }
        });
    }

    /** Fx list fragment initialization. */
    private void setupCategoryFragment(View view) {
        if (categoryBean != null) {
            descView.setText(categoryBean.getDescription());
        }
        // This fragment becomes the list's page listener, which is how onItemAdded, onItemRemoved
        // and onItemsAdded reach it.
        categoryFragment = OverseaFxCategoryFragment.newInstance(category, categoryPosition);
        categoryFragment.setSpanCount(columnCount);
        categoryFragment.setItemSizeType(0);
        categoryFragment.setPageListener(this);
        getChildFragmentManager().beginTransaction().add(R.id.material_container, categoryFragment).commit();
    }

    protected void loadPreviewPicture() {
        // viewModel is only set by initViewModel, so this works only after onViewCreated ran with
        // arguments.
        if (viewModel == null) {
            Debugger.logError(TAG2, "loadData mEffectCategoryViewModel == null");
            return;
        }
        if (categoryBean == null || !URLUtil.isValidUrl(categoryBean.getPreviewUrl())) {
            Debugger.logError(TAG2, "loadData mFxCategoryBean == null or PreviewPictureUrl is invalid. mFxCategoryBean:" + categoryBean);
            return;
        }
        // The result comes back asynchronously through previewLiveData and the observer set up in
        // initViewModel.
        viewModel.loadPreviewImage(categoryBean.getPreviewUrl());
    }

    @Override
    public void onPageShown() {
        if (statistics == null) {
            return;
        }
        reportClick("slide_down");
    }

    @Override
    public void onPageHidden() {
        reportEvent((String) null, 3);
    }

    @Override
    public void onItemsAdded(List list) {
        // A null list counts as zero items, and the count text is updated before any early return.
        int selectedCount = list != null ? list.size() : 0;
        materialCountView.setText(
                getResources().getQuantityString(R.plurals.desc_effect_count, selectedCount, selectedCount)
        );
        if (fxApplied || selectedCount <= 0) {
            return;
        }
        // Only the first delivered list sets selectedFx; later lists keep the earlier choice.
        if (selectedFx == null) {
            selectedFx = (FxEntity) list.get(0);
        }
        // Moves the list selection to index 0 so the list shows the same item as selectedFx.
        if (selectedFx != null && categoryFragment.getSelectedIndex() != 0) {
            categoryFragment.selectFx(0);
        }
    }

    /** Apply the initially selected fx once the preview picture is ready. */
    protected void applySelectedFx() {
        // When the picture or effect file is not ready yet, applyEffect returns false and
        // fxApplied stays false, so a later call can try again.
        if (fxApplied) {
            Debugger.logDebug(TAG2, "selectFx Init already");
            return;
        }
        Debugger.logDebug(TAG2, "selectFx to onDoApplyEffect");
        fxApplied = applyEffect(selectedFx);
        Debugger.logDebug(TAG2, "selectFx ret:" + fxApplied);
    }

    /**
     * Handle the applied video FX.
     */
    public void applyFx(FxEntity item) {
        // fxApplied is only set when the applied id matches selectedFx, so applying another item
        // does not stop the initial selection from being applied later.
        if (applyEffect(item) && !fxApplied) {
            if (selectedFx != null && appliedFxId == selectedFx.getFxId()) {
                fxApplied = true;
            }
        }
    }

    /**
     * Apply videoFx to the timeline.
     */
    public boolean applyEffect(FxEntity fxEntity) {
        // Returns true when an install was started or the same effect is already on the timeline.
        // It returns false when the picture is missing, the entity is null, or the effect is not
        // downloaded or its file is gone.
        Debugger.logDebug(TAG2, "onDoApplyEffect start");
        if (!FileUtil.isPathExists(previewPicturePath)) {
            Debugger.logError(TAG2, "onDoApplyEffect PreviewPicture is not ready mPreviewPicturePath:" + previewPicturePath);
            return false;
        }
        if (fxEntity == null) {
            Debugger.logError(TAG2, "onDoApplyEffect fxEntity == null");
            return false;
        }
        if (fxEntity.isDownloaded() && FileUtil.isPathExists(fxEntity.getFilePath())) {
            // still being installed/applied
            if (appliedFxId == fxEntity.getFxId() && currentEffect != null) {
                Debugger.logDebug(TAG2, "onDoApplyEffect target fx is now being installed/applied");
                return true;
            }
            // Recorded before installing so that unapplyFx and later repeat taps recognise this
            // effect.
            appliedFxId = fxEntity.getFxId();
            Debugger.logDebug(TAG2, "onDoApplyEffect to install");
            return installFx(fxEntity);
        }
        Debugger.logDebug(TAG2, "onDoApplyEffect fxEntity not downloaded " + fxEntity);
        return false;
    }

    /**
     * Handle fxEffect removed to revert timeline.
     */
    public void unapplyFx(FxEntity item) {
        // Removing an item that is not the applied one leaves the timeline untouched.
        if (appliedFxId != item.getFxId()) {
            Debugger.logDebug(TAG2, "onUnApplyEffect. fx is not the applied one " + item);
            return;
        }
        Debugger.logDebug(TAG2, "onUnApplyEffect to unApply");
        // Removal here also resets the trim range to the whole timeline.
        deleteCurrentFx();
    }

    @Override
    public int getPageCount() {
        return categoryPosition;
    }

    /**
     * Removes the old effect without resetting the trim range, because a new preview range
     * follows. For type 0 it installs the package with this fragment as callback; an install
     * result of 2, or an effect id of 0, adds the effect at once using the name derived from the
     * file path, while other results rely on onAssetInstalled. Types 2 and 4 are added directly
     * with the file path as package id. Other types add nothing, but the method still returns
     * true.
     */
    public boolean installFx(FxEntity fx) {
        if (fx == null) {
            Debugger.logError(TAG2, "installFx, fx is null");
            return false;
        }
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(getContext());
        if (assetManager == null) {
            Debugger.logError(TAG2, "installFx, getAssetManager got null");
            return false;
        }

        if (editorEngine == null) {
            Debugger.logError(TAG2, "installFx, mEditorEngine is null");
            return false;
        }

        removeFxFromTimeline(false);
        if (fx.getFxType() == 0) {
            // The callback must be set before installAsset so that an install finishing later
            // reaches onAssetInstalled; onDestroyView clears it.
            assetManager.setAssetProcessCallback(this);
            StringBuilder packageId = new StringBuilder();
            int installResult = assetManager.installAsset(fx.getFilePath(), null, 0, packageId);
            Debugger.logError(TAG2, "installFx. result:" + installResult);
            // an fx with id 0 is handled as installed
            int ret = fx.getFxId() == 0 ? 2 : installResult;
            if (ret == 2) {
                addFxToTimeline(VideoFxManager.getInstance().getFxNameFromPath(fx.getFilePath()), fx);
            }
        } else if (fx.getFxType() == 2 || fx.getFxType() == 4) {
            addFxToTimeline(fx.getFilePath(), fx);
        }

        return true;
    }

    private void addFxToTimeline(String packageId, FxEntity fxEntity) {
        if (editorEngine == null) {
            Debugger.logError(TAG2, "addFxToTimeline, editorEngine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG2, "addFxToTimeline, timeline is null");
            return;
        }
        Debugger.logDebug(TAG2, "addFxToTimeline, package id : " + packageId);
        // Effect duration is multiplied by 1000 and clamped to the timeline. For example,
        // startTime 0 and duration 5 give 5000, cut to 3000 if the timeline lasts 3000.
        long endTime = startTime + fxEntity.getDuration() * 1000L;
        if (endTime > timeline.getDuration()) {
            endTime = timeline.getDuration();
        }
        // Drops any effect still present, for example when onAssetInstalled arrives after an
        // effect was already added, so only one remains.
        if (this.currentEffect != null) {
            timeline.removeVideoFx((BaseVideoFx) this.currentEffect);
        }

        currentEffect = timeline.addVideoFx(packageId, fxEntity.getFxId(), fxEntity.getFxType(), startTime, endTime,
                fxEntity.getZhName(), fxEntity.getChName(), fxEntity.getEnName(), fxEntity.getEffectName());
        // Playback restarts over the new effect's span.
        startPreview();
    }

    /**
     * Stopping first resets playCount to 0. The trim range then comes from the effect's in and out
     * times, or from the current clip for clip effects. Other effect types are only stopped.
     */
    public void startPreview() {
        if (currentEffect == null) {
            Debugger.logDebug(TAG2, "startToPreview, fx is null.");
            return;
        }
        stopPlayer();
        if (currentEffect instanceof BaseVideoFx) {
            BaseVideoFx videoFx = ((BaseVideoFx) currentEffect);
            startPlayer(videoFx.getInTime(), videoFx.getOutTime());
        } else if (currentEffect instanceof BaseVideoClipEffect) {
            IVideoClip videoClip = findCurrentClip();
            if (videoClip == null) {
                Debugger.logError(TAG2, "startToPreview, videoClip is null. mTrackIndex: " + trackIndex + "  mClipIndex: " + clipIndex);
                return;
            }
            startPlayer(videoClip.getInPoint(), videoClip.getOutPoint());
        }
    }

    /**
     * Returns null when the engine, timeline or track is missing; the caller logs and skips
     * playback in that case.
     */
    private IVideoClip findCurrentClip() {
        if (editorEngine == null) {
            Debugger.logError(TAG2, "addFxToClip, editorEngine is null");
            return null;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG2, "addFxToClip, timeline is null");
            return null;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);
        if (videoTrack == null) {
            Debugger.logError(TAG2, "addFxToClip, videoTrack is null! mTrackIndex: " + trackIndex);
            return null;
        }

        return (IVideoClip) videoTrack.getClip(clipIndex);
    }

    /**
     * Relies on materialTask being non-null, which holds whenever taskPending is true. On confirm,
     * the first receipt resets the unfinished red dot, and the task is marked received and saved.
     * The jump value "3" or "2" opens the material picker, with the AI editor flag false or true.
     * "1" opens the main activity with clear-top. Any other value only saves and reports.
     */
    protected void showTaskDialog() {
        reportTaskEvent(5, "to_do_button");
        NearBottomSheetDialog dialog = BottomSheetDialog.createTaskDialog(getContext(),
                materialTask.getDesc(), materialTask.getDescImageUrls(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!materialTask.isReceive()) {
                            MaterialTaskManage.getInstance().resetUnfinishedRedDot();
                        }
                        materialTask.setReceive(true);
                        // save
                        viewModel.saveMaterialTask(materialTask);
                        TaskDecoratorInfo info = new TaskDecoratorInfo();
                        info.setMaterialTaskId(materialTask.getTaskId());
                        // jump
                        if ("3".equals(materialTask.getJumpUrl())) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MaterialPickerActivity.class);
                            intent.putExtra("From AI Editor Choose", false);
                            intent.putExtra("source_function", "effect");
                            intent.putExtra("key_from", "unlock_material");
                            intent.putExtra("limitTaskId", info);
                            startActivity(intent);
                        } else if ("2".equals(materialTask.getJumpUrl())) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MaterialPickerActivity.class);
                            intent.putExtra("From AI Editor Choose", true);
                            intent.putExtra("source_function", "effect");
                            intent.putExtra("key_from", "unlock_material");
                            intent.putExtra("limitTaskId", info);
                            startActivity(intent);
                        } else if ("1".equals(materialTask.getJumpUrl())) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("from_unlock_material", true);
                            bundle.putSerializable("limitTaskId", info);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), OverSeaMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        reportTaskEvent(5, "to_do_task");
                    }
                });

        dialog.setOnDismissAnimationEndListener(new NearBottomSheetDialog.OnDismissAnimationEndListener() {
            @Override
            public void onDismissAnimationEnd() {
                // A dismissal without a button click, as recorded in BottomSheetDialog's static
                // flag, is reported as a mask operation.
                if (!BottomSheetDialog.clicked) {
                    reportTaskEvent(5, "mask_oper");
                }
            }
        });
        dialog.show();
    }

    /**
     * Sets the trim range on the engine and counts the start; this method does no explicit start
     * or seek.
     */
    private void startPlayer(long startTime, long endTime) {
        if (editorEngine == null) {
            Debugger.logError(TAG2, "startPlayer, engine is null");
            return;
        }
        Debugger.logDebug(TAG2, "startPlayer, play start time : " + startTime + "; end time : " + endTime);
        editorEngine.setTrimRange(startTime, endTime);
        playCount++;
    }

    private void stopPlayer() {
        if (editorEngine == null) {
            Debugger.logError(TAG2, "stopPlayer, engine is null");
            return;
        }
        Debugger.logDebug(TAG2, "stopPlayer");
        editorEngine.stop();
        playCount = 0;
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onAssetInstalled(String packageId, String assetName, int assetType, int result) {
        if (result != 2 && result != 0) {
            return;
        }
        FxEntity fx = VideoFxManager.getInstance().queryFxByName(assetName);
        addFxToTimeline(packageId, fx);
    }

    @Override
    public void onAssetInstallFailed(String packageId, String assetName, int assetType, int errorCode) {
    }

    private void deleteCurrentFx() {
        removeFxFromTimeline(true);
    }

    /**
     * Does nothing when no effect is present. When the engine or timeline is missing,
     * currentEffect is kept. doPreview true restores the full trim range, as after unapplyFx;
     * installFx passes false because startPreview sets a new range.
     */
    private void removeFxFromTimeline(boolean doPreview) {
        if (currentEffect != null) {
            if (editorEngine == null) {
                Debugger.logError(TAG2, "deleteLastFx, editorEngine is null");
                return;
            }
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                Debugger.logError(TAG2, "deleteLastFx, timeline is null");
                return;
            }
            timeline.removeVideoFx((BaseVideoFx) currentEffect);
            currentEffect = null;
            if (doPreview) {
                editorEngine.setTrimRange(0, timeline.getDuration());
            }
        }
    }

    @Override
    public void onPlayPositionChanged(long progress, boolean isSeekFinished) {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onPlayProgress(long progress) {

    }

    @Override
    public void initStatistics() {
        // When an effect is present and fewer than two plays have been counted since the last
        // stop, it plays the whole timeline once more. For example, after startPreview playCount
        // is 1, one call plays 0 to duration and raises it to 2, and later calls do nothing until
        // stopPlayer resets the count.
        Debugger.logDebug(TAG2, "onEOF");
        if (editorEngine == null) {
            Debugger.logError(TAG2, "onEOF, editorEngine is null");
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG2, "onEOF, timeline is null");
            return;
        }

        Debugger.logDebug(TAG2, "onEOF mPlayCnt:" + playCount + " mCurVideoFx:" + currentEffect);
        if (currentEffect != null) {
            if (playCount < 2) {
                startPlayer(0, timeline.getDuration());
            }
        }
    }

    @Override
    public void onPlayerError(int errorCode, String message) {

    }

    @Override
    public void onPlayerInfo(int what, String extra) {

    }

    @Override
    protected void onUseClick() {
        super.onUseClick();
        // A pending task shows the unlock dialog instead of restoring the list selection.
        if (taskPending) {
            showTaskDialog();
        } else if (categoryFragment != null) {
            categoryFragment.restoreSelection();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onViewCreated, installFx and initViewModel so that no
        // callback reaches a destroyed view.
        super.onDestroyView();
        stopPlayer();
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(getContext());
        if (assetManager != null) {
            assetManager.setAssetProcessCallback(null);
        }
        if (editorEngine != null) {
            editorEngine.removeVideoPlayerListener(this);
        }
        if (previewLiveData != null) {
            previewLiveData.removeObservers(this);
        }
    }

    @Override
    protected void onStatisticsReady() {
        StringBuilder sb = new StringBuilder();
        // The numeric category id is reported as a string under the "effect" source.
        sb.append(category);
        statistics.reportEnterWithSource("effect", sb.toString(), "", "");
    }

    /**
     * Uses statistics directly, so it must be ready before a task event is reported.
     */
    protected void reportTaskEvent(int eventType, String event) {
        StringBuilder sb = new StringBuilder();
        sb.append(category);
        statistics.reportItemClick(eventType, event, "effect", sb.toString());
    }
}
