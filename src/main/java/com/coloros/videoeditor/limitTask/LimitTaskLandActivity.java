/*
 * Shows one limited-time task in a landscape page: a progress tip, a participant count, a
 * countdown, an unlock/use button and a preview fragment chosen by task type. Task data comes from
 * the launching intent's JSON, from the view model's LiveData after loadData fetches by id, or
 * from "limit_task_msg" bus messages whose task id matches; each path ends in updateUI. While the
 * task is locked or below its target count, the button opens StartEditDialog; once the target is
 * reached, it jumps to the material picker instead. A dialog choice starts an editor and marks the
 * stored task as received, and each step reports statistics through the view model.
 */
package com.coloros.videoeditor.limitTask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.countdownview.CountdownView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.sticker.StickerCategoryPreviewFragment;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.StatisticsEvent;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class LimitTaskLandActivity extends BaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, OnLimitPreviewLoadListener, StartEditDialog.OnDialogListener {
    private static final String TAG = "LimitStickerLandActivity";

    private CountdownView countdownView;

    private DataLoadView loadView;

    private TextView tipText;

    private TextView unlockNumText;

    private TextView unlockButton;

    private Fragment previewFragment;

    private ImageView defaultBg;

    /**
     * -1 means no id was passed; loadData closes the page if this is still not positive and no
     * task data exists.
     */
    private long taskId = -1L;
    /**
     * Forwarded to the material picker and set on the sticker entity for type 1 tasks.
     */
    private int categoryId = 0;

    private LimitTaskInfo taskInfo;

    private StartEditDialog editDialog;
    private LimitTaskLandViewModel viewModel;

    private CustomAlertDialog loadingDialog;

    /**
     * Recomputed on each loadData call from whether taskInfo is set, so its initial value is only
     * seen by the log in initData.
     */
    private boolean needReload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_sticker_land);
        initViews();
        // initViews must run first because initData can call updateUI, which uses the views found
        // there.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a page that had no network retries the fetch when it returns to
        // the foreground; once task data exists, this does nothing.
        loadData();
    }

    private void initData() {
        viewModel = ViewModelProviders.of(this).get(LimitTaskLandViewModel.class);
        String stickerInfoString = getIntent().getStringExtra("limit_task_info");
        String source = getIntent().getStringExtra("source");
        taskId = getIntent().getLongExtra("taskId", -1L);
        categoryId = getIntent().getIntExtra("categoryId", 0);
        // taskInfo stays null when the extra is missing or does not parse, leaving loadData to
        // fetch it by taskId.
        taskInfo = JsonUtil.fromJsonType(stickerInfoString, new TypeToken<LimitTaskInfo>() {});
        // Registered before onResume calls loadData, so the fetched result reaches
        // onResourceChanged.
        viewModel.getTaskLiveData().observe(this, (resource) -> onResourceChanged(resource));
        Debugger.logDebug(TAG, "initData,stickerInfo: " + (taskInfo == null ? " null" : taskInfo.toString()) + ",taskId:" + taskId + ",mNeedReload:" + needReload);
        if (taskInfo != null) {
            // The id inside the task JSON replaces the separate "taskId" extra.
            taskId = taskInfo.getTaskId();
            updateUI(taskInfo);
        }
        viewModel.getStatistic().setPageId(source);
        // A bus Bundle carries a serialized TaskEntity list under "limit_task_list"; a null or
        // empty list is ignored, and only the first entry whose id equals taskId refreshes the
        // page.
        LiveDataBus.getInstance().getChannel("limit_task_msg", Bundle.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleTaskMessage((Bundle) o);
            }

            public void handleTaskMessage(Bundle bundle) {
                ArrayList taskEntities = (ArrayList) bundle.getSerializable("limit_task_list");
                if (taskEntities != null && taskEntities.size() > 0) {
                    for (TaskEntity taskEntity : (ArrayList<TaskEntity>) taskEntities) {
                        if (taskEntity != null && taskEntity.getTaskId() == taskId) {
                            taskInfo = LimitTaskInfo.transformTaskEntity(taskEntity);
                            updateUI(taskInfo);
                            break;
                        }
                    }
                }
            }
        });
    }

    private void onResourceChanged(Resource<LimitTaskInfo> resource) {
        Debugger.logDebug(TAG, "initData observe onChange resource:" + (resource == null ? "null" : resource.status));
        // A null resource or any non-success status closes the page.
        if (resource != null && resource.status == Status.SUCCESS) {
            taskInfo = resource.data;
            updateUI(taskInfo);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The toolbar's navigation button also calls this method, so both ways out report "exit".
        reportUnlockEvent("exit");
    }

    private void loadData() {
        // Only missing task data triggers a fetch; for example, returning from the picker with
        // taskInfo set returns at once.
        needReload = taskInfo == null;
        Debugger.logDebug(TAG, "loadData,mNeedReload:" + needReload);
        if (!needReload) {
            return;
        }
        // With no data and no usable id there is nothing to fetch, so the page closes.
        if (taskId <= 0) {
            finish();
            return;
        }
        // Offline, the no-network state is shown and needReload stays true, so the next onResume
        // tries again.
        if (!NetworkUtils.isConnected(this)) {
            showEmptyState();
            needReload = true;
        } else {
            needReload = false;
            // The result arrives through the LiveData observer; updateUI dismisses this dialog on
            // success, and an error finishes the activity.
            viewModel.loadTask(taskId);
            if (loadingDialog == null) {
                loadingDialog = CustomAlertDialog.createWideDialog(this);
            }

            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    }

    private void showEmptyState() {
        // Hides all task content and shows only the DataLoadView no-network view, offset from the
        // top by a dimension resource.
        defaultBg.setVisibility(View.GONE);
        unlockNumText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);
        loadView.setTopLayoutParams((int) getResources().getDimension(R.dimen.message_empty_page_margin_top));
        loadView.setVisibility(View.VISIBLE);
        loadView.showNoNetwork();
    }

    private void initToolBar() {
        CommonToolBar toolBar = findViewById(R.id.tb_limit_sticker);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Navigation clicks go through onBackPressed so the exit event is reported the same way as
        // the system back key.
        toolBar.tintNavigationIconDrawable(getResources().getColor(R.color.soloop_yellow));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolBar.applyTopMargin();
    }

    private void initViews() {
        ScreenUtils.setTransparentBars(this.getWindow(), true);
        initToolBar();
        countdownView = findViewById(R.id.sticker_countdownView);
        loadView = findViewById(R.id.task_unavailable_layout);
        tipText = findViewById(R.id.limit_sticker_tip);
        defaultBg = findViewById(R.id.content_default_bg);
        unlockNumText = findViewById(R.id.limit_sticker_unlock_num_text);
        // Until task data arrives only the default background shows; updateUI reveals the other
        // views.
        defaultBg.setVisibility(View.VISIBLE);
        unlockNumText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        tipText.setMaxHeight(getResources().getDimensionPixelOffset(R.dimen.limit_text_tip_height));

        FontSizeAdaptiveHelper.applyAutoSize(tipText, 16, 10, 3, 0, 0);
        FontSizeAdaptiveHelper.applyAutoSize(unlockNumText, 16, 9);
        // The tip has a capped height set above, so long text scrolls inside it instead of growing
        // the layout.
        tipText.setMovementMethod(ScrollingMovementMethod.getInstance());
        unlockButton = findViewById(R.id.btn_limit_sticker_unlock);
        unlockButton.setOnClickListener(this);
        unlockButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so the preview fragment stops calling back into this destroyed
        // activity.
        if (previewFragment instanceof StickerCategoryPreviewFragment) {
            ((StickerCategoryPreviewFragment) previewFragment).setPreviewLoadListener(null);
        } else if (previewFragment instanceof LimitTaskPreviewFragment) {
            ((LimitTaskPreviewFragment) previewFragment).setLoadListener(null);
        }

    }

    private void updateUI(LimitTaskInfo taskInfo) {
        if (taskInfo == null) {
            Debugger.logError(TAG, "updateUI,taskInfo null");
            return;
        }
        long participantSum;
        // Any loading dialog opened by loadData closes as soon as data is displayed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadView.setVisibility(View.GONE);
        unlockNumText.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        String tip;
        // Once the current count reaches the total, the tip shows the success text; otherwise it
        // uses the plural form for the total, e.g. total 3 picks the "3" form and formats 3 into
        // it.
        if (taskInfo.getCurrentCnt() >= taskInfo.getTotalTrans()) {
            tip = getResources().getString(R.string.limited_sticker_unlock_success);
        } else {
            tip = String.format(getResources().getQuantityString(R.plurals.limited_sticker_do_unlock, taskInfo.getTotalTrans(), taskInfo.getTotalTrans()));
        }

        tipText.setText(tip);
        // The displayed participant count is capped and marked with "+" once it reaches the cap
        participantSum = Math.min(9999999, taskInfo.getParticipantsSum());
        // E.g. 12000000 participants are capped to 9999999 and shown as "9999999+", while 500
        // shows "500"; the plural form is chosen from the capped value.
        unlockNumText.setText(String.format(getResources().getQuantityString(R.plurals.limited_sticker_unlock_people_success, (int) participantSum, participantSum + (participantSum >= 9999999 ? "+" : ""))));

        unlockNumText.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.VISIBLE);
        countdownView.setEndTime(taskInfo.getTaskEndTime());
        refreshUnlockButton();
        // The preview is added only once, so later updates from the bus or a reload keep the
        // existing fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.sticker_preview_container) == null) {
            this.previewFragment = createPreviewFragment();
            if (this.previewFragment != null) {
                // The default background is hidden only when a preview exists; task types other
                // than 1 and 2 get no fragment and keep it.
                this.defaultBg.setVisibility(View.GONE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.sticker_preview_container, this.previewFragment, "preview_fragment");
                transaction.show(this.previewFragment);
                // Commits even after the state has been saved, since updateUI can be reached from
                // bus callbacks; the fragment may then be missing after a restore.
                transaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Sends the server exposure report through the view model, which sends it only until one
     * succeeds, and reports an "enter" statistics event tagged with the task id.
     */
    private void onEnterPage(long taskId) {
        Debugger.logDebug(TAG, "onEnterPage");
        viewModel.reportExpose(taskId);
        viewModel.getStatistic().setUnlockMaterialId(String.valueOf(taskId));
        StatisticsEvent event = viewModel.getStatistic().createEvent("unlock_material");
        event.putParam("oper_type", "enter");
        viewModel.getStatistic().report(event);
    }

    private Fragment createPreviewFragment() {
        // Type 2 previews a sticker category by resource id, and type 1 previews the task itself;
        // both report load progress back through the OnLimitPreviewLoadListener methods below.
        if (taskInfo.getTaskType() == 2) {
            StickerCategoryPreviewFragment fragment = StickerCategoryPreviewFragment.newInstance(taskInfo.getResourceId());
            fragment.setPreviewLoadListener(this);
            return fragment;
        } else if (taskInfo.getTaskType() == 1) {
            LimitTaskPreviewFragment fragment = LimitTaskPreviewFragment.newInstance(taskInfo);
            fragment.setLoadListener(this);
            return fragment;
        }

        return null;
    }

    @Override
    public void setPageId(String pageId) {
        super.setPageId(pageId);
        // Entry is reported only when the page id is not the text "null" and a positive id is
        // known, taken from the task data first, otherwise from the intent.
        if (!"null".equals(pageId)) {
            viewModel.getStatistic().setPrePageId(pageId);
            long id = this.taskInfo != null ? taskInfo.getTaskId() : this.taskId;
            if (id > 0) {
                onEnterPage(id);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Repeated taps within ClickUtil's interval are ignored.
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btn_limit_sticker_unlock) {
            // taskInfo is non-null here because the button stays hidden until updateUI has shown
            // data. E.g. unlocked at 1 of 3 opens the dialog and reports "continue_unlock";
            // unlocked at 3 of 3 opens the picker and reports "use".
            if (!taskInfo.isUnLock() || taskInfo.getCurrentCnt() < taskInfo.getTotalTrans()) {
                if (editDialog == null) {
                    editDialog = new StartEditDialog(this, this);
                    // Dismissing the dialog refreshes the button text, because a choice in it sets
                    // the unlock flag.
                    editDialog.setOnDismissListener(this);
                }

                if (!editDialog.isShowing()) {
                    editDialog.show();
                }

                if (taskInfo.isUnLock()) {
                    reportUnlockEvent("continue_unlock");
                } else {
                    reportUnlockEvent("immed_unlock");
                }
            } else {
                if (taskInfo.getCurrentCnt() >= taskInfo.getTotalTrans()) {
                    // Only task types 1 and 2 open the picker, but "use" is reported for any type.
                    if (taskInfo.getTaskType() == 1 || taskInfo.getTaskType() == 2) {
                        jumpToMaterialPicker();
                    }
                    reportUnlockEvent("use");
                }

            }
        }
    }

    private void jumpToMaterialPicker() {
        Intent intent;
        // For type 1, the sticker is loaded and handled on the main thread. On success, the picker
        // opens with that sticker and the category; on error, it opens with an empty StickerEntity
        // and no sticker extras.
        if (taskInfo.getTaskType() == 1) {
            viewModel.loadSticker(taskInfo.getResourceId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<StickerEntity>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(StickerEntity stickerEntity) {
                    handleSticker(stickerEntity);
                }

                public void handleSticker(StickerEntity stickerEntity) {
                    stickerEntity.setCategoryId(categoryId);
                    OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(stickerEntity);
                    Intent intent = new Intent(LimitTaskLandActivity.this, MaterialPickerActivity.class);
                    intent.putExtra("key_material_is_oversea_enter", true);
                    intent.putExtra("key_material_id", String.valueOf(stickerEntity.getStickerId()));
                    intent.putExtra("key_multiple_type", 4);
                    intent.putExtra("key_sticker_category_id", categoryId);
                    intent.putExtra("key_from", "unlock_material");
                    intent.putExtra("unlock_material_id", taskId);
                    startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {
                    OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(new StickerEntity());
                    Intent intent = new Intent(LimitTaskLandActivity.this, MaterialPickerActivity.class);
                    intent.putExtra("key_from", "unlock_material");
                    intent.putExtra("unlock_material_id", taskId);
                    startActivity(intent);
                }
            });
        } else {
            // For other types the resource id is treated as a category id, stored on an otherwise
            // empty StickerEntity.
            StickerEntity stickerEntity = new StickerEntity();
            stickerEntity.setCategoryId(taskInfo.getResourceId());
            OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(stickerEntity);
            intent = new Intent(LimitTaskLandActivity.this, MaterialPickerActivity.class);
            intent.putExtra("key_from", "unlock_material");
            intent.putExtra("unlock_material_id", taskId);
            startActivity(intent);
        }
    }

    @Override
    public void onEditChosen(int type) {
        Debugger.logDebug(TAG, "onEditChose,type：" + type);
        // Marked unlocked first so that, once the dialog is dismissed, refreshUnlockButton shows
        // the continue or use text.
        taskInfo.setUnLock(true);
        // Type 3 opens OverSeaMainActivity with CLEAR_TOP only for non-oversea users; for oversea
        // users nothing is launched or reported, though the task is still marked. Types 1 and 2
        // open the picker with the AI flag true or false.
        if (type == 3) {
            if (!SystemUtils.isOverseaUser()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_unlock_material", true);
                bundle.putLong("unlock_material_id", taskId);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, OverSeaMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                reportUnlockEvent("template");
            }
        } else if (type == 1) {
            Intent intent = new Intent();
            intent.setClass(this, MaterialPickerActivity.class);
            intent.putExtra("From AI Editor Choose", true);
            intent.putExtra("key_from", "unlock_material");
            intent.putExtra("unlock_material_id", taskId);
            startActivity(intent);
            reportUnlockEvent("ai_create");
        } else if (type == 2) {
            Intent intent = new Intent();
            intent.setClass(this, MaterialPickerActivity.class);
            intent.putExtra("From AI Editor Choose", false);
            intent.putExtra("key_from", "unlock_material");
            intent.putExtra("unlock_material_id", taskId);
            startActivity(intent);
            reportUnlockEvent("manual_create");
        }

        (new AsyncDbCommand<Object>() {
            @Override
            protected Object executeQuery() {
                // The stored task's receive status is set to 1, and written only when it differs;
                // this runs for every type value, including unknown ones.
                TaskEntity entity = LimitTaskRepository.getInstance().getTaskById(taskInfo.getTaskId());
                if (entity != null && entity.getReceiveStatus() != 1) {
                    entity.setReceiveStatus(1);
                    LimitTaskRepository.getInstance().updateTask(entity);
                }

                return null;
            }
        }).execute();
    }

    private void reportUnlockEvent(String type) {
        // Each event pairs the operation type with the unlock source that the preview load
        // callbacks last recorded: "loading", "success" or "fail".
        StatisticsEvent event = viewModel.getStatistic().createEvent("unlock_material").putParam("oper_type", type).putParam("load_result", viewModel.getStatistic().getUnlockSource());
        viewModel.getStatistic().report(event);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Debugger.logDebug(TAG, "onDismiss");
        refreshUnlockButton();
    }

    private void refreshUnlockButton() {
        // E.g. locked shows "unlock now"; unlocked at 3 of 3 shows "use"; unlocked at 1 of 3
        // formats 1 and 3 into the continue text.
        if (!taskInfo.isUnLock()) {
            unlockButton.setText(getResources().getString(R.string.limited_sticker_unlock_now));
        } else if (taskInfo.getCurrentCnt() >= taskInfo.getTotalTrans()) {
            unlockButton.setText(getResources().getString(R.string.limited_sticker_use));
        } else {
            unlockButton.setText(String.format(getResources().getString(R.string.limited_sticker_unlock_continue, taskInfo.getCurrentCnt(), taskInfo.getTotalTrans())));
        }

    }

    @Override
    public void onLoaded() {
        // These preview callbacks record only the load result, which reportUnlockEvent later sends
        // as "load_result".
        this.viewModel.getStatistic().setUnlockSource("success");
    }

    @Override
    public void onLoadStart() {
        this.viewModel.getStatistic().setUnlockSource("loading");
    }

    @Override
    public void onLoadFailed() {
        this.viewModel.getStatistic().setUnlockSource("fail");
    }

}
