/*
 * Previews a sticker category on a video timeline: it embeds a sticker list child fragment, loads
 * the preview path from an activity-scoped view model into the timeline and installs the selected
 * downloaded sticker on it as an animated sticker. Installation goes through the engine's asset
 * manager; a return code of 2 adds the sticker at once, while a successful asset callback for the
 * same path can add it later. A sticker that arrives before the timeline is loaded waits in
 * pendingSticker until the preview path has been shown. A material task id controls taskLocked,
 * which refreshTaskState recomputes on each resume and which switches the use button between the
 * picker and the task dialog. eofCount and mHasEOF, shared by the player listener, onResume and
 * addStickerToTimeline, limit how often playback restarts.
 */
package com.coloros.oversea.preview.sticker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.ui.BottomSheetDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.oversea.preview.base.TimelinePreviewFragment;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListenerImpl;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.sticker.ListDataLoadListener;
import com.coloros.videoeditor.sticker.OnStickerListener;
import com.coloros.videoeditor.sticker.OverseaStickerListFragment;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的素材预览界面
 */
public class StickerPreviewFragment extends TimelinePreviewFragment implements IAssetProcessListener {

    private static final String TAG = "StickerPreviewFragment";

    /**
     * Set in onViewCreated and cleared in onDestroyView; used for toasts and the count text, and
     * the data-loaded callback skips the count when it is null or finishing.
     */
    private Activity hostActivity;
    private TextView useButton;
    /**
     * Task id from the arguments; 0, also the value when the key is missing, means no task and
     * keeps the page unlocked.
     */
    private int materialTaskId;

    private OverseaStickerListFragment stickerListFragment;
    private StickerPreviewViewModel viewModel;

    /**
     * Sticker last placed on the timeline; its duration times 1000 is the trim range end reused
     * when looping restarts.
     */
    private StickerEntity mCurrStickerEntity;
    /**
     * True once the player listener's second end callback has run; cleared by play progress and by
     * adding a sticker, and onResume only restarts the trim range while it is false.
     */
    private boolean mHasEOF = false;
    /**
     * Counts the player listener's end callbacks for the current sticker; reset to 0 when a
     * sticker is added and when the page resumes.
     */
    private int eofCount;
    /**
     * Last value delivered by the favourite LiveData; picks the report label when the collect
     * button is clicked.
     */
    private  boolean isFavourited = false;
    // 记录未执行数据的贴纸，在时间线轨道加载完成后重新执行
    private StickerEntity pendingSticker;

    // 当页展示标记
    private boolean mInPreview = true;

    /**
     * Task looked up on each refresh; the task dialog dereferences it, and taskLocked only becomes
     * true after a non-null lookup.
     */
    private MaterialTaskBean materialTask;

    /**
     * Decides whether the use button opens the picker or the task dialog, and blocks collecting
     * while true.
     */
    private boolean taskLocked = false;

    /**
     * onAssetInstalled ignores results for any other path; while this is null every result is
     * accepted.
     */
    private String mCurrStickerFilePath; // 记录处理资源包贴纸，用于区分

    /**
     * 根据传入贴纸类型创建fragment实例
     */
    public static StickerPreviewFragment newInstanceWithSource(int category, long taskId, String itemName, String itemUrl, String item_tag, int materialTaskId) {
        // The tag goes through String.valueOf and is stored as text under the source position key.
        StickerPreviewFragment fragment = new StickerPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putLong("taskId", taskId);
        bundle.putString("key_category_name", itemName);
        bundle.putString("key_preview_url", itemUrl);
        bundle.putString("source_function_category_position", String.valueOf(item_tag));
        bundle.putInt("key_material_task_id", materialTaskId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mInPreview is false only after onPause; when coming back with a sticker whose playback
        // has not yet ended twice, the end counter is reset and the trim range reapplied so it
        // loops again.
        if (!mInPreview) {
            Debugger.logDebug(TAG, "onResume  mHasEOF:" + mHasEOF + ",mCurrStickerEntity null:" + (mCurrStickerEntity == null));
            if (mCurrStickerEntity != null && !mHasEOF) {
                eofCount = 0;
                editorEngine.setTrimRange(0, mCurrStickerEntity.getDuration() * 1000L);
            }
        }
        // Task state is re-read on every resume, so changes made while away, such as accepting the
        // task, show up and the list reloads with the new lock state.
        mInPreview = true;
        refreshTaskState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        FragmentActivity activity = getActivity();
        // Without an activity nothing is set up, including useButton, hostActivity and the child
        // list.
        if (activity == null) {
            return;
        }
        hostActivity = activity;
        useButton = view.findViewById(R.id.tv_use);
        if (bundle != null) {
            // getInt returns 0 when the key is missing, which refreshTaskState treats as no task.
            materialTaskId = bundle.getInt("key_material_task_id");
            stickerListFragment = OverseaStickerListFragment.newInstanceWithSource(bundle.getInt("category"), bundle.getLong("taskId"), bundle.getString("source_function_category_position"));
            getChildFragmentManager().beginTransaction().add(R.id.material_container, stickerListFragment).commit();
            String itemName = bundle.getString("key_category_name");
            descView.setText(itemName);
            // Activity-scoped, so the same StickerPreviewViewModel instance serves every fragment
            // in this activity that asks for it.
            viewModel = ViewModelProviders.of(activity).get(StickerPreviewViewModel.class);
            String url = bundle.getString("key_preview_url");
            Debugger.logDebug(TAG, "onViewCreated url:" + url);
            // The collect button stays hidden until a sticker is selected.
            collectLayout.setVisibility(View.GONE);
            // bindListeners dereferences stickerListFragment and viewModel, so both must be set
            // before this call.
            bindListeners();

            viewModel.loadPreviewImage(url);

        }

    }

    /**
     * 刷新任务状态，包括倒数天数、解锁弹框、锁定按钮变化等
     */
    private void refreshTaskState() {
        // Both views are hidden first so only the branch taken below shows them again.
        countdownView.setVisibility(View.GONE);
        foldLayout.setVisibility(View.GONE);
        if (materialTaskId != 0) {
            materialTask = viewModel.getMaterialTask(materialTaskId);
            if (materialTask == null) {
                taskLocked = false;
            } else if (1 == materialTask.getTaskStatus()) {
                // Status 1: a countdown above 0 keeps the task unlocked and shows the remaining
                // days, e.g. 3 gives the plural text for 3 plus the finish tips; 0 or below locks
                // it with the task tips.
                int countDownDays = materialTask.getCountDownTime();
                if (countDownDays <= 0) {
                    taskLocked = true;
                    foldLayout.setText(R.string.task_Tips);
                    foldLayout.setVisibility(View.VISIBLE);
                    foldLayout.setupListeners();
                } else {
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setText(String.format(getResources().getQuantityString(R.plurals.remaining_days, countDownDays, countDownDays)));
                    taskLocked = false;
                    foldLayout.setText(R.string.task_finish_Tips);
                    foldLayout.setVisibility(View.VISIBLE);
                    foldLayout.setupListeners();
                }
            } else if (3 == materialTask.getTaskStatus()) {
                taskLocked = false;
            } else {
                //锁定按钮
                taskLocked = true;
                foldLayout.setText(R.string.task_Tips);
                foldLayout.setVisibility(View.VISIBLE);
                foldLayout.setupListeners();
            }
        } else {
            taskLocked = false;
        }

        // The lock decides the button text and lock icon; the list is then reloaded with the same
        // flag.
        if (taskLocked) {
            useButton.setText(R.string.to_finish);
            lockView.setVisibility(View.VISIBLE);
        } else {
            useButton.setText(R.string.template_operation_use_template);
            lockView.setVisibility(View.GONE);
        }

        if (stickerListFragment != null) {
            stickerListFragment.loadData(taskLocked);
        }
    }

    /**
     * 上层点击回调
     */
    private void bindListeners() {
        stickerListFragment.setStickerListener(new OnStickerListener() {
            @Override
            public void onStickerDownloaded(StickerEntity sticker, int position) {
                // Only a download finishing at the currently selected position is installed, so
                // items finishing after the user scrolled away do not replace the preview.
                int currSelection = stickerListFragment.getSelectedPosition();
                Debugger.logDebug(TAG, "onStickerAdd,position:" + position + ",currSelection:" + currSelection);
                if (position == currSelection) {
                    installSticker(sticker);
                }
            }

            @Override
            public void onScrollIdle() {
                Debugger.logDebug(TAG, "onCompleteSlide");
                reportClick("slide_down");
            }

            @Override
            public void onRetryClick() {
                reportEvent(null, 3);
            }

            @Override
            public void onStickerDownloadProgress(StickerEntity sticker, int position) {
                Debugger.logDebug(TAG, "onStickerLongClicked");
                // While locked this callback only shows a toast; otherwise it acts only for the
                // selected position.
                if (taskLocked) {
                    ScreenUtils.showToast(hostActivity, R.string.task_collection_Tips);
                    return;
                }
                if (position == stickerListFragment.getSelectedPosition()) {
                    // An isFavorited value of 0 shows the filled star and reports push_favour; any
                    // other value or a null sticker shows the white star and reports
                    // cancel_favour.
                    boolean isFavorite = sticker != null && sticker.isFavorited() == 0;
                    collectIcon.setImageResource(isFavorite ? R.drawable.editor_material_collection_star : R.drawable.editor_material_collection_star_white);
                    // 埋点上报 收藏
                    reportEvent(isFavorite ? "push_favour" : "cancel_favour", 4);
                }

            }

            @Override
            public void onStickerSelected(StickerEntity currEntity) {
                // A null entity leaves the collect button as it is; a selected one shows it.
                if (currEntity == null) {
                    return;
                }
                collectLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStickerClicked(StickerEntity sticker) {
                if (sticker == null) {
                    return;
                }
                // Clicking a sticker hides the collect button, stops playback, clears every
                // sticker from the timeline and rewinds to 0.
                collectLayout.setVisibility(View.GONE);
                editorEngine.stop();
                ITimeline timeline = editorEngine.getTimeline();
                removeStickers(timeline);
                editorEngine.seekTo(0L, 0);
            }
        });
        stickerListFragment.setDataLoadListener(new ListDataLoadListener<StickerEntity>() {
            @Override
            public void onDataLoaded(List<StickerEntity> list) {
                // A null list counts as 0 stickers; the text is skipped once the host activity is
                // gone or finishing.
                int num = 0;
                if (list != null) {
                    num = list.size();
                }
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    materialCountView.setText(hostActivity.getResources().getQuantityString(R.plurals.desc_sticker_count
                            , num, num));
                }
            }

        });

        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked pages only toast; otherwise the list fragment flips the current item's
                // favourite and the label comes from isFavourited as last delivered.
                if (taskLocked) {
                    ScreenUtils.showToast(hostActivity, R.string.task_collection_Tips);
                    return;
                }
                stickerListFragment.reverseCurrentCollect();
                reportClick(isFavourited ? "cancel_favour" : "click_favour");
            }
        });

        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed.
        viewModel.getPreviewLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String path) {
                showPath(path);
            }

            /**
             * 开始展示视频
             */
            public void showPath(String path) {
                Debugger.logDebug(TAG, "onViewCreated path:" + path + ",currSelection:" + stickerListFragment.getSelectedPosition());
                loadTimeline(path);
                // The pending install is posted to run after the current main-thread message, once
                // loadTimeline has returned; if the timeline is still not loaded then,
                // installSticker parks the sticker again.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingSticker != null) {
                            installSticker(pendingSticker);
                            pendingSticker = null;
                        }
                    }
                });
            }
        });

        viewModel.getFavouriteState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFavourite) {
                showFavourite(isFavourite);
            }

            /**
             * favourite观察者
             */
            public void showFavourite(Boolean isFavourite) {
                // A null value counts as not favourite.
                isFavourited = isFavourite != null && isFavourite;
                collectIcon.setImageResource(isFavourited ? R.drawable.editor_material_collection_star : R.drawable.editor_material_collection_star_white);
            }
        });
    }

    // 安装贴纸
    private void installSticker(StickerEntity sticker) {
        // Before the timeline is loaded the sticker is parked; a later call overwrites it, so only
        // the latest one is installed after showPath.
        if (!timelineLoaded) {
            Debugger.logDebug(TAG, "installSticker mHasInitTimeline false");
            pendingSticker = sticker;
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            Debugger.logError(TAG, "activity null or finished");
            return;
        }
        if (sticker == null) {
            Debugger.logError(TAG, "installSticker, entity is null");
            return;
        }
        //1. 初始化IAssetManager并添加监听器
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(activity);
        if (null == assetManager) {
            Debugger.logError(TAG, "installSticker, getAssetManager got null");
            return;
        }
        if (null == editorEngine) {
            Debugger.logError(TAG, "addStickerToTimeline, editorEngine is null");
            return;
        }
        // The callback is set before installing so onAssetInstalled reaches this fragment.
        assetManager.setAssetProcessCallback(this);
        //2. 加载已下载好的贴纸资源包, 加载成功，生成ID
        StringBuilder id = new StringBuilder();
        int retCode = assetManager.installAsset(sticker.getFilePath(), null, 3, id);
        mCurrStickerFilePath = sticker.getFilePath();
        //3. 加载成功，在主线程的时间轴轨道中添加贴纸
        if ((2 == retCode)) {
            addStickerToTimeline(StickerManager.getStickerNameFromPath(sticker.getFilePath()), sticker);
        }
    }

    // 加载贴纸类型的时间线
    @Override
    protected void loadTimeline(String path) {
        // The player listener is registered after the base timeline load on every call and removed
        // in onDestroy.
        super.loadTimeline(path);
        editorEngine.addVideoPlayerListener(playerListener);
    }

    /**
     * Drives looping: play progress clears mHasEOF and the initStatistics callback counts calls.
     * The first call (eofCount 0 to 1) reapplies the current sticker's trim range so it plays
     * again; the second (1 to 2) and later ones set mHasEOF and stop restarting.
     */
    private IVideoPlayerListener playerListener = new IVideoPlayerListenerImpl() {
        @Override
        public void onPlayProgress(final long currentTime) {
            mHasEOF = false;
        }

        @Override
        public void initStatistics() {
            Debugger.logDebug(TAG, "onEOF:");
            eofCount++;
            if (eofCount < 2) {
                if (mCurrStickerEntity != null) {
                    editorEngine.setTrimRange(0, mCurrStickerEntity.getDuration() * 1000L);
                }
            } else {
                mHasEOF = true;
            }
        }
    };


    private void addStickerToTimeline(final String filePath, final StickerEntity stickerEntity) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            Debugger.logDebug(TAG, "addStickerToTimeline activity null or finished");
            return;
        }

        // The timeline work is posted to the UI thread so it runs there whichever thread calls
        // this, including the asset callback; the checks below run inside the posted task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtil.isEmpty(filePath) || stickerEntity == null) {
                    Debugger.logError(TAG, "addStickerToTimeline, sticker error");
                    return;
                }
                if (editorEngine == null) {
                    Debugger.logError(TAG, "addStickerToTimeline, editorEngine is null");
                    return;
                }
                // 清理时间轴，删除上一步可能存在的贴纸
                ITimeline timeline = editorEngine.getTimeline();
                // Earlier stickers are removed so the timeline shows only the new one.
                removeStickers(timeline);

                // Resetting the counter gives the new sticker one more restart from the player
                // listener.
                eofCount = 0;

                //添加其他需要展示的动态贴纸的预览
                editorEngine.stop();
                // The duration is scaled by 1000 for the timeline, e.g. 3 becomes 3000, used both
                // as the sticker's end and as the trim range end.
                long duration = stickerEntity.getDuration() * 1000L;
                // 时间线添加成功后，在主线程中播放
                timeline.addAnimatedSticker(filePath, stickerEntity.getStickerId(), 0L, duration, stickerEntity.getPathwayIconUrl(), 0.0F);
                Debugger.logDebug(TAG, "addStickerToTimeline, startPreview getDuration:" + stickerEntity.getDuration() + ",timeline duration:" + timeline.getDuration());

                // Recorded so onResume and the player listener can reapply this sticker's trim
                // range.
                mCurrStickerEntity = stickerEntity;
                mHasEOF = false;

                editorEngine.setTrimRange(0, duration);
            }
        });
    }


    @Override
    protected long getStartTime() {
        return 20000000;
    }

    @Override
    public void onPause() {
        // Marks the page as left; the next onResume uses this to decide whether to restart
        // looping.
        mInPreview = false;
        super.onPause();
        FragmentActivity activity = getActivity();
        // When the activity is finishing, the shared material library helper is reset.
        if (activity != null && activity.isFinishing()) {
            OverseaMaterialLibraryHelper.getInstance().reset();
        }
        Debugger.logDebug(TAG, "onPause");
    }

    /**
     * 改写统计方法
     */
    @Override
    protected void onStatisticsReady() {
        // The inherited category is turned into text, e.g. 2 becomes "2", and reported under the
        // sticker label.
        String eventCategory = "" + category;
        statistics.reportEnterWithSource("sticker", eventCategory, "", "");
    }

    /**
     * 埋点上报
     */
    protected void trackEvent(int event, String operate) {
        // Reports an item click with the event code and operation, tagged as sticker with the
        // category as text.
        String eventCategory = "" + category;
        statistics.reportItemClick(event, operate, "sticker", eventCategory);
    }

    /**
     * 去除时间线上所有的贴纸
     */
    private void removeStickers(ITimeline timeline) {
        // A null sticker list means nothing to remove; otherwise a copy is iterated so removing
        // from the timeline does not disturb the loop.
        if (timeline.getAnimatedStickers() != null) {
            for (BaseSticker sticker : new ArrayList<>(timeline.getAnimatedStickers())) {
                timeline.removeAnimatedSticker(sticker);
            }
        }
    }

    @Override
    public void onAssetInstalled(String id, String filePath, int type, int errorCode) {
        Debugger.logDebug(TAG, "onFinishAssetPackageInstallation, id : " + id + ", file path : " + filePath + ", type : " + type + ", error : " + errorCode + ", mCurrStickerFilePath:" + mCurrStickerFilePath);
        // Results for another package path are ignored; a null current path accepts all.
        if (mCurrStickerFilePath != null && !mCurrStickerFilePath.equals(filePath)) {
            Debugger.logDebug(TAG, "onFinishAssetPackageInstallation return");
            return;
        }
        // On error code 0 the entity is looked up by file path and added with the asset id as the
        // sticker string; a null lookup is rejected inside addStickerToTimeline.
        if (0 == errorCode) {
            StickerEntity stickerEntityName = StickerManager.getInstance().getStickerByName(filePath);
            addStickerToTimeline(id, stickerEntityName);
        }
    }

    @Override
    public void onAssetInstallFailed(String id, String filePath, int type, int errorCode) {
    }

    /**
     * Shows the task dialog; onUseClick calls it only while taskLocked is true, which implies
     * materialTask is non-null.
     */
    protected void initStatistics() {
        trackEvent(5, "to_do_button");
        NearBottomSheetDialog nearBottomSheetDialog = BottomSheetDialog.createTaskDialog ( getContext(), materialTask.getDesc (), materialTask.getDescImageUrls(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //click red dot , then reset to default
                        if (!materialTask.isReceive()) {
                            MaterialTaskManage.getInstance().resetUnfinishedRedDot();
                        }
                        // The task is marked received and saved through the view model on every
                        // click; the red dot reset above runs only the first time.
                        materialTask.setReceive(true);
                        viewModel.updateMaterialTask(materialTask);

                        TaskDecoratorInfo taskDecoratorInfo = new TaskDecoratorInfo();
                        taskDecoratorInfo.setMaterialTaskId(materialTask.getTaskId());
                        // Jump codes "3" and "2" both open the material picker, differing only in
                        // the From AI Editor Choose flag (false vs true); "1" returns to the main
                        // activity with CLEAR_TOP; any other code navigates nowhere but is still
                        // tracked.
                        if ("3".equals(materialTask.getJumpUrl())) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MaterialPickerActivity.class);
                            intent.putExtra("From AI Editor Choose", false);
                            intent.putExtra("source_function", "sticker");
                            intent.putExtra("key_from", "unlock_material");
                            intent.putExtra("limitTaskId", taskDecoratorInfo);
                            startActivity(intent);
                        } else if ("2".equals(materialTask.getJumpUrl())) {
                            // jump to material picker
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MaterialPickerActivity.class);
                            intent.putExtra("From AI Editor Choose", true);
                            intent.putExtra("source_function", "sticker");
                            intent.putExtra("key_from", "unlock_material");
                            intent.putExtra("limitTaskId", taskDecoratorInfo);
                            startActivity(intent);
                        } else if ("1".equals(materialTask.getJumpUrl())) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("from_unlock_material", true);
                            bundle.putSerializable("limitTaskId", taskDecoratorInfo);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), OverSeaMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        trackEvent(5, "to_do_task");
                    }
                });
        nearBottomSheetDialog.setOnDismissAnimationEndListener(new NearBottomSheetDialog.OnDismissAnimationEndListener() {
            @Override
            public void onDismissAnimationEnd() {
                // A dismiss without a recorded button click is tracked as mask_oper, read from the
                // static clicked flag.
                if (!BottomSheetDialog.clicked) {
                    trackEvent(5, "mask_oper");
                }
            }
        });
        nearBottomSheetDialog.show();

    }

    @Override
    protected void onUseClick() {
        // The inherited handling runs first; locked pages show the task dialog, others open the
        // picker for the selected sticker.
        super.onUseClick();
        if (taskLocked) {
            initStatistics();
        } else {
            stickerListFragment.openMaterialPicker(stickerListFragment.getSelectedPosition());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the activity reference with the view; the data-loaded callback then skips its text
        // update.
        if (hostActivity != null) {
            hostActivity = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the player listener added in loadTimeline.
        editorEngine.removeVideoPlayerListener(playerListener);
    }
}
